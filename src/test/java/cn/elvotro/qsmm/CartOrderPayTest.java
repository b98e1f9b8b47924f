/*
 * Runs the cart, order confirmation and payment screens under Robolectric against `server`,
 * checking both what the screens show and what the server ends up storing. Each test seeds data
 * with `stand`, which calls server endpoints directly over HTTP, then builds activities and
 * follows the app's navigation with `next`. `next` drains the application's queue of started
 * activities until an intent for the wanted class turns up. Results of screens started for a
 * result are passed back by hand with `receiveResult`. `row` forces a measure and layout so list
 * rows exist before they are read or tapped.
 */
package cn.elvotro.qsmm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elvotro.qsmm.amodule.address.activity.AreaActivity;
import cn.elvotro.qsmm.amodule.address.activity.CityActivity;
import cn.elvotro.qsmm.amodule.address.activity.ProvinceActivity;
import cn.elvotro.qsmm.amodule.login.LoginActivity;
import cn.elvotro.qsmm.amodule.main.activity.MainActivity;
import cn.elvotro.qsmm.amodule.main.fragment.ShopCartFragment;
import cn.elvotro.qsmm.amodule.main.fragment.ShopFragment;
import cn.elvotro.qsmm.amodule.order.activity.ChargeTypeActivity;
import cn.elvotro.qsmm.amodule.order.activity.ConfirmOrderActivity;
import cn.elvotro.qsmm.amodule.order.activity.MyOderActivity;
import cn.elvotro.qsmm.amodule.order.activity.PasswordActivity;
import cn.elvotro.qsmm.amodule.shop.activity.AddressEditorActivity;
import cn.elvotro.qsmm.amodule.shop.activity.SelectAddressActivity;
import cn.elvotro.qsmm.amodule.shop.activity.ShopCartActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21–26: the cart (activity and tab), ticking and totals, delete, check out, confirm the order, pay. */
public class CartOrderPayTest extends AppTestBase {

    /**
     * User name most tests log in as and seed carts for; the no-address test uses its own user so
     * this one's address list stays untouched.
     */
    private static final String USER = "13800000000";

