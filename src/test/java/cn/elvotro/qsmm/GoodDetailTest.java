/*
 * Covers the goods detail screen opened from the shop home grid: basic info and rush sale, spec
 * and colour choice with stock, adding to cart, buying now, the image-text and review tabs,
 * sharing and customer service. Each test taps the grid, opens the started detail screen and waits
 * on the basic-info fragment's text before acting. Two tests hold the server's private `api`
 * object, read by reflection, as a lock so that replies are kept back while the screen is opened,
 * used or destroyed. Review paging adds entries to the server state before the screen opens and
 * pulls the list up to load further pages.
 */
package cn.elvotro.qsmm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvotro.qsmm.amodule.login.LoginActivity;
import cn.elvotro.qsmm.amodule.order.activity.ConfirmOrderActivity;
import cn.elvotro.qsmm.amodule.shop.activity.GoodDetailActivity;
import cn.elvotro.qsmm.amodule.shop.fragment.BasicDetailsFragment;
import cn.elvotro.qsmm.amodule.shop.fragment.ReputationFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.helpdesk.easeui.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodDetailTest extends ShopJobsBase {

    @Test
    public void detailShowsImagesNamePriceStockAndRush() {
        GoodDetailActivity detail = detail(0);              // 婴儿纯棉连体衣: new, not on rush
        View basic = basic(detail, "婴儿纯棉连体衣");
        // Without a rush price the shown price has no decimals.
        assertEquals("59", price(basic));
        assertShows(screen(detail), "基本信息", "图文详情", "商品口碑", "剩余120件", "新品", "该商品支持退换货", "运费信息暂无");
        // Three product images fill the banner.
        assertEquals(3, banner(basic.findViewById(R.id.goodImageView)).getAdapter().getCount());
        // The rush block is hidden for goods not on rush.
        assertEquals(View.GONE, basic.findViewById(R.id.panic_layout).getVisibility());

        basic = basic(detail(1), "儿童防风外套");            // on rush: struck price, rush price, time left
        assertEquals("99", price(basic));
        assertShows(texts(basic), "129.00", "距结束还剩2天", "剩余140件");
        assertFalse(texts(basic).contains("新品"));
    }

    @Test
    public void leavingBeforeTheDetailAnswersShowsNoError() throws Exception {
        View home = shopHome();
        synchronized (tapFirstGoods(home)) {               // the stand-in holds its replies meanwhile
            // The screen runs its whole lifecycle to destroy while replies are held, so the reply
            // only arrives after it is gone.
            Robolectric.buildActivity(GoodDetailActivity.class, shadowOf((Activity) home.getContext()).getNextStartedActivity())
                    .setup().pause().stop().destroy();
        }
        // Waits until the detail request was recorded, then lets late callbacks run; no toast may
        // appear.
        waitFor(() -> server.requests().toJSONString().contains("/ShopApp/app/appindex/selGeneralDetail"));
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void specThenColourSetsPriceAndStock() {
        GoodDetailActivity detail = detail(0);
        View basic = basic(detail, "婴儿纯棉连体衣");
        sku(basic, 1, 0);                                   // 73cm 粉色
        // Stock for the chosen spec and colour is polled for, since it arrives after the taps.
        waitText(basic, "剩余30件");
        assertEquals("69", price(basic));
        sku(basic, 1, 1);                                   // 73cm 蓝色: none left
        waitForToast("商品库存不足");
        assertTrue(texts(basic).contains("剩余0件"));
        // With zero stock both buttons refuse; the toast is reset so each button must show a fresh
        // one.
        for (int button : new int[]{R.id.btn_shopcart_add, R.id.btn_buy}) {
            ShadowToast.reset();
            basic.findViewById(button).performClick();
            waitForToast("商品库存不足");
        }
        // Neither refused button started a screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void addToCartWithQuantity() {
        View basic = basic(detail(0), "婴儿纯棉连体衣");
        basic.findViewById(R.id.btn_shopcart_add).performClick();
        // With no spec and colour chosen, adding is refused on the client.
        waitForToast("请选择商品");
        sku(basic, 0, 0);                                   // 66cm 粉色, detail 101
        // Two taps from the starting quantity of 1 give 3, the count stored below.
        basic.findViewById(R.id.amount_plus).performClick();
        basic.findViewById(R.id.amount_plus).performClick();
        basic.findViewById(R.id.btn_shopcart_add).performClick();
        waitForToast("登录过期，请重新登录");               // logged out: the stand-in refuses, the client says why
        login("13800000000");
        // The same choice is retried after login and now reaches the server cart.
        basic.findViewById(R.id.btn_shopcart_add).performClick();
        waitForToast("添加购物车成功,请点击购物车查看");
        JSONArray cart = server.cart("13800000000");
        assertEquals(1, cart.size());
        assertEquals("101", cart.getJSONObject(0).getString("detailId"));
        assertEquals("3", cart.getJSONObject(0).getString("nums"));
    }

    @Test
    public void buyNowOpensConfirmOrderWithTheChoice() {
        GoodDetailActivity detail = detail(0);
        View basic = basic(detail, "婴儿纯棉连体衣");
        basic.findViewById(R.id.btn_buy).performClick();
        // Buy-now without a choice is refused the same way.
        waitForToast("请选择商品");
        sku(basic, 1, 0);                                   // 73cm 粉色, detail 103, 69.00
        basic.findViewById(R.id.amount_plus).performClick();
        basic.findViewById(R.id.btn_buy).performClick();
        // One tap on plus gives quantity 2: 69.00 × 2 = 138.00.
        assertShows(screen(open(ConfirmOrderActivity.class, detail)), "婴儿纯棉连体衣", "73cm,粉色", "×2", "￥138.00");
    }

    @Test
    public void imageAndTextTabLoadsItsPage() {
        GoodDetailActivity detail = detail(0);
        tab(detail, "图文详情");
        WebView web = (WebView) detail.findViewById(R.id.h5webview);
        // The page is loaded after the tab switch, so the web view's last loaded URL is polled.
        waitFor(() -> "http://pages.shop.example/goods/1/detail.html".equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void reviewsListWithLevelNamePhotosAndPaging() throws Exception {
        // Reviews are added to the server state before the screen opens, so the first fetch sees
        // them.
        JSONArray reviews = server.state().getJSONArray("reviews");
        for (int i = 0; i < 10; i++) {                      // ten newer reviews: page 0 is theirs, the seed's two follow
            reviews.add(JSONObject.parseObject("{id:'" + (100 + i) + "',productId:'1',userName:'13900000002',"
                    + "headPath:'http://images.shop.example/head/x.png',commenLevel:'2',isHide:'1',evaluate:'',"
                    + "evaluationTime:'2024-04-01 10:00:00',images:[]}"));
        }
        GoodDetailActivity detail = detail(0);
        tab(detail, "商品口碑");
        PullToRefreshListView pull = (PullToRefreshListView) fragment(detail, ReputationFragment.class)
                .getView().findViewById(R.id.pullToRefreshListView);
        ListView list = pull.getRefreshableView();
        // The first page holds only the ten newer reviews.
        waitFor(() -> adapter(list).getCount() == 10);
        // A review with an empty text shows the default text, the low-level icon and no photo
        // grid.
        assertReview(row(list, 0), "该用户没有留下任何评价", R.drawable.icon_low_s, 0);
        // Pulling up asks for the next page, which brings the two seeded reviews.
        pull(pull, true);
        waitFor(() -> adapter(list).getCount() == 12);
        assertReview(row(list, 10), "匿名", R.drawable.icon_mid_s, 0);
        assertReview(row(list, 11), "13900000001", R.drawable.icon_good_s, 1);
        assertTrue(texts(row(list, 11)).contains("面料柔软，宝宝穿着很舒服。"));
        // A row built for review 0 is rebound to review 11, as a recycled row would be.
        View recycled = adapter(list).getView(0, null, list);         // a row scrolled off, bound again to another review
        adapter(list).getView(11, recycled, list);
        // The rebound head image must carry review 11's head URL in its second tag.
        assertEquals("http://images.shop.example/head/13900000001.png", recycled.findViewById(R.id.image).getTag(R.id.tag_second));
        pull(pull, true);                                   // no more reviews: pull-up turns off
        // An empty page switches pull-up off, leaving only pull from start, and the count stays at
        // 12.
        waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(12, adapter(list).getCount());
    }

    @Test
    public void shareSendsTheGoodsLinkOnceLoaded() throws Exception {
        View home = shopHome();
        GoodDetailActivity detail;
        synchronized (tapFirstGoods(home)) {               // the stand-in holds its replies meanwhile
            detail = open(GoodDetailActivity.class, home);
            detail.findViewById(R.id.base_toolbar_right).performClick();
            // While the data is loading, share only toasts and starts nothing.
            assertEquals("数据加载中....", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
        Intent[] next = new Intent[1];
        // Share is tapped again on each poll until the data has loaded and a tap starts the
        // chooser.
        waitFor(() -> {
            detail.findViewById(R.id.base_toolbar_right).performClick();
            return (next[0] = shadowOf(detail).getNextStartedActivity()) != null;
        });
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        Intent send = next[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the goods name, a space, then the share link.
        assertEquals("婴儿纯棉连体衣 http://share.shop.example/goods/1.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void customerServiceNeedsLoginThenOpensTheChat() {
        GoodDetailActivity detail = detail(0);
        View basic = basic(detail, "婴儿纯棉连体衣");
        basic.findViewById(R.id.btn_kefu).performClick();
        // Logged out, the service button opens login.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        login("13800000000");                                            // LoginActivity also registers the chat user
        basic.findViewById(R.id.btn_kefu).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is given the service IM number as an extra.
        assertEquals("IM_SERVICE_NUMBER_PLACEHOLDER", chat.getStringExtra(ChatActivity.EXTRA_SERVICE_IM_NUMBER));
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the goods at this position of the shop home grid. */
    private GoodDetailActivity detail(int position) {
        View home = shopHome();
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.goodGridView);
        // The grid's child at this position is passed as the tapped view.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return open(GoodDetailActivity.class, home);
    }

    private View basic(GoodDetailActivity detail, String name) {
        View basic = fragment(detail, BasicDetailsFragment.class).getView();
        // Waiting for the name means the detail data has arrived.
        waitText(basic, name);
        return basic;
    }

    private static Fragment fragment(GoodDetailActivity detail, Class<?> cls) {
        // Returns the first added fragment of the class, or fails the test.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private void tab(GoodDetailActivity detail, String title) {
        ((View) findText(detail.findViewById(R.id.tabLayout), title).getParent()).performClick();
        settle();
    }

    /** Taps the spec, then the colour, at these positions. */
    private void sku(View basic, int spec, int colour) {
        // Spec is tapped first, then colour; both grids are inside the basic-info view.
        for (int[] t : new int[][]{{R.id.version_grid, spec}, {R.id.color_grid, colour}}) {
            AdapterView<?> grid = (AdapterView<?>) basic.findViewById(t[0]);
            // Waits until the grid has a child at the index before tapping it.
            waitFor(() -> grid.getChildCount() > t[1]);
            grid.performItemClick(grid.getChildAt(t[1]), t[1], t[1]);
        }
    }

    private static String price(View basic) {
        return ((TextView) basic.findViewById(R.id.present_price)).getText().toString();
    }

    private static void assertShows(String shown, String... parts) {
        for (String s : parts) {
            assertTrue(s + " missing in " + shown, shown.contains(s));
        }
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        // The pull list wraps its adapter for header and footer views; unwrapping keeps positions
        // those of the reviews.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row as the list draws it (measured, so its photo grid binds its images). */
    private static View row(ListView list, int position) {
        // A fresh row is bound each call, with no recycled view.
        View row = adapter(list).getView(position, null, list);
        // Width 480 exactly, height unbounded, so the photo grid binds its images.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        return row;
    }

    private static void assertReview(View row, String text, int level, int photos) {
        assertTrue(texts(row).contains(text));
        // The level icon is matched by the resource id its drawable was made from.
        assertEquals(level, shadowOf(((ImageView) row.findViewById(R.id.image_level)).getDrawable()).getCreatedFromResId());
        // The photo block is hidden exactly when the review has no photos.
        assertEquals(photos == 0, row.findViewById(R.id.imgs).getVisibility() == View.GONE);
        if (photos > 0) {
            assertEquals(photos, ((AdapterView<?>) row.findViewById(R.id.eGrid)).getAdapter().getCount());
        }
    }

    /** Taps the home grid's first goods; returns the stand-in's lock, which holds its replies back while it is held. */
    private Object tapFirstGoods(View home) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.goodGridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Reads the server's private `api` field by reflection; callers synchronize on it to hold
        // replies back.
        Field api = server.getClass().getDeclaredField("api");
        api.setAccessible(true);
        return api.get(server);
    }
}
