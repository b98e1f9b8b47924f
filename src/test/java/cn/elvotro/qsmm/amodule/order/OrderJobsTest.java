/*
 * Robolectric tests that drive the order screens end to end against the inherited `server`. Most
 * tests log in, create orders in a chosen state over HTTP with `order` and `api`, then open the Me
 * tab of MainActivity and follow a shortcut into MyOderActivity through `myOrders`. From there
 * they click list rows, dialogs and buttons. Each screen after that is built from the intent the
 * previous one started, read with `next`. Loading is asynchronous, so results are checked through
 * `waitFor`, `settle` or `waitForToast` before asserting on shown text and on order state stored
 * by the server.
 */
package cn.elvotro.qsmm.amodule.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvotro.qsmm.AppTestBase;
import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.main.activity.MainActivity;
import cn.elvotro.qsmm.amodule.order.activity.ChargeTypeActivity;
import cn.elvotro.qsmm.amodule.order.activity.MyOderActivity;
import cn.elvotro.qsmm.amodule.order.activity.OrderDetailActivity;
import cn.elvotro.qsmm.amodule.order.activity.RefundActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.CommentActivity;
import cn.elvotro.qsmm.amodule.shop.activity.GoodDetailActivity;
import cn.elvotro.qsmm.amodule.shop.activity.LogisticActivity;
import cn.elvotro.qsmm.utils.TimeUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.foamtrace.photopicker.PhotoPickerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderJobsTest extends AppTestBase {

    /**
     * Account the logged-in tests use; it is also sent as userName to the order API and expected
     * on the detail screen.
     */
    static final String USER = "13800000000";
    /**
     * Last MainActivity built, kept so that `next(main)` can read the intent its shortcut started.
     */
    MainActivity main;

    @Test
    public void orderTabsFromTheMeTabWithPagingAndRefresh() throws Exception {
        login(USER);
        server.user(USER).put("balance", "1000.00");
        // One pending order, one shipped order and ten paid orders: twelve in all, which is more
        // than the first page of ten.
        String pending = order("0");
        String shipped = order("2");
        for (int i = 0; i < 10; i++) {
            order("1");
        }
        // The list adapter counts the pull-to-refresh header and footer, so ten paid orders show
        // as 12 and row 1 is the newest order.
        MyOderActivity a = myOrders(R.id.order_shipped);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        final ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() == 12);
        String shown = texts(lv);
        assertTrue(shown, shown.contains("待发货") && shown.contains("婴儿纯棉连体衣") && shown.contains("共计1件商品")
                && shown.contains("67.0") && shown.contains("（包含邮费￥8）"));
        assertFalse(shown.contains("待付款") || shown.contains("待收货"));

        // The All tab fetches the first page of ten orders, giving a count of 12; pulling up adds
        // the other two orders, giving 14.
        tab(a, "全部");
        final ListView all = list(a);
        waitFor(() -> all.getAdapter().getCount() == 12);
        pullUp(all);
        waitFor(() -> all.getAdapter().getCount() == 14);
        // the second page came; an order on it is confirmed in its detail, and Order_Refresh reloads from page 0
        all.performItemClick(null, 12, 0);
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, next(a)).setup().get();
        assertEquals(pending, ((TextView) d.findViewById(R.id.order_id)).getText().toString());
        all.performItemClick(null, 11, 0);
        d = Robolectric.buildActivity(OrderDetailActivity.class, next(a)).setup().get();
        d.findViewById(R.id.receive).performClick();
        ok();
        // Confirming receipt sets the status to "3", and the broadcast reload goes back to one
        // page, so the count drops from 14 to 12.
        waitFor(() -> "3".equals(server.order(shipped).getString("orderStatus")) && all.getAdapter().getCount() == 12);
        assertTrue(texts(all).contains("待发货"));
    }

    @Test
    public void pendingOrderCountsDownPaysAndCloses() throws Exception {
        login(USER);
        String late = order("0");
        String fresh = order("0");
        // Backdates the late order to 29 min 57 s ago, in the server's date format, so its
        // countdown ends about three seconds into the test.
        server.order(late).put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - (30 * 60 - 3) * 1000L)));
        MyOderActivity a = myOrders(R.id.order_obligations);
        final ListView lv = list(a);
        // Two orders plus header and footer; row 1 is the fresh order because newer orders come
        // first.
        waitFor(() -> lv.getAdapter().getCount() == 4);
        TextView pay = (TextView) row(lv, 1).findViewById(R.id.btn_pay);
        // The pay button of a fresh order shows the remaining mm:ss, anywhere from 20:00 up to
        // 30:00.
        assertTrue(pay.getText().toString(), pay.getText().toString().matches("付款(2\\d:[0-5]\\d|30:00)"));
        pay.performClick();
        Intent charge = next(a);
        assertEquals(ChargeTypeActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals(fresh, charge.getStringExtra("orderId"));

        // Row 2 is the late order, which must switch to closed by itself once its countdown runs
        // out, with its pay and delete bar hidden.
        final View row = row(lv, 2);
        waitFor(() -> "已关闭".equals(((TextView) row.findViewById(R.id.status)).getText().toString()));
        assertEquals(View.GONE, row.findViewById(R.id.layout_fukuan).getVisibility());
    }

    @Test
    public void pullUpAfterAFailedOneLoadsTheMissedPage() throws Exception {
        login(USER);
        server.user(USER).put("balance", "1000.00");
        for (int i = 0; i < 12; i++) {
            order("1");
        }
        MyOderActivity a = myOrders(R.id.order_shipped);
        final ListView lv = list(a);
        // Twelve paid orders fill one page of ten, leaving two on page 1.
        waitFor(() -> lv.getAdapter().getCount() == 12);
        String port = System.getProperty("http.proxyPort");
        // While the proxy port points at port 1 the page request fails, and the toast shows the
        // failure was reported.
        System.setProperty("http.proxyPort", "1");    // the network is gone for a moment
        ShadowToast.reset();
        pullUp(lv);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        System.setProperty("http.proxyPort", port);
        // Once the port is restored, the retry must fetch the same second page: 12 orders plus
        // header and footer gives 14. A failed load must not move the page counter on.
        pullUp(lv);
        waitFor(() -> lv.getAdapter().getCount() == 14);
    }

    @Test
    public void countdownsRunOnlyForTheShownPendingOrderAndEndWithTheDetail() throws Exception {
        login(USER);
        for (int i = 0; i < 3; i++) {
            order("1");
        }
        order("0");
        // Snapshot of timer threads alive before the screen opens, so only threads started by the
        // order list are counted.
        final Set<Thread> before = timers();
        MyOderActivity a = myOrders(R.id.order_all);
        final ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() == 6);
        // A reload of the same orders must not leave a second countdown running next to the first.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("Order_Refresh"));
        settle();
        waitFor(() -> lv.getAdapter().getCount() == 6);
        // Lays out the pending order's row, the only one that starts a countdown, as the three
        // paid orders have none.
        row(lv, 1);
        waitFor(() -> { Set<Thread> s = timers(); s.removeAll(before); return s.size() == 1; });

        lv.performItemClick(row(lv, 1), 1, 0);
        // Threads started by building the detail screen are those present afterwards minus this
        // snapshot.
        Set<Thread> shown = timers();
        ActivityController<OrderDetailActivity> d = Robolectric.buildActivity(OrderDetailActivity.class, next(a)).setup();
        final Set<Thread> mine = timers();
        mine.removeAll(shown);
        assertEquals(1, mine.size());
        d.pause().stop().destroy();
        // The detail's own countdown thread has to end once the activity is destroyed.
        waitFor(() -> !mine.iterator().next().isAlive());
    }

    @Test
    public void confirmReceipt() throws Exception {
        login(USER);
        String id = order("2");
        MyOderActivity a = myOrders(R.id.order_receipt_goods);
        final ListView lv = list(a);
        // One shipped order in the awaiting-receipt tab: the order row plus header and footer.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        row(lv, 1).findViewById(R.id.receive).performClick();
        ok();
        // The confirmed order leaves this tab, leaving only header and footer.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("3", server.order(id).getString("orderStatus"));
        tab(a, "待评价");
        final ListView done = list(a);
        waitFor(() -> done.getAdapter().getCount() == 3);
        assertTrue(texts(done).contains("待评价"));
    }

    @Test
    public void deleteOrder() throws Exception {
        login(USER);
        String id = order("0");
        MyOderActivity a = myOrders(R.id.order_obligations);
        final ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        row(lv, 1).findViewById(R.id.btn_delete).performClick();
        ok();
        // With its only order deleted the tab is empty, and that toast is the signal that the
        // reload has finished.
        waitForToast("暂无订单");
        settle();
        assertEquals(null, server.order(id));
        assertFalse(texts(lv).contains("婴儿纯棉连体衣"));
    }

    @Test
    public void applyForRefund() throws Exception {
        login(USER);
        String id = order("1");
        MyOderActivity a = myOrders(R.id.order_shipped);
        final ListView lv = list(a);
        // One paid order in the awaiting-shipment tab, shown as row 1.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        row(lv, 1).findViewById(R.id.refund).performClick();
        ok();
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // Status "6" is a refund in progress; the confirmed refund also opens the refund list
        // screen.
        assertEquals("6", server.order(id).getString("orderStatus"));
        RefundActivity r = Robolectric.buildActivity(RefundActivity.class, next(a)).setup().get();
        waitFor(() -> screen(r).contains("退款中"));
    }

    @Test
    public void refundListFromTheMeTab() throws Exception {
        login(USER);
        api("refundApply", "orderId", order("1"));
        String done = order("1");
        api("refundApply", "orderId", done);
        // Status "7" is set directly on the server; the list must show it as a completed refund.
        server.order(done).put("orderStatus", "7"); // the shop pays the refund back (no endpoint does that)
        order("1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(main.getWindow().getDecorView(), "我的").performClick();
        main.findViewById(R.id.order_refunded).performClick();
        RefundActivity r = Robolectric.buildActivity(RefundActivity.class, next(main)).setup().get();
        final ListView lv = ((PullToRefreshListView) r.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // Two refunded orders plus header and footer; the third, unrefunded paid order must not be
        // listed.
        waitFor(() -> lv.getAdapter().getCount() == 4);
        String shown = texts(lv);
        assertTrue(shown, shown.contains("退款中") && shown.contains("退款完成"));
    }

    @Test
    public void orderDetail() throws Exception {
        login(USER);
        String id = order("1");
        MyOderActivity a = myOrders(R.id.order_all);
        final ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        lv.performItemClick(row(lv, 1), 1, 0);
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, next(a)).setup().get();
        JSONObject o = server.order(id);
        String shown = screen(d);
        // Every field a paid order's detail must show, with the address and consignee of address 1
        // as the server holds them.
        for (String s : new String[]{id, o.getString("createTime"), o.getString("payTime"), "未完成", "张三", USER,
                "广东省 深圳市 南山区科技园路1号", "婴儿纯棉连体衣", "66cm,粉色", "×1", "共计1件商品", "67.0", "退款"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // A paid order offers only refund, so delete, confirm-receipt and review actions must be
        // absent.
        assertFalse(shown.contains("删除") || shown.contains("确认收货") || shown.contains("评价"));
    }

    @Test
    public void orderDetailRowsScrolledIntoViewShowTheirOwnPicture() throws Exception {
        login(USER);
        // One order of eight goods, so the detail list is longer than the screen and its rows get
        // recycled.
        api("createOrder", "productIds", "1,2,3,4,5,6,7,8", "detailIds", "101,201,301,401,501,601,701,801",
                "nums", "1,1,1,1,1,1,1,1", "sendType", "0", "addressId", "1", "userName", USER, "demand", "");
        MyOderActivity a = myOrders(R.id.order_all);
        final ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        lv.performItemClick(row(lv, 1), 1, 0);
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, next(a)).setup().get();
        ListView items = (ListView) d.findViewById(R.id.myListView);
        for (int n = 0; n < 8; n++) {
            // Scrolls by one row height each step; after each scroll every visible row's image tag
            // must match its own item's thumbnail, so a reused row never keeps a picture from an
            // earlier item.
            items.scrollListBy(items.getChildAt(0).getHeight());
            for (int i = 0; i < items.getChildCount(); i++) {
                Map item = (Map) items.getItemAtPosition(items.getFirstVisiblePosition() + i);
                assertEquals(item.get("thumbnail"), items.getChildAt(i).findViewById(R.id.image).getTag(R.id.tag_second));
            }
        }
    }

    @Test
    public void logistics() throws Exception {
        login(USER);
        String id = order("2");
        MyOderActivity a = myOrders(R.id.order_receipt_goods);
        final ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        row(lv, 1).findViewById(R.id.wuliu1).performClick();
        LogisticActivity l = Robolectric.buildActivity(LogisticActivity.class, next(a)).setup().get();
        final ListView traces = (ListView) l.findViewById(R.id.myListView);
        waitFor(() -> traces.getAdapter().getCount() == 2);
        String shown = screen(l);
        assertTrue(shown, shown.contains("配送中...") && shown.contains("顺丰速运")
                && shown.contains(server.order(id).getString("CourierNo")));
        assertTrue(shown, shown.indexOf("快件已发往") < shown.indexOf("已揽收"));
    }

    @Test
    public void reviewWithPhotos() throws Exception {
        login(USER);
        String id = order("2");
        // Confirming receipt makes the order wait for a review, so it shows in the to-review tab.
        api("confirmGoods", "orderId", id);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Six pictures give the photo picker something to select.
        for (int i = 0; i < 6; i++) {
            png(new File(pictures, "p" + i + ".png"));
        }
        MyOderActivity a = myOrders(R.id.order_evaluated);
        final ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        row(lv, 1).findViewById(R.id.comment).performClick();
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, next(a)).setup().get();
        ListView rows = (ListView) c.findViewById(R.id.listview);
        ((EditText) rows.getChildAt(0).findViewById(R.id.comment_text)).setText("小了一号");
        // Choosing rb2 is expected to arrive on the server as commenLevel "2".
        rows.getChildAt(0).findViewById(R.id.rb2).performClick();
        ((CheckBox) c.findViewById(R.id.ck)).setChecked(true);

        popup(c, R.id.photo_album);
        Intent pick = next(c);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        // The picker's file list is the first child of the first child of its content view.
        ListView files = (ListView) ((ViewGroup) ((ViewGroup) picker
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < 6; i++) {
            files.performItemClick(null, i, i);
        }
        findText(picker.getWindow().getDecorView(), "确定").performClick();
        // Feeds the picker's result back to the review screen, as the system would when the picker
        // finishes.
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();

        popup(c, R.id.photo_take);
        Intent camera = next(c);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a picture where the camera intent asked for one, so a successful result adds a
        // seventh photo.
        png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        ShadowToast.reset();
        // Six picked photos plus one taken makes seven, and both sources then refuse with a toast.
        popup(c, R.id.photo_take);
        assertEquals("图片数量达到最大", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        popup(c, R.id.photo_album);
        assertEquals("图片数量达到最大", ShadowToast.getTextOfLatestToast());
        // Seven photos plus the add cell at position 0, which `popup` taps, give eight grid cells.
        assertEquals(8, ((GridView) rows.getChildAt(0).findViewById(R.id.no_gridview)).getAdapter().getCount());

        c.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> c.isFinishing());
        // Sending the review marks the order reviewed, status "4". The review is the third one of
        // product 1, at index 2.
        assertEquals("4", server.order(id).getString("orderStatus"));
        JSONObject review = server.reviews("1").getJSONObject(2);
        assertEquals("小了一号", review.getString("evaluate"));
        assertEquals("2", review.getString("commenLevel"));
        assertEquals("0", review.getString("isHide"));
        assertEquals(7, review.getJSONArray("images").size());

        // Opens product 1 from a copy of its server record; page 2 of its pager lists the reviews.
        Intent good = new Intent().putExtra("good", new HashMap<String, Object>(server.product("1")));
        GoodDetailActivity g = Robolectric.buildActivity(GoodDetailActivity.class, good).setup().get();
        ((ViewPager) g.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> screen(g).contains("小了一号") && screen(g).contains("匿名"));
    }

    @Test
    public void reviewRowsRecycleAndARefusedReviewCanBeSentAgain() throws Exception {
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, review()).setup().get();
        ListView rows = (ListView) c.findViewById(R.id.listview);
        // Fills row 0 by hand, then asks the adapter to reuse that view for row 1, as a scrolling
        // list would.
        View row = rows.getAdapter().getView(0, null, rows);
        EditText text = (EditText) row.findViewById(R.id.comment_text);
        text.setText("好");
        rows.getAdapter().getView(1, row, rows);
        // A recycled row must clear its text, and later typing in it must change item 1 only.
        assertEquals("", text.getText().toString());
        text.setText("差");
        assertEquals("好 差", item(rows, 0).get("evaluate") + " " + item(rows, 1).get("evaluate"));
        // nobody is logged in: the stand-in refuses the review
        c.findViewById(R.id.btn_ok).performClick();
        waitForToast("登录过期，请重新登录");
        // After a refused send the button is enabled again, so the review can be sent once more.
        assertTrue(c.findViewById(R.id.btn_ok).isEnabled());
    }

    @Test
    public void reviewKeepsItsGoodsAndTextWhenRecreatedWhileTheCameraIsOpen() throws Exception {
        ActivityController<CommentActivity> ac = Robolectric.buildActivity(CommentActivity.class, review()).setup();
        ((EditText) ((ListView) ac.get().findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.comment_text)).setText("好");
        // Opens the camera from the first goods row, then recreates the activity before the photo
        // result comes back.
        popup(ac.get(), R.id.photo_take);
        Intent camera = next(ac.get());
        png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        CommentActivity c = ac.recreate().get();
        // The result reaches the new instance, which must still hold the typed text and attach one
        // photo to item 0.
        shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
        ListView rows = (ListView) c.findViewById(R.id.listview);
        assertEquals("好 1", item(rows, 0).get("evaluate") + " " + ((List) item(rows, 0).get("imgs")).size());
    }

    @Test
    public void goodsImageInOrderDetailOpensTheGoods() throws Exception {
        login(USER);
        order("1");
        MyOderActivity a = myOrders(R.id.order_all);
        final ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        lv.performItemClick(row(lv, 1), 1, 0);
        final OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, next(a)).setup().get();
        ((ListView) d.findViewById(R.id.myListView)).getChildAt(0).findViewById(R.id.image).performClick();
        // One-element array so that the lambda can store the intent it found.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(d)) != null);
        assertEquals(GoodDetailActivity.class.getName(), started[0].getComponent().getClassName());
        Map good = (Map) started[0].getSerializableExtra("good");
        assertEquals("1", good.get("id").toString());
        assertEquals("婴儿纯棉连体衣", good.get("productName").toString());
    }

    @Test
    public void countdownReadsTheServers24HourClock() {
        // Two days ahead keeps both times in the future. A 60-minute gap between 12:30 and 13:30
        // holds only if the hour is read on a 24-hour clock.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        assertEquals(60, minutes(TimeUtil.timeDiff(day + " 13:30:00")) - minutes(TimeUtil.timeDiff(day + " 12:30:00")));
    }

    @Test
    public void staleActionsToastTheServersMessageAndLogisticsNeedIdAndType() throws Exception {
        login(USER);
        String shipped = order("2");
        String pending = order("0");
        MyOderActivity a = myOrders(R.id.order_all);
        final ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() == 4);
        // Refunds the shipped order behind the screen's back, so its receipt button acts on a
        // stale status and the server's message must be shown.
        api("refundApply", "orderId", shipped);
        row(lv, 2).findViewById(R.id.receive).performClick();
        ok();
        waitForToast("订单状态异常");
        // Pays the pending order behind the screen's back, so deleting it is refused and the
        // status stays "1".
        api("payment", "payType", "0", "orderId", pending, "userName", USER, "passwd", "E1DB6F0379E148A24BE84916D1457BD0");
        row(lv, 1).findViewById(R.id.btn_delete).performClick();
        ok();
        waitForToast("该订单当前不能删除");
        assertEquals("1", server.order(pending).getString("orderStatus"));

        // Carries an order number but no courier type; the logistics screen must refuse it with a
        // toast.
        Bundle noType = new Bundle();
        noType.putString("danhao", shipped);
        Robolectric.buildActivity(LogisticActivity.class, new Intent().putExtra("wuliu", noType)).setup();
        assertEquals("物流单号和类型都不能为空", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    /** The 我 tab's order shortcut, then the order screen built with the intent it sends. */
    private MyOderActivity myOrders(int shortcut) {
        // Builds a fresh MainActivity each time and stores it in `main`.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(main.getWindow().getDecorView(), "我的").performClick();
        main.findViewById(shortcut).performClick();
        return Robolectric.buildActivity(MyOderActivity.class, next(main)).setup().get();
    }

    /**
     * Takes the next intent the activity started and removes it from the queue, so repeated calls
     * return later intents; returns null when none is queued.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Tab titles sit inside the clickable tab view, so the click goes to the title's parent.
     */
    private static void tab(MyOderActivity a, String title) {
        ((View) findText(a.findViewById(R.id.tabLayout), title).getParent()).performClick();
    }

    /** The current tab's order list. */
    private static ListView list(MyOderActivity a) {
        // Reads the fragment of the current pager page and unwraps its pull-to-refresh list.
        // Positions therefore count the header, and the first order is at position 1.
        ViewPager p = (ViewPager) a.findViewById(R.id.viewpager);
        View page = ((FragmentPagerAdapter) p.getAdapter()).getItem(p.getCurrentItem()).getView();
        return ((PullToRefreshListView) page.findViewById(R.id.list_view)).getRefreshableView();
    }

    /** What a pull from the end calls. */
    @SuppressWarnings("unchecked")
    private static void pullUp(ListView lv) throws Exception {
        // The inner list sits two levels below the PullToRefreshListView.
        PullToRefreshListView ptr = (PullToRefreshListView) lv.getParent().getParent();
        // The private listener field is read reflectively, and its pull-up callback is called
        // directly instead of performing a scroll gesture.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
    }

    /** The row of the given list position, once laid out. */
    private View row(final ListView lv, final int position) {
        // Child indexes are relative to the first visible position, so position minus that gives
        // the row's view.
        waitFor(() -> lv.getChildAt(position - lv.getFirstVisiblePosition()) != null);
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static void ok() {
        // Confirms the most recent dialog through its OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.zdlg_ok).performClick();
    }

    /** Taps the add-photo cell of the first goods, then the given choice of the popup. */
    private static void popup(CommentActivity c, int choice) {
        // Cell 0 of the first goods row's grid is the add-photo cell.
        GridView grid = (GridView) ((ListView) c.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.no_gridview);
        grid.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }

    /** The review screen of goods 1 and 2, with the extras the order list sends. */
    private Intent review() {
        // Two goods maps with productId and thumbnail taken from the server, as the order list
        // passes them; the screen needs no login to open.
        ArrayList<Map<String, Object>> goods = new ArrayList<>();
        for (String id : new String[] {"1", "2"}) {
            Map<String, Object> g = new HashMap<>();
            g.put("productId", id);
            g.put("thumbnail", server.product(id).getString("thumbnail"));
            goods.add(g);
        }
        Bundle data = new Bundle();
        data.putSerializable("list", goods);
        return new Intent().putExtra("order_id", "1").putExtra("data", data);
    }

    /**
     * The review list has no header, so index i is goods i.
     */
    private static Map<?, ?> item(ListView rows, int i) {
        return (Map<?, ?>) rows.getAdapter().getItem(i);
    }

    private static void png(File f) throws Exception {
        // A 4x4 bitmap written as PNG; PNG is lossless, so the quality value of 100 has no effect.
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The live threads of java.util.Timer (the countdowns). */
    private static Set<Thread> timers() {
        // Timer threads are named "Timer-" followed by a number, so any thread named that way is
        // counted.
        Set<Thread> s = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                s.add(t);
            }
        }
        return s;
    }

    private static int minutes(String mmss) {
        // Takes the digits before the first colon of an "mm:ss" result; minutes can run well past
        // 59 when the time is days away.
        return Integer.parseInt(mmss.substring(0, mmss.indexOf(':')));
    }

    /** An order of goods 1 (66cm 粉色) made through the stand-in's HTTP API: "0" pending, "1" paid, "2" shipped. */
    private String order(String status) throws Exception {
        // Creates an order for goods 1 in variant 101 with address 1. Paid and shipped orders also
        // go through payment, which must return code C10000.
        String id = api("createOrder", "cartIds", "null", "productIds", "1", "detailIds", "101", "nums", "1",
                "sendType", "0", "addressId", "1", "userName", USER, "demand", "").getJSONObject("data").getString("orderId");
        if (!"0".equals(status)) {
            assertEquals("C10000", api("payment", "payType", "0", "orderId", id, "userName", USER,
                    "passwd", "E1DB6F0379E148A24BE84916D1457BD0").getString("code"));
        }
        if ("2".equals(status)) {
            // Shipping is done on the server object directly rather than over HTTP.
            server.ship(id);
        }
        return id;
    }

    private static JSONObject api(String name, String... kv) throws Exception {
        // Turning on output makes the connection send a POST with a form-encoded body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example/app/order/" + name).openConnection();
        c.setDoOutput(true);
        StringBuilder b = new StringBuilder();
        // Arguments come in name and value pairs; only values are URL-encoded. An odd number of
        // arguments throws at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        OutputStream out = c.getOutputStream();
        out.write(b.toString().getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes the Scanner return the whole response body as one token, which is
        // then parsed as JSON.
        return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
