/*
 * Drives the shop app's address screens under Robolectric against the test server. Each test logs
 * in, may seed more addresses into the server's state, opens the confirm-order, select, manage or
 * editor screens and taps through them. It then checks both what the screens show and what the
 * server now stores. The helpers form one flow: confirm builds the order screen for a single 59.00
 * item, select and manage reach the address lists, and list and part read rows. pickRegion walks
 * the three area pickers and records each screen in areaScreens, so a test can later check that
 * they all closed.
 */
package cn.elvotro.qsmm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import cn.elvotro.qsmm.amodule.address.activity.AreaActivity;
import cn.elvotro.qsmm.amodule.address.activity.CityActivity;
import cn.elvotro.qsmm.amodule.address.activity.ProvinceActivity;
import cn.elvotro.qsmm.amodule.order.activity.ConfirmOrderActivity;
import cn.elvotro.qsmm.amodule.shop.activity.AddressEditorActivity;
import cn.elvotro.qsmm.amodule.shop.activity.AddressManageActivity;
import cn.elvotro.qsmm.amodule.shop.activity.SelectAddressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddressJobsTest extends AccountJobsBase {

    /**
     * Every province, city and district screen that pickRegion opened in the current test. JUnit
     * makes a new instance per test, so the list starts empty each time.
     */
    private final List<Activity> areaScreens = new ArrayList<>();

    /** n more addresses of USER in 浙江 (freight 10.00), ids 501.., not the default. */
    private void addAddresses(int n) {
        // Ids count on from 501, so n = 2 adds ids 501 and 502. isDefault '1' is the value these
        // tests treat as not the default: making an address the default turns it into "0".
        for (int i = 1; i <= n; i++) {
            // Appends straight to the server's address array. The text relies on fastjson
            // accepting single quotes and unquoted keys.
            server.state().getJSONArray("addresses").add(JSONObject.parseObject("{id:'" + (500 + i) + "',userName:'" + USER
                    + "',consignee:'收件人" + i + "',phone:'13900000001',places:'浙江省 杭州市 西湖区',addressDetail:'文三路" + i
                    + "号',isDefault:'1',freight:'10.00'}"));
        }
    }

    /** The confirm-order screen as 立即购买 opens it: one piece of goods 1, spec 101 at 59.00. */
    private ConfirmOrderActivity confirm() {
        HashMap<String, Object> sheet = new HashMap<>();
        // Keys and values alternate, so the array must have even length or kv[i + 1] runs past its
        // end. At 59.00 for the one item, every total asserted below is 59.00 plus the address's
        // freight, e.g. 59.00 + 8.0 = ￥67.00.
        String[] kv = {"thumbnail", "t", "productId", "1", "productColor", "粉色", "detailId", "101", "productSpec", "66cm",
                "specPrice", "59.00", "productName", "婴儿纯棉连体衣", "nums", "1"};
        for (int i = 0; i < kv.length; i += 2) {
            sheet.put(kv[i], kv[i + 1]);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", sheet);
        // The map travels inside a Bundle under "data", with "type" set to "product", as the
        // extras the screen is launched with.
        Intent intent = new Intent().putExtra("type", "product").putExtra("data", bundle);
        ConfirmOrderActivity c = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        // postId is null until selAddressFreight has answered: then the default address's id, or "" without one
        // (the row visibilities can't tell: the address row is gone and the "add" row shows from the start)
        waitFor(() -> {
            // The field is read by reflection. If it is renamed, getDeclaredField throws and
            // waitFor turns that into an AssertionError.
            java.lang.reflect.Field postId = ConfirmOrderActivity.class.getDeclaredField("postId");
            postId.setAccessible(true);
            return postId.get(c) != null;
        });
        return c;
    }

    /**
     * Joins consignee, address, freight and total with single spaces, giving strings such as "张三
     * 收货地址：广东省 深圳市 南山区科技园路1号 快递8.0元 ￥67.00".
     */
    private static String shown(ConfirmOrderActivity c) {
        return text(c, R.id.name) + " " + text(c, R.id.address) + " " + text(c, R.id.kuaidi) + " " + text(c, R.id.total);
    }

    private SelectAddressActivity select(ConfirmOrderActivity c) {
        // The address row opens the address chooser, and the screen it starts is returned.
        c.findViewById(R.id.post).performClick();
        return next(c, SelectAddressActivity.class);
    }

    private AddressManageActivity manage() {
        return Robolectric.buildActivity(AddressManageActivity.class).setup().get();
    }

    private ListView list(Activity a, int rows) {
        ListView lv = (ListView) a.findViewById(R.id.list_view);
        // Waits for exactly this row count, not at least this many, so a test can also wait for a
        // list to shrink after a delete or a reload.
        waitFor(() -> count(lv) == rows);
        return lv;
    }

    private static View part(ListView lv, int row, int id) {
        // Builds a fresh row view from the adapter with no view to reuse. Checks and clicks
        // therefore act on what the adapter binds for that position, even when that row is not
        // laid out on screen.
        return lv.getAdapter().getView(row, null, lv).findViewById(id);
    }

    /** Taps the editor's region row, then the named province, city and district; returns what each step listed. */
    private List<String> pickRegion(Activity editor, String... names) {
        // Opens the province screen; each later screen is started from the one before it.
        editor.findViewById(R.id.btn_area).performClick();
        Class<?>[] steps = {ProvinceActivity.class, CityActivity.class, AreaActivity.class};
        List<String> listed = new ArrayList<>();
        Activity from = editor;
        for (int k = 0; k < 3; k++) {
            from = next(from, steps[k].asSubclass(Activity.class));
            areaScreens.add(from);
            ListView lv = (ListView) from.findViewById(R.id.list_view);
            // Waits for the first rows so the scan below does not read an empty list while the
            // areas load.
            waitFor(() -> count(lv) > 0);
            String all = "";
            int pick = -1;
            for (int i = 0; i < count(lv); i++) {
                // Concatenates every row and keeps the index of the last row whose trimmed text
                // equals the wanted name; pick stays -1 if none does. names needs at least three
                // entries.
                all += row(lv, i);
                pick = row(lv, i).trim().equals(names[k]) ? i : pick;
            }
            // Each row ends in a newline, so "北京市\n上海市\n广东省\n浙江省\n" becomes "北京市 上海市 广东省 浙江省".
            listed.add(all.trim().replace('\n', ' '));
            tapRow(lv, pick);
        }
        // Lets the picked area travel back through the screens to the editor before the caller
        // reads it.
        settle();
        return listed;
    }

    private void save(Activity editor) {
        // The toolbar's right button is the editor's save action. Callers see the outcome as a
        // toast or as the editor finishing.
        editor.findViewById(R.id.base_toolbar_right).performClick();
    }

    private static void confirmDialog() {
        // Presses OK on the most recently shown dialog, so a dialog must already be open.
        ShadowDialog.getLatestDialog().findViewById(R.id.zdlg_ok).performClick();
    }

    @Test
    public void manageListsAddressesAndPullUpAddsTheNextPage() {
        login(USER);
        addAddresses(11);
        SelectAddressActivity select = select(confirm());
        // On the chooser, the toolbar's right button opens address management.
        select.findViewById(R.id.base_toolbar_right).performClick();
        AddressManageActivity manage = next(select, AddressManageActivity.class);
        ListView lv = list(manage, 10);
        // The seeded default address comes first, with its checkbox ticked. Together with the 11
        // added addresses there are 12, of which the first page shows 10.
        assertEquals("张三\n13800000000\n广东省 深圳市 南山区科技园路1号\n默认地址\n编辑\n删除\n", row(lv, 0));
        assertTrue(((CheckBox) part(lv, 0, R.id.cb_default)).isChecked());
        PullToRefreshScrollView ptr = (PullToRefreshScrollView) manage.findViewById(R.id.pullToRefreshScrollView);
        // Pulling up loads the next page: 10 + 2 = 12 rows.
        pull(ptr, true);
        list(manage, 12);
        assertTrue(row(lv, 0).startsWith("张三") && row(lv, 11).startsWith("收件人11"));
        // Pulling down reloads from the first page, back to 10 rows.
        pull(ptr, false);
        list(manage, 10);
    }

    @Test
    public void aFailedReloadEmptiesTheRowsAndAClosedScreenStopsListening() {
        login(USER);
        ActivityController<AddressManageActivity> c = Robolectric.buildActivity(AddressManageActivity.class).setup();
        ListView lv = list(c.get(), 1);
        // Measures and lays out the list at 720 px wide so it creates child views. The child count
        // then reflects rows actually drawn, not only the adapter's count.
        Runnable lay = () -> {
            lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            lv.layout(0, 0, 720, lv.getMeasuredHeight());
        };
        lay.run();
        assertEquals(1, lv.getChildCount());
        server.user(USER).put("userName", "gone");                  // the list now answers U10010
        // The refresh broadcast makes the open manage screen reload. The failing reload must leave
        // no rows, which is checked after a fresh layout.
        LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("Address_Refresh"));
        waitForToast("登录过期，请重新登录");
        lay.run();
        assertEquals(0, lv.getChildCount());
        // Restores the account so that a reload after this point would show the one row again. The
        // final count of 0 therefore shows that the destroyed screen no longer handles the
        // broadcast.
        server.user("gone").put("userName", USER);
        c.pause().stop().destroy();
        LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("Address_Refresh"));
        settle();
        assertEquals(0, count(lv));
    }

    @Test
    public void addAddressSavesItAndListsAndConfirmRefresh() {
        login(USER);
        ConfirmOrderActivity confirm = confirm();
        SelectAddressActivity select = select(confirm);
        AddressManageActivity manage = manage();
        // Waits for the seeded address, so the new address becomes the second row.
        list(manage, 1);
        manage.findViewById(R.id.btn_add).performClick();
        AddressEditorActivity editor = next(manage, AddressEditorActivity.class);
        assertTrue(screen(editor).contains("新增地址"));
        type(editor, R.id.adresser, "李四");
        type(editor, R.id.phone, "13912345678");
        pickRegion(editor, "浙江省", "杭州市", "西湖区");
        type(editor, R.id.address, "文三路9号");
        ((TextView) editor.findViewById(R.id.address)).onEditorAction(EditorInfo.IME_ACTION_DONE); // no key event
        ((CheckBox) editor.findViewById(R.id.cb_default)).setChecked(true);
        save(editor);
        waitFor(editor::isFinishing);
        // Index 1 is the address just added after the seeded one; isDefault "0" is what the ticked
        // default checkbox saves.
        JSONObject a = server.addresses(USER).getJSONObject(1);
        assertEquals("李四 13912345678 浙江省 杭州市 西湖区 文三路9号 330000 330100 330106 0", String.join(" ", a.getString("consignee"),
                a.getString("phone"), a.getString("places"), a.getString("addressDetail"), a.getString("provinceId"),
                a.getString("cityId"), a.getString("areaId"), a.getString("isDefault")));
        // Both open lists and the confirm screen refresh without further taps. The new default is
        // in 浙江 with freight 10.0, making the total 59.00 + 10.0 = ￥69.00.
        list(manage, 2);
        list(select, 2);
        waitFor(() -> "李四".equals(text(confirm, R.id.name)));
        assertEquals("李四 收货地址：浙江省 杭州市 西湖区文三路9号 快递10.0元 ￥69.00", shown(confirm));
    }

    @Test
    public void editorChecksEachFieldInTurn() {
        // This account has no addresses, so the confirm screen offers the add row (nopost) instead
        // of an address.
        login("13900000001");
        ConfirmOrderActivity confirm = confirm();
        confirm.findViewById(R.id.nopost).performClick();
        AddressEditorActivity editor = next(confirm, AddressEditorActivity.class);
        // Each save fails on the first empty or bad field, and input from earlier steps stays.
        // Step by step, the check therefore moves on: no name, no phone, a ten-digit phone, no
        // region, no street.
        String[][] steps = {{"", "收件人姓名不能为空"}, {"王五", "手机号不能为空"}, {"1391234567", "手机号格式不正确"},
                {"13912345678", "所在地区不能为空"}, {"region", "详细地址不能为空"}};
        for (String[] s : steps) {
            // Entries starting with "1" are phone numbers and "region" runs the pickers. The empty
            // first entry types nothing, and any other text is the name.
            if (s[0].startsWith("1")) {
                type(editor, R.id.phone, s[0]);
            } else if (s[0].equals("region")) {
                pickRegion(editor, "北京市", "北京市", "朝阳区");
            } else if (!s[0].isEmpty()) {
                type(editor, R.id.adresser, s[0]);
            }
            save(editor);
            assertEquals(s[1], ShadowToast.getTextOfLatestToast());
        }
        // After every failing save the editor is still open and the server holds nothing for the
        // account.
        assertFalse(editor.isFinishing());
        assertEquals(0, server.addresses("13900000001").size());
    }

    @Test
    public void editAddressSavesIt() {
        login(USER);
        AddressManageActivity manage = manage();
        ListView lv = list(manage, 1);
        part(lv, 0, R.id.btn_edit).performClick();
        AddressEditorActivity editor = next(manage, AddressEditorActivity.class);
        // The editor opens filled with the row's name and region.
        assertEquals("张三 广东省 深圳市 南山区", text(editor, R.id.adresser) + " " + text(editor, R.id.city));
        type(editor, R.id.adresser, "张三丰");
        type(editor, R.id.address, "科技园路2号");
        pickRegion(editor, "北京市", "北京市", "朝阳区");
        save(editor);
        waitFor(editor::isFinishing);
        JSONObject a = server.addresses(USER).getJSONObject(0);
        assertEquals("张三丰科技园路2号 110000 110100 110105", a.getString("consignee") + a.getString("addressDetail") + " "
                + a.getString("provinceId") + " " + a.getString("cityId") + " " + a.getString("areaId"));
        // The manage list refreshes by itself after the editor closes.
        waitFor(() -> row(lv, 0).startsWith("张三丰\n13800000000\n北京市 北京市 朝阳区科技园路2号"));
        // A freshly built confirm screen picks up the edited default; the 北京 freight of 12.0 gives
        // 59.00 + 12.0 = ￥71.00.
        assertEquals("张三丰 收货地址：北京市 北京市 朝阳区科技园路2号 快递12.0元 ￥71.00", shown(confirm()));
    }

    @Test
    public void deleteFromRowAndFromEditorButNotTheDefault() {
        login(USER);
        addAddresses(2);
        AddressManageActivity manage = manage();
        // The rows are the seeded address with id "1", plus 501 and 502.
        ListView lv = list(manage, 3);
        // Deleting the default row only opens a refusal dialog; nothing is confirmed here and the
        // row stays.
        part(lv, 0, R.id.btn_delete).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("默认地址不可删除"));
        // Row 1 is id 501. After confirming, the server keeps 502 at index 1.
        part(lv, 1, R.id.btn_delete).performClick();
        confirmDialog();
        list(manage, 2);
        assertEquals("502", server.addresses(USER).getJSONObject(1).getString("id"));
        // Row 1 is now 502. Deleting it from the editor closes the editor and leaves only the
        // seeded "1".
        part(lv, 1, R.id.btn_edit).performClick();
        AddressEditorActivity editor = next(manage, AddressEditorActivity.class);
        editor.findViewById(R.id.btn_delete).performClick();
        confirmDialog();
        waitFor(editor::isFinishing);
        list(manage, 1);
        assertEquals("1", server.addresses(USER).getJSONObject(0).getString("id"));
    }

    @Test
    public void setAnotherDefaultChangesItAtTheServerAndForTheNextOrder() {
        login(USER);
        addAddresses(1);
        AddressManageActivity manage = manage();
        ListView lv = list(manage, 2);
        // Ticking row 1 (id 501) sends the change; the server marks it "0" and the old default
        // "1".
        part(lv, 1, R.id.cb_default).performClick();
        waitFor(() -> "0".equals(server.addresses(USER).getJSONObject(1).getString("isDefault")));
        assertEquals("1", server.addresses(USER).getJSONObject(0).getString("isDefault"));
        // The row view is rebuilt from the adapter, so this reflects the adapter's data after the
        // change.
        assertFalse(((CheckBox) part(lv, 0, R.id.cb_default)).isChecked());
        // A new confirm screen now defaults to 收件人1: 59.00 + 10.0 = ￥69.00.
        assertEquals("收件人1 收货地址：浙江省 杭州市 西湖区文三路1号 快递10.0元 ￥69.00", shown(confirm()));
    }

    @Test
    public void provinceCityDistrictListTheAreasAndFillTheEditor() {
        login(USER);
        AddressManageActivity manage = manage();
        manage.findViewById(R.id.btn_add).performClick();
        AddressEditorActivity editor = next(manage, AddressEditorActivity.class);
        List<String> listed = pickRegion(editor, "广东省", "广州市", "天河区");
        // Each entry lists the rows one picker showed: four provinces, then the cities of 广东省,
        // then the districts of 广州市.
        assertEquals("[北京市 上海市 广东省 浙江省, 广州市 深圳市, 荔湾区 天河区]", listed.toString());
        assertEquals("广东省 广州市 天河区", text(editor, R.id.city));
        // Each picker screen closes after its choice, while the editor stays open.
        for (Activity a : areaScreens) {
            assertTrue(a.isFinishing());
        }
        assertFalse(editor.isFinishing());
    }

    @Test
    public void pickAnAddressForTheOrder() {
        login(USER);
        addAddresses(1);
        ConfirmOrderActivity confirm = confirm();
        // The seeded default has freight 8.0: 59.00 + 8.0 = ￥67.00.
        assertEquals("张三 收货地址：广东省 深圳市 南山区科技园路1号 快递8.0元 ￥67.00", shown(confirm));
        SelectAddressActivity select = select(confirm);
        // Row 1 is the added address, and tapping it closes the chooser at once.
        tapRow(list(select, 2), 1);
        assertTrue(select.isFinishing());
        // Once handBack has brought the chooser's result to the confirm screen, that screen shows
        // the picked address with its freight of 10.0.
        handBack(confirm, select);
        assertEquals("收件人1 收货地址：浙江省 杭州市 西湖区文三路1号 快递10.0元 ￥69.00", shown(confirm));
    }
}
