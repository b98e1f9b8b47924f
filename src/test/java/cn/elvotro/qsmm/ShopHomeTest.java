/*
 * Drives the shop home page and the goods search screen it opens, against the goods, banners and
 * categories held by the test server. waitIdle reads ShopFragment's private loading flags by
 * reflection, because a pull made while a goods or banner request is still running is skipped.
 * Without that wait, the test would wait for a count that never comes. The sort checks tap the
 * radio buttons rb2, rb3 and rb4 and compare product names in list order.
 */
package cn.elvotro.qsmm;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.elvotro.qsmm.amodule.main.activity.HtmlUrlActivity;
import cn.elvotro.qsmm.amodule.main.fragment.ShopFragment;
import cn.elvotro.qsmm.amodule.search.activity.GoodsSearchActivity;
import cn.elvotro.qsmm.amodule.shop.activity.GoodDetailActivity;
import cn.elvotro.qsmm.amodule.shop.activity.ShopCartActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopHomeTest extends ShopJobsBase {

    @Test
    public void homeShowsBannersAndGoodsAndPages() throws Exception {
        View home = shopHome();
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.goodGridView);
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) home.findViewById(R.id.pullToRefreshScrollView);
        waitIdle(home);                                     // shopHome waited for the goods; the banners have their own request
        // The first load shows 10 goods, and the banner request brings 3 banners.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(3, banner(home.findViewById(R.id.roll_pager)).getAdapter().getCount());
        // Goods come ten per request: the first pull-up brings the list to 20, the second to 24 (a
        // page of 4), and the third finds nothing.
        pull(pull, true);
        waitText(home, "￥19.9");                           // page 1: 宝宝防蚊贴, ￥29.90 struck beside it
        assertTrue(texts(home).contains("￥29.90"));
        assertTrue(((TextView) findText(home, "￥29.90")).getPaint().isAntiAlias());   // the strike keeps the other flags
        assertEquals(20, grid.getAdapter().getCount());
        waitIdle(home);
        pull(pull, true);
        waitFor(() -> grid.getAdapter().getCount() == 24);
        waitIdle(home);
        pull(pull, true);                                   // page 3 has no data: pull-up turns off, the goods stay
        waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(24, grid.getAdapter().getCount());
        waitIdle(home);
        // A pull-down reloads from the start: the list drops back to 10 goods and pull-up is
        // turned on again.
        pull(pull, false);
        waitFor(() -> grid.getAdapter().getCount() == 10);
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
    }

    @Test
    public void bannerTapOpensItsPage() throws Exception {
        View home = shopHome();
        waitIdle(home);                                     // the banners come with their own request, after the goods maybe
        ViewPager pager = banner(home.findViewById(R.id.roll_pager));
        // Item 1 is selected before child 0 is clicked, and the page that opens is the second
        // banner's.
        pager.setCurrentItem(1);
        pager.getChildAt(0).performClick();
        HtmlUrlActivity page = open(HtmlUrlActivity.class, home);
        assertTrue(screen(page).contains("详情"));
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://pages.shop.example/banner/2.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void categoryTileListsItsGoodsAndSortsThem() {
        View home = shopHome();
        AdapterView<?> tiles = (AdapterView<?>) home.findViewById(R.id.main_control);
        tiles.performItemClick(tiles.getChildAt(3), 3, 3);  // 屁屁护理, category 4
        GoodsSearchActivity search = open(GoodsSearchActivity.class, home);
        AdapterView<?> list = (AdapterView<?>) search.findViewById(R.id.listView);
        // Category 4 has two goods, listed with 超薄纸尿裤 first in the default order.
        waitNames(list, "超薄纸尿裤,婴儿护臀膏");
        assertTrue(screen(search).contains("屁屁护理"));
        search.findViewById(R.id.rb3).performClick();      // price, lowest first
        waitNames(list, "婴儿护臀膏,超薄纸尿裤");
        search.findViewById(R.id.rb2).performClick();      // sales, most first
        waitNames(list, "超薄纸尿裤,婴儿护臀膏");
        search.findViewById(R.id.rb4).performClick();      // newest first
        waitNames(list, "婴儿护臀膏,超薄纸尿裤");
        search.findViewById(R.id.rb2).performClick();      // price is chosen while sales are still loading
        search.findViewById(R.id.rb3).performClick();
        // The list must end in price order, the last choice, not in the sales order of the tap
        // before it.
        waitNames(list, "婴儿护臀膏,超薄纸尿裤");
        list.performItemClick(list.getChildAt(0), 0, 0);
        // After the price sort, row 0 is 婴儿护臀膏, and the detail screen receives its good map with
        // id 8.
        assertEquals("8", ((Map<?, ?>) open(GoodDetailActivity.class, search).getIntent().getSerializableExtra("good")).get("id"));
    }

    @Test
    public void promotionTilesShowTheirListsAndBanners() {
        View home = shopHome();
        // Each case holds the tile label, the expected names in list order, and the banner count,
        // where 0 means the banner area must be hidden.
        String[][] cases = {
                {"限时抢购", "儿童防风外套,超薄纸尿裤,有机米粉,儿童安全座椅", "2"},
                {"新品推荐", "婴儿纯棉连体衣,木质拼图积木,婴儿洗发沐浴露,婴儿床围,婴儿湿巾10包", "0"},
                {"特价促销", "宝宝防蚊贴,儿童保温杯,婴儿指甲剪套装,宝宝围兜3条装", "2"},
                {"减免专区", "婴儿湿巾10包,儿童牙刷套装,宝宝袜子5双,奶瓶清洗剂", "2"}};
        GoodsSearchActivity search = null;
        for (String[] c : cases) {
            findText(home, c[0]).performClick();
            search = open(GoodsSearchActivity.class, home);
            waitNames((AdapterView<?>) search.findViewById(R.id.listView), c[1]);
            View roll = search.findViewById(R.id.roll_pager);
            ViewPager pager = banner(roll);
            // With no adapter, the banner counts as right only if none was expected and the view
            // is gone; otherwise the count must match and the view must be visible.
            waitFor(() -> pager.getAdapter() == null ? "0".equals(c[2]) && roll.getVisibility() == View.GONE
                    : pager.getAdapter().getCount() == Integer.parseInt(c[2]) && roll.getVisibility() == View.VISIBLE);
        }
        ViewPager pager = banner(search.findViewById(R.id.roll_pager));
        pager.setCurrentItem(1);                            // 减免专区's second banner: 儿童牙刷套装
        pager.getChildAt(0).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("22", ((Map<?, ?>) next.getSerializableExtra("good")).get("id"));
    }

    @Test
    public void searchByNameAndEmptySearchIsRefused() throws Exception {
        JSONArray goods = server.state().getJSONArray("goods");
        for (int i = 0; i < 18; i++) {                      // 18 new goods: a second page
            // Clones of the first good keep its other fields, so only the ids (90 to 917) and the
            // names differ.
            JSONObject g = (JSONObject) goods.getJSONObject(0).clone();
            g.put("id", "9" + i);
            g.put("productName", "小熊睡袋" + i);
            goods.add(g);
        }
        View home = shopHome();
        home.findViewById(R.id.search_text).performClick();
        GoodsSearchActivity search = open(GoodsSearchActivity.class, home);
        AdapterView<?> list = (AdapterView<?>) search.findViewById(R.id.listView);
        EditText box = (EditText) search.findViewById(R.id.search_text);
        box.setText("宝宝");
        waitNames(list, "宝宝硅胶餐具套装,宝宝润肤乳,宝宝防蚊贴,宝宝围兜3条装,宝宝袜子5双");
        search.findViewById(R.id.rb3).performClick();
        waitNames(list, "宝宝防蚊贴,宝宝围兜3条装,宝宝袜子5双,宝宝硅胶餐具套装,宝宝润肤乳");
        assertFalse(texts(list.getChildAt(2)).contains("￥29.90"));   // 宝宝袜子5双, in 宝宝防蚊贴's old row
        box.setText("睡袋");
        // All 18 copies match 睡袋, and the first page shows 15 of them.
        waitFor(() -> list.getAdapter().getCount() == 15);
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) search.findViewById(R.id.pullToRefreshScrollView);
        System.setProperty("http.proxyPort", "1");         // the second page fails once
        pull(pull, true);
        Field busy = GoodsSearchActivity.class.getDeclaredField("isloading");
        busy.setAccessible(true);
        // isloading turning false shows the failed request was handled; after the server's port is
        // restored, the same pull loads the last 3 rows.
        waitFor(() -> !busy.getBoolean(search));
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        pull(pull, true);
        waitFor(() -> list.getAdapter().getCount() == 18);
        box.setText("火箭");                                 // no match: the 睡袋 rows go at once
        waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertFalse(texts(list).contains("睡袋"));
        box.setText("儿童");                                  // 保温 is typed while 儿童 is still loading
        box.append("保温");
        // The search action sends 儿童保温, and only 儿童保温杯 may remain, not rows from the 儿童 request.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitNames(list, "儿童保温杯");
        box.setText("");
        // An empty box is refused with a toast instead of a search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("搜索内容不能为空");
    }

    @Test
    public void cartIconOpensTheCart() {
        View home = shopHome();
        home.findViewById(R.id.shopcart).performClick();
        // The cart icon opens the cart screen titled 购物车.
        assertTrue(screen(open(ShopCartActivity.class, home)).contains("购物车"));
    }

    /** A pull is skipped while the home's goods or banner request runs: wait until both have answered. */
    private void waitIdle(View home) throws Exception {
        for (Fragment f : ((FragmentActivity) home.getContext()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ShopFragment) {
                // The fields are looked up by name, so renaming isLoading or isLoadImage in
                // ShopFragment breaks this wait with NoSuchFieldException.
                Field loading = ShopFragment.class.getDeclaredField("isLoading");
                Field loadingImage = ShopFragment.class.getDeclaredField("isLoadImage");
                loading.setAccessible(true);
                loadingImage.setAccessible(true);
                waitFor(() -> !loading.getBoolean(f) && !loadingImage.getBoolean(f));
            }
        }
    }
}
