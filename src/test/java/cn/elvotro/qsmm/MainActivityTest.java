/*
 * Launches the main activity and checks that its pager holds four pages, that each tab label
 * appears on screen, and that a tap on a label moves the pager.
 */
package cn.elvotro.qsmm;

import android.support.v4.view.ViewPager;

import cn.elvotro.qsmm.amodule.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherShowsFourTabsAndTheyFollowTaps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        String shown = screen(main);
        for (String tab : new String[]{"商城", "视频", "购物车", "我的"}) {
            assertTrue(tab + " missing in " + shown, shown.contains(tab));
        }
        findText(main.getWindow().getDecorView(), "我的").performClick();
        // 我的 is the fourth label, so a working tap selects index 3, the last of the four pages.
        assertEquals(3, pager.getCurrentItem());
    }
}
