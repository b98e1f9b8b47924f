/*
 * Drives the video tab of MainActivity: category tabs built from the server's videoCategories, one
 * VideoItemFragment list per category with pull-to-refresh paging, row taps that count a play and
 * open MyVideoView or HtmlActivity, and VideoSearchActivity's title search. Helpers reach pages
 * through the ViewPager's FragmentPagerAdapter and wait on tab or row counts, because replies
 * arrive asynchronously. openVideoTab sets the main field, and started intents are read from it,
 * so tests that read main call openVideoTab first.
 */
package cn.elvotro.qsmm;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import cn.elvotro.qsmm.amodule.main.activity.HtmlActivity;
import cn.elvotro.qsmm.amodule.main.activity.MainActivity;
import cn.elvotro.qsmm.amodule.main.fragment.VideoItemFragment;
import cn.elvotro.qsmm.amodule.search.activity.VideoSearchActivity;
import cn.elvotro.qsmm.amodule.videoview.MyVideoView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoJobsTest extends AppTestBase {

    /**
     * Set by openVideoTab; tests read the intents started by the tab's pages from this activity.
     */
    private MainActivity main;

    /** The launcher with the video tab selected, once its category tabs are built. */
    private View openVideoTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the tab label selects the video page, which is adapter item 1 of the launcher's
        // pager.
        findText(main.getWindow().getDecorView(), "视频").performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        final View video = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        // Tabs are added only once the categories reply arrives, so a non-zero tab count marks the
        // page as loaded.
        waitFor(() -> ((TabLayout) video.findViewById(R.id.tabLayout)).getTabCount() > 0);
        return video;
    }

    /** The list of the category page shown at the given tab, once its first page has arrived. */
    private PullToRefreshListView categoryList(View video, int tab) {
        ((TabLayout) video.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // Takes the page's fragment from the adapter at the same index as the selected tab.
        Fragment page = ((FragmentPagerAdapter) ((ViewPager) video.findViewById(R.id.viewpager)).getAdapter()).getItem(tab);
        final PullToRefreshListView list = (PullToRefreshListView) page.getView().findViewById(R.id.pullToRefreshListView);
        // The page counts as loaded once at least one data row exists.
        waitFor(() -> rows(list) > 0);
        return list;
    }

    private static int rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // The ListView count includes the header and footer views that the pull-to-refresh list
        // adds, so they are subtracted; with no adapter the count is zero.
        return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Row i of the list, scrolled into view. */
    private View row(final ListView lv, int i) {
        // ListView positions include header views, so data index i is shifted by the header count.
        final int position = i + lv.getHeaderViewsCount();
        lv.setSelection(position);
        // setSelection takes effect at the next layout; waiting until layout has run and the
        // position lies in the visible range keeps getChildAt below valid.
        waitFor(() -> !lv.isLayoutRequested() && lv.getFirstVisiblePosition() <= position && position <= lv.getLastVisiblePosition());
        // getChildAt counts from the first visible position: position 5 with position 3 first
        // visible is child 2.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** The finger drags the list up past its end and lets go. */
    private void pullUp(PullToRefreshListView list) {
        // Scrolling to the last row puts the list at its end, where a pull from the end can start.
        row(list.getRefreshableView(), rows(list) - 1);
        float x = list.getWidth() / 2f;
        // The finger starts just above the bottom edge and moves up 40, 60 and then 400 pixels,
        // well past the pull threshold, with event times rising alongside.
        float y = list.getHeight() - 5f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float dy : new float[]{40, 60, 400}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    @Test
    public void oneTabPerCategoryEachAVideoItemFragment() {
        View video = openVideoTab();
        TabLayout tabs = (TabLayout) video.findViewById(R.id.tabLayout);
        JSONArray categories = server.state().getJSONArray("videoCategories");
        // One tab per category, in server order; the seven categories give a scrollable strip,
        // compared with five fixed tabs in the last test.
        assertEquals(categories.size(), tabs.getTabCount());
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) video.findViewById(R.id.viewpager)).getAdapter();
        for (int i = 0; i < categories.size(); i++) {
            assertEquals(categories.getJSONObject(i).getString("categoryName"), tabs.getTabAt(i).getText().toString());
            assertTrue(pages.getItem(i) instanceof VideoItemFragment);
        }
        // Tab 3 lists only its own category's videos; the first video of category 0 must not
        // appear there.
        String shown = texts(categoryList(video, 3));
        assertTrue(shown, shown.contains("营养辅食：早教游戏推荐") && !shown.contains("新生儿护理要点第1期"));
    }

    @Test
    public void categoryListPagesUntilTheLastRows() throws Exception {
        View video = openVideoTab();
        final PullToRefreshListView list = categoryList(video, 0);
        // The first page has 10 rows, and both pull directions stay open while more may follow.
        assertEquals(10, rows(list));
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        ListView lv = list.getRefreshableView();
        View first = row(lv, 0);
        assertNotNull(first.findViewById(R.id.video));
        assertEquals(View.VISIBLE, first.findViewById(R.id.hot).getVisibility());
        // A video row shows title, date and play count, each followed by a newline.
        assertEquals("新生儿护理要点第1期\n2024-04-02 09:30:00\n137\n", texts(first));
        // Row 2 is an article row, with html_image in place of the video view.
        assertNotNull(row(lv, 2).findViewById(R.id.html_image));
        // Pulling down reloads page one; the forced layout happens before the reply, and the count
        // must settle at 10 again rather than grow.
        ShopJobsBase.pull(list, false);
        lv.layout(0, 0, lv.getWidth(), lv.getHeight() + 1);   // a layout before the reply
        waitFor(() -> rows(list) == 10);

        pullUp(list);
        // The second page adds 2 rows, 12 in all; after that the mode drops to PULL_FROM_START, so
        // no further pull-up is offered.
        waitFor(() -> rows(list) == 12);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
    }

    @Test
    public void tapCountsAPlayAndOpensThePlayerOrTheArticle() {
        View video = openVideoTab();
        final PullToRefreshListView list = categoryList(video, 0);
        final ListView lv = list.getRefreshableView();
        // Positions count the single header row: data row 0 is position 1 and row 2 is position 3.
        lv.performItemClick(row(lv, 0), 1, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MyVideoView.class.getName(), play.getComponent().getClassName());
        assertEquals("http://video.shop.example/media/1.mp4", play.getStringExtra("Url"));
        // The play count rises from 137 to 138, in the row and in the server's record, once the
        // count request has answered.
        waitFor(() -> texts(row(lv, 0)).contains("\n138\n"));
        assertEquals("138", server.state().getJSONArray("videos").getJSONObject(0).getString("playVolume"));
        MyVideoView player = Robolectric.buildActivity(MyVideoView.class, play).setup().get();
        VideoView view = (VideoView) player.findViewById(R.id.video_view);
        // The player loads the Url extra and starts playing right after setup.
        assertEquals("http://video.shop.example/media/1.mp4", shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());

        lv.performItemClick(row(lv, 2), 3, 0);
        Intent read = shadowOf(main).getNextStartedActivity();
        HtmlActivity article = Robolectric.buildActivity(HtmlActivity.class, read).setup().get();
        assertTrue(screen(article).contains("婴儿睡眠训练第3期"));
        WebView web = (WebView) article.findViewById(R.id.webview);
        // The article opens with its title shown and its body loaded through loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("本文介绍婴儿睡眠训练的实用方法。"));
        // Opening the article also counts a play, and row 2's count reaches 212.
        waitFor(() -> texts(row(lv, 2)).contains("\n212\n"));
    }

    @Test
    public void searchByTitlePagesThroughTheOldEnvelope() {
        openVideoTab();
        findText(main.getWindow().getDecorView(), "搜索").performClick();
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText input = (EditText) search.findViewById(R.id.search_text);
        final PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.pullToRefreshListView);

        pressEnter(input);
        // An empty query is refused with a toast.
        assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());

        input.setText("期");
        pressEnter(input);
        // "期" matches 16 titles: 15 on the first page and 1 more after the pull, after which
        // pulling up is no longer offered.
        waitFor(() -> rows(list) == 15);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        pullUp(list);
        waitFor(() -> rows(list) == 16);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        assertTrue(texts(row(list.getRefreshableView(), 15)).contains("孕期健康：如何培养好习惯"));
    }

    @Test
    public void aNewSearchAfterPagingStartsAgainAtTheFirstPage() {
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.search_text);
        final PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.pullToRefreshListView);
        input.setText("期");
        pressEnter(input);
        waitFor(() -> rows(list) == 15);
        pullUp(list);
        waitFor(() -> rows(list) == 16);

        input.setText("宝宝");
        pressEnter(input);
        // A new query starts again at page one: "宝宝" gives 10 rows and the mode stays
        // PULL_FROM_START, while repeating "期" gives 15 rows and brings BOTH back.
        waitFor(() -> rows(list) == 10);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        input.setText("期");
        pressEnter(input);
        waitFor(() -> rows(list) == 15);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
    }

    @Test
    public void fiveCategoriesKeepFixedTabs() {
        // Removing indices 5 and 6 leaves five categories, which gives fixed tabs.
        server.state().getJSONArray("videoCategories").subList(5, 7).clear();
        TabLayout tabs = (TabLayout) openVideoTab().findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals(TabLayout.MODE_FIXED, tabs.getTabMode());
    }

    private static void pressEnter(View v) {
        // Both halves of the Enter key press are dispatched, as a real keyboard sends them.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
