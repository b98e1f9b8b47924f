package cn.elvotro.qsmm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.elvotro.qsmm.amodule.main.activity.MainActivity;
import cn.elvotro.qsmm.amodule.main.fragment.ShopFragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the shop job tests. */
public abstract class ShopJobsBase extends AppTestBase {

    /** The launcher's first tab, once its goods grid shows page 0. */
    View shopHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShopFragment) {
                waitText(f.getView(), "已售320件");
                return f.getView();
            }
        }
        throw new AssertionError("no ShopFragment");
    }

    /** Builds the activity the screen holding {@code from} has just started, with the Intent it sent. */
    static <T extends Activity> T open(Class<T> cls, View from) {
        return open(cls, (Activity) from.getContext());
    }

    static <T extends Activity> T open(Class<T> cls, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The pager inside a RollPagerView. */
    static ViewPager banner(View roll) {
        return (ViewPager) ((ViewGroup) roll).getChildAt(0);
    }

    void waitText(View v, String text) {
        waitFor(() -> texts(v).contains(text));
    }

    /** Waits until the list holds exactly these goods names, in this order, and shows the first. */
    void waitNames(AdapterView<?> list, String names) {
        waitFor(() -> {
            StringBuilder b = new StringBuilder();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                b.append(i == 0 ? "" : ",").append(((Map<?, ?>) list.getAdapter().getItem(i)).get("productName"));
            }
            return names.equals(b.toString()) && texts(list).contains(names.split(",")[0]);
        });
    }

    /** A pull gesture: calls the listener the screen registered, if its mode allows that direction. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pull(PullToRefreshBase<?> v, boolean up) throws Exception {
        assertTrue(up ? v.getMode().showFooterLoadingLayout() : v.getMode().showHeaderLoadingLayout());
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(v);
        if (up) {
            l.onPullUpToRefresh(v);
        } else {
            l.onPullDownToRefresh(v);
        }
    }
}