    /**
     * Seeds the cart while logged out and opens the cart through the shop tab's cart icon, so the
     * first load is refused.
     */
    @Test
    public void viewCartFromShopIcon_logsInFirstThenReloads() throws Exception {
        stand("addShoppingCart", "productId=1&detailId=101&nums=2&userName=" + USER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment(main, ShopFragment.class).getView().findViewById(R.id.shopcart).performClick();
        ShopCartActivity cart = open(ShopCartActivity.class);
        // logged out: the cart answers U10010 and the app asks for a login that reports back to the cart
        Intent toLogin = next(LoginActivity.class);
        assertEquals("ShopCart_Refresh", toLogin.getStringExtra("action"));
        // Login is built from the very intent the cart started, so its action extra is what tells
        // the already open cart to reload.
        login(Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get(), USER);
        ListView lv = (ListView) cart.findViewById(R.id.list_view);
        // The cart activity was created before login, so reaching one row proves that the reload
        // happened.
        waitRows(lv, 1);
        String row = texts(row(lv, 0));
        // Name, spec and colour, unit price and quantity are all checked against one joined
        // string, which becomes the failure message.
        assertTrue(row, row.contains("婴儿纯棉连体衣") && row.contains("66cm,粉色") && row.contains("￥59") && row.contains("×2"));
    }

    /**
     * Selecting the tab next to the cart makes the pager build the cart page off screen, so its
     * view exists while its visible hint is still false.
     */
    @Test
    public void viewCartTab_createdOffScreenByThePager() throws Exception {
        login(USER);
        stand("addShoppingCart", "productId=3&detailId=301&nums=1&userName=" + USER);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, "视频");
        final ShopCartFragment cart = fragment(main, ShopCartFragment.class);
        // Page creation is posted, so the view is polled for rather than read at once.
        waitFor(() -> cart.getView() != null);
        assertFalse(cart.getUserVisibleHint());
        // Only showing the tab loads the rows; the broadcast below then starts a second load.
        tab(main, "购物车");
        ListView lv = (ListView) cart.getView().findViewById(R.id.list_view);
        waitRows(lv, 1);
        assertTrue(texts(row(lv, 0)).contains("宝宝硅胶餐具套装"));
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("ShopCart_Refresh"));
        // The height differs from the 2400 used by `row`, so the bounds really change while the
        // reload is pending.
        lv.layout(0, 0, 720, 2401);                                 // a layout before the reload answers
        // After the reload answers, the list must still hold exactly the one seeded row.
        waitRows(lv, 1);
    }

    @Test
    public void tickRowsAndSelectAll_updateTheTotal() throws Exception {
        ShopCartActivity cart = loggedInCart();
        ListView lv = (ListView) cart.findViewById(R.id.list_view);
        TextView total = (TextView) cart.findViewById(R.id.total_price);
        // Row 1 is the second seeded item, 19.90 × 3.
        row(lv, 1).findViewById(R.id.checkbox).performClick();
        assertEquals("59.7", total.getText().toString());       // 19.90 × 3
        lv.getAdapter().getView(0, row(lv, 1), lv);                // row 1's view, recycled for row 0, keeps row 1 ticked
        assertEquals("59.7", total.getText().toString());
        selectAll(cart).performClick();                            // 全选
        // The returned row is unused; the call only lays the list out again so rows rebind after
        // 全选.
        row(lv, 0);
        assertEquals("177.7", total.getText().toString());      // + 59.00 × 2
        // A second 全选 clears every tick; the total prints unpadded, so zero shows as 0.0 and 59.70
        // as 59.7.
        selectAll(cart).performClick();
        row(lv, 0);
        assertEquals("0.0", total.getText().toString());
    }

    @Test
    public void deleteTickedRowsFromTheTab_afterConfirming() throws Exception {
        login(USER);
        stand("addShoppingCart", "productId=1&detailId=101&nums=2&userName=" + USER);
        stand("addShoppingCart", "productId=17&detailId=1701&nums=3&userName=" + USER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, "购物车");
        ShopCartFragment cart = fragment(main, ShopCartFragment.class);
        waitFor(() -> cart.getView() != null);
        View v = cart.getView();
        ListView lv = (ListView) v.findViewById(R.id.list_view);
        waitRows(lv, 2);
        // Edit mode turns the checkout button into a delete button, checked by its text below.
        v.findViewById(R.id.btn_right).performClick();                // 编辑
        TextView ok = (TextView) v.findViewById(R.id.balance);
        assertEquals("删除", ok.getText().toString());
        // With nothing ticked, delete only shows a toast.
        ok.performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        row(lv, 1).findViewById(R.id.checkbox).performClick();
        ok.performClick();
        // The delete runs only after OK in the confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.zdlg_ok).performClick();
        // The server delete and the list reload are both asynchronous, so both are awaited
        // together.
        waitFor(() -> server.cart(USER).size() == 1 && lv.getAdapter().getCount() == 1);
        assertEquals("101", server.cart(USER).getJSONObject(0).getString("detailId"));
        assertTrue(texts(row(lv, 0)).contains("婴儿纯棉连体衣"));
    }

    @Test
    public void checkOutTickedRows_opensConfirmOrder() throws Exception {
        ShopCartActivity cart = loggedInCart();
        // Checkout with no ticked row only shows a toast and starts nothing.
        cart.findViewById(R.id.balance).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        row((ListView) cart.findViewById(R.id.list_view), 1).findViewById(R.id.checkbox).performClick();
        cart.findViewById(R.id.balance).performClick();
        // The confirm screen gets type "shopcart" and a bundle whose "list" holds one map per
        // ticked row.
        Intent in = next(ConfirmOrderActivity.class);
        assertEquals("shopcart", in.getStringExtra("type"));
        List<?> rows = (List<?>) in.getBundleExtra("data").getSerializable("list");
        assertEquals(1, rows.size());
        // Only the ticked row 1 (detail 1701) is handed on.
        assertEquals("1701", ((Map<?, ?>) rows.get(0)).get("detailId"));
    }

    @Test
    public void confirmOrderFromCart_changeAddressSelfPickupMessage_submit() throws Exception {
        // A second address, so the picker below has two rows to choose from.
        stand("addAddress", "userName=" + USER + "&consignee=Li&phone=13911112222&places=BJ&addressDetail=No.2&provinceId=110000&isDefault=1");
        ShopCartActivity cart = loggedInCart();
        selectAll(cart).performClick();                            // 全选
        cart.findViewById(R.id.balance).performClick();
        final ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class);
        final TextView total = (TextView) confirm.findViewById(R.id.total);
        // Waits until the default address has loaded into the name field.
        waitFor(() -> "张三".equals(text(confirm, R.id.name)));
        assertEquals("快递8.0元", text(confirm, R.id.kuaidi));
        assertEquals("￥185.70", total.getText().toString());     // 118 + 59.70 + 8

        // Waits for two address rows, then picks the second, the one added above; the freight is
        // recomputed for it.
        pickAddress(confirm, 2, 1);                                 // change the address
        assertEquals("Li", text(confirm, R.id.name));
        assertEquals("快递12.0元", text(confirm, R.id.kuaidi));

        confirm.findViewById(R.id.layout_kuaidi).performClick();    // 上门自提 drops the freight
        // The delivery choice is a popup, reached through the application shadow's latest popup
        // window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ziti).performClick();
        assertEquals("上门自提", text(confirm, R.id.kuaidi));
        // Freight dropped: 118 + 59.70 = 177.70.
        assertEquals("￥177.70", total.getText().toString());
        ((EditText) confirm.findViewById(R.id.buyer_message)).setText("请尽快发货");

        // Submitting creates the order on the server and starts the charge screen with its id.
        confirm.findViewById(R.id.btn_ok).performClick();
        String orderId = next(ChargeTypeActivity.class).getStringExtra("orderId");
        JSONObject order = server.order(orderId);
        assertEquals("Li", order.getString("consignee"));
        // sendType 1 is the self-pickup choice; the direct order at the end uses 0 with an
        // address.
        assertEquals("1", order.getString("sendType"));
        assertEquals("0.00", order.getString("freight"));
        assertEquals("177.70", order.getString("orderTotal"));
        assertEquals("请尽快发货", order.getString("demand"));
        // Ordered items are removed from the server cart.
        assertEquals(0, server.cart(USER).size());
        ListView cartRows = (ListView) cart.findViewById(R.id.list_view);
        waitFor(() -> cartRows.getAdapter().getCount() == 0);    // ShopCart_Refresh reloads the open cart

        // A second submit on the same screen only toasts; the server still holds a single order.
        confirm.findViewById(R.id.btn_ok).performClick();
        assertEquals("不能重复提交订单", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.orders(USER).size());
    }

    @Test
    public void confirmOrder_selfPickupStaysOnRefreshAndAddressPick() throws Exception {
        login(USER);
        // Buy-now for detail 101, quantity 1, at 59.00.
        final ConfirmOrderActivity confirm = buyNow("1", "101", 1);
        waitFor(() -> "张三".equals(text(confirm, R.id.name)));
        confirm.findViewById(R.id.layout_kuaidi).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ziti).performClick();
        ((TextView) confirm.findViewById(R.id.name)).setText("");
        // `sendBroadcast` delivers later, unlike the sync send used elsewhere, so the result is
        // polled.
        LocalBroadcastManager.getInstance(confirm).sendBroadcast(new Intent("Confirm_Order_Refresh"));
        waitFor(() -> "张三".equals(text(confirm, R.id.name)));
        // Both values sit in one assertion so a failure shows the two together.
        assertEquals("上门自提 ￥59.00", text(confirm, R.id.kuaidi) + " " + text(confirm, R.id.total));

        // The only address is picked again; self pickup and the 59.00 total must survive it.
        pickAddress(confirm, 1, 0);
        assertEquals("上门自提 ￥59.00", text(confirm, R.id.kuaidi) + " " + text(confirm, R.id.total));
    }

    @Test
    public void payByBalance_withThePayPassword() throws Exception {
        login(USER);
        ConfirmOrderActivity confirm = buyNow("1", "101", 1);
        waitFor(() -> "张三".equals(text(confirm, R.id.name)));
        // With the default address loaded, submit creates an order and starts the charge screen.
        confirm.findViewById(R.id.btn_ok).performClick();
        Intent toPay = next(ChargeTypeActivity.class);
        String orderId = toPay.getStringExtra("orderId");
        ChargeTypeActivity charge = Robolectric.buildActivity(ChargeTypeActivity.class, toPay).setup().get();
        charge.findViewById(R.id.btn_ok).performClick();             // 余额 is the default
        // Charging by balance first asks for the pay password in a screen started for a result.
        Intent ask = next(PasswordActivity.class);
        PasswordActivity pw = Robolectric.buildActivity(PasswordActivity.class, ask).setup().get();
        ((EditText) pw.findViewById(R.id.password)).setText("123456");
        pw.findViewById(R.id.btn_ok).performClick();
        // Robolectric does not route results, so the password screen's result is handed to the
        // charge screen by hand.
        shadowOf(charge).receiveResult(ask, shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());
        waitForToast("支付成功");
        assertNotNull(next(MyOderActivity.class));
        // Status "1" is the paid state here; the direct order test below expects "0" when unpaid.
        assertEquals("1", server.order(orderId).getString("orderStatus"));
        assertEquals("433.00", server.balance(USER));               // 500 − (59 + 8)
    }


    /**
     * With no login, the cart tab's load is refused; the app shows the expiry toast and opens
     * login.
     */
    @Test
    public void cartTabLoggedOut_asksToLogInAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, "购物车");
        waitForToast("登录过期，请重新登录");
        assertNotNull(next(LoginActivity.class));
    }

    @Test
    public void confirmOrder_noAddressThenAddedOne_thenStockShort() throws Exception {
        String user = "13900000001";
        // A fresh user with no saved address.
        login(user);
        final ConfirmOrderActivity confirm = buyNow("5", "501", 3);   // stock 2
        // Submitting without an address is stopped on the client.
        confirm.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        // The no-address view opens the address editor in add mode.
        confirm.findViewById(R.id.nopost).performClick();
        Intent add = next(AddressEditorActivity.class);
        assertEquals("新增地址", add.getStringExtra("title"));
        AddressEditorActivity editor = Robolectric.buildActivity(AddressEditorActivity.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.adresser)).setText("李四");
        ((EditText) editor.findViewById(R.id.phone)).setText(user);
        ((EditText) editor.findViewById(R.id.address)).setText("人民路2号");
        // The area button starts the province, city and area screens in turn; each `pickFirst`
        // opens the next one.
        editor.findViewById(R.id.btn_area).performClick();
        pickFirst(ProvinceActivity.class, 1);                         // 上海市
        pickFirst(CityActivity.class, 0);
        pickFirst(AreaActivity.class, 0);
        // Saving the address updates the open confirm screen, which then shows the new name and
        // freight.
        editor.findViewById(R.id.base_toolbar_right).performClick();
        waitFor(() -> "李四".equals(text(confirm, R.id.name)));
        assertEquals("快递10.0元", text(confirm, R.id.kuaidi));

        // Three items against a stock of two: the server refuses and stores no order.
        confirm.findViewById(R.id.btn_ok).performClick();
        waitForToast("库存不足");
        assertEquals(0, server.orders(user).size());
    }

    @Test
    public void pay_noOrderId_wrongPassword_andPingppAnswersUnpaid() throws Exception {
        // A charge screen with no order id refuses to pay.
        ChargeTypeActivity none = Robolectric.buildActivity(ChargeTypeActivity.class, new Intent()).setup().get();
        none.findViewById(R.id.btn_ok).performClick();
        assertEquals("订单数据异常", ShadowToast.getTextOfLatestToast());

        login(USER);
        // The order is created directly on the server, skipping the confirm screen.
        String orderId = JSON.parseObject(stand("createOrder", "productIds=1&detailIds=101&nums=1&sendType=0&addressId=1&userName=" + USER))
                .getJSONObject("data").getString("orderId");
        ChargeTypeActivity charge = Robolectric.buildActivity(ChargeTypeActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        charge.findViewById(R.id.btn_ok).performClick();
        Intent ask = next(PasswordActivity.class);
        // The password screen is never built; a wrong password is handed back as its result.
        shadowOf(charge).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("password", "654321"));
        waitForToast("支付密码错误");

        // Switching to WeChat sends the payment through Ping++'s PaymentActivity with a charge
        // whose channel is wx.
        charge.findViewById(R.id.cb_weixin).performClick();
        charge.findViewById(R.id.btn_ok).performClick();
        Intent pay = next(PaymentActivity.class);
        assertTrue(pay.getStringExtra("charge").contains("\"channel\":\"wx\""));
        // Only `create()` is run; the result it sets at that point is passed back to the charge
        // screen.
        PaymentActivity ping = Robolectric.buildActivity(PaymentActivity.class, pay).create().get();
        shadowOf(charge).receiveResult(pay, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
        assertEquals("支付渠道不可用", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt changes the order status or the 500.00 balance.
        assertEquals("0", server.order(orderId).getString("orderStatus"));
        assertEquals("500.00", server.balance(USER));
    }


    /** Logged in, two rows in the cart (59.00 × 2, 19.90 × 3), the cart screen opened as the shop's icon opens it. */
    private ShopCartActivity loggedInCart() throws Exception {
        login(USER);
        stand("addShoppingCart", "productId=1&detailId=101&nums=2&userName=" + USER);
        stand("addShoppingCart", "productId=17&detailId=1701&nums=3&userName=" + USER);
        // Opened with an empty intent, so no extra steers its first load.
        ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class, new Intent()).setup().get();
        // Waiting for both rows makes sure the load is done before tests tick rows.
        waitRows((ListView) cart.findViewById(R.id.list_view), 2);
        return cart;
    }

    /** ConfirmOrderActivity with the intent the goods page's 立即购买 sends (BasicDetailsFragment). */
    private ConfirmOrderActivity buyNow(String productId, String detailId, int nums) {
        // Product data is read from the server state, so the intent matches what the goods page
        // would send.
        JSONObject g = server.product(productId);
        // The detail whose id matches; `get()` throws if the product has no such detail.
        JSONObject d = (JSONObject) g.getJSONArray("details").stream()
                .filter(o -> detailId.equals(((JSONObject) o).getString("id"))).findFirst().get();
        HashMap<String, Object> map = new HashMap<>();
        map.put("thumbnail", g.getString("thumbnail"));
        map.put("productId", productId);
        map.put("productColor", d.getString("productColor"));
        map.put("detailId", detailId);
        map.put("productSpec", d.getString("productSpec"));
        map.put("specPrice", d.getString("specPrice"));
        map.put("productName", g.getString("productName"));
        // Quantity goes in as an Integer; every other value is a String.
        map.put("nums", nums);
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", map);
        // Type "product" marks a single buy-now item, as opposed to "shopcart" and its list.
        Intent intent = new Intent().putExtra("type", "product").putExtra("data", bundle);
        return Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
    }

    /** Changes the confirm screen's address: opens the address list, waits for its rows and hands row pos back. */
    private void pickAddress(ConfirmOrderActivity confirm, int rows, int pos) {
        confirm.findViewById(R.id.post).performClick();
        Intent pick = next(SelectAddressActivity.class);
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup().get();
        ListView addresses = (ListView) select.findViewById(R.id.list_view);
        // The address list loads asynchronously; `rows` is the count it must reach first.
        waitRows(addresses, rows);
        addresses.performItemClick(row(addresses, pos), pos, pos);
        // The picker's result is handed to the confirm screen by hand.
        shadowOf(confirm).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** Opens the next started area screen, waits for its list and taps a row. */
    private void pickFirst(Class<? extends Activity> cls, int pos) {
        Activity a = Robolectric.buildActivity(cls, next(cls)).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.list_view);
        // The list loads asynchronously; it must have more than `pos` rows before row `pos` can be
        // tapped.
        waitFor(() -> lv.getAdapter().getCount() > pos);
        lv.performItemClick(row(lv, pos), pos, pos);
        // Running the main looper lets the tap start the next screen before the following
        // `pickFirst` looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Set-up straight at the stand-in (not through the app). */
    private String stand(String name, String query) throws Exception {
        // The query is appended as given, without encoding, so callers pass plain ASCII values.
        URL url = new URL("http://127.0.0.1:" + server.port() + "/app/" + name + "?" + query);
        // NO_PROXY sends the request straight to loopback whatever proxy the JVM is set up with.
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The `\A` delimiter makes the whole body one token; an empty body would make `next()`
            // throw.
            String body = s.useDelimiter("\\A").next();
            // Seeding must succeed: C10000 has to appear in the reply, and the body is the failure
            // message.
            assertTrue(body, body.contains("C10000"));
            return body;
        }
    }

    /** Waits for the next started activity of this class (others started before it are skipped) and gives its intent. */
    private Intent next(final Class<?> cls) {
        // Started intents are queued on the application shadow whichever activity started them.
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] found = new Intent[1];
        // Each poll pops the queued intents; ones for other classes are dropped and can't be found
        // later.
        waitFor(() -> {
            Intent i;
            while (found[0] == null && (i = app.getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            // An empty queue ends this pass; `waitFor` polls again until a match is queued.
            return found[0] != null;
        });
        return found[0];
    }

    private <T extends Activity> T open(Class<T> cls) {
        // Builds the screen from the intent the app actually started, so its extras are used.
        return Robolectric.buildActivity(cls, next(cls)).setup().get();
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        // Returns the first added fragment of the class, or fails the test if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not added");
    }

    private void tab(MainActivity main, String title) {
        // Taps the indicator view whose text is the title, then runs the main looper so the pager
        // switch completes.
        findText(main.findViewById(R.id.indicator_container), title).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void waitRows(final ListView lv, final int n) {
        waitFor(() -> lv.getAdapter().getCount() == n);
    }

    /** Lays the list out so that its row views exist, and returns the row at pos. */
    private static View row(ListView lv, int pos) {
        // A fixed 720×2400 size, so rows are created without a window.
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 2400);
        // Child indexes count from the first visible row; a row that isn't laid out gives null.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    /** The 全选 box under the list (the rows have boxes with the same id). */
    private static View selectAll(Activity a) {
        // Searching from the pay bar's parent reaches the bottom box, not a row's box with the
        // same id.
        return ((View) a.findViewById(R.id.layout_pay).getParent()).findViewById(R.id.checkbox);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
