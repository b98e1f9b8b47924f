/*
 * Tests the wallet screens opened from the personal center: the balance, recharge through the
 * payment library, withdrawal to a chosen account, account list editing and the list of balance
 * movements. Tests log a user in, open BalanceActivity through balance(), follow started intents
 * with next(...) and return results with handBack. Each result is checked both in the views and in
 * the server's balance, movements and alipays records. The helpers wait on values that only the
 * replies set, because requests finish asynchronously.
 */
package cn.elvotro.qsmm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pingplusplus.android.PaymentActivity;

import cn.elvotro.qsmm.amodule.login.LoginActivity;
import cn.elvotro.qsmm.amodule.main.activity.MainActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.AddZhifubaoActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.BalanceActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.BalanceListActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.CashActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.ChargeActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.ZhifubaoActivity;
import cn.elvotro.qsmm.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletJobsTest extends AccountJobsBase {

    /** The balance screen (我 → 余额) of a logged-in user, once it shows the stand-in's balance. */
    private BalanceActivity balance(String user) {
        // Logging in first means the balance request carries a valid token.
        login(user);
        final BalanceActivity b = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        final String shown = server.balance(user);
        // the layout's "0.00" already equals a zero balance: balanceStr (handed on to the cash screen) is set by the reply only
        waitFor(() -> {
            // The wait ends only when both the view and the private balanceStr field hold the
            // server's balance string.
            java.lang.reflect.Field loaded = BalanceActivity.class.getDeclaredField("balanceStr");
            loaded.setAccessible(true);
            return shown.equals(text(b, R.id.balance)) && shown.equals(loaded.get(b));
        });
        return b;
    }

    private CashActivity cash(BalanceActivity b) {
        b.findViewById(R.id.layout_cash).performClick();
        final CashActivity c = next(b, CashActivity.class);
        // the default account shows once selDefaultAlipay has answered; without one the "add" row stays
        boolean hasDefault = false;
        // Among the user's accounts, isDefault "0" marks the default one; if any account has it,
        // the account row is awaited.
        for (Object a : server.alipays(SPUtil.getString("userName", ""))) {
            hasDefault |= "0".equals(((JSONObject) a).getString("isDefault"));
        }
        // A user with no default account, such as 13900000001 below, gets the "add" row
        // layout_zhifubao_no.
        final int shown = hasDefault ? R.id.layout_zhifubao : R.id.layout_zhifubao_no;
        waitFor(() -> c.findViewById(shown).getVisibility() == View.VISIBLE);
        return c;
    }

    private ListView accounts(ZhifubaoActivity z, int rows) {
        final ListView lv = (ListView) z.findViewById(R.id.swipeMenuListView);
        // Waiting for the exact row count means later checks see the reloaded list.
        waitFor(() -> count(lv) == rows);
        return lv;
    }

    private String withdrawals() {
        StringBuilder sb = new StringBuilder();
        for (Object m : server.movements(USER)) {
            // operationType "2" marks a withdrawal; the amounts are joined with spaces, for
            // example "-120.00".
            if ("2".equals(((JSONObject) m).getString("operationType"))) {
                sb.append(((JSONObject) m).getString("thisAmount")).append(' ');
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void balanceFromTheStandInAfterTheExpiredLoginIsRenewed() {
        login(USER);
        // Changing the server's token makes the stored one stale, so the balance request is
        // rejected and LoginActivity is started with action "Balance_Refresh" while 0.00 stays on
        // screen.
        server.user(USER).put("token", "renewed-on-another-device");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(main.getWindow().getDecorView(), "我的").performClick();
        settle();
        main.findViewById(R.id.layout_balance).performClick();
        final BalanceActivity b = next(main, BalanceActivity.class);
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        Intent relogin = shadowOf(b).peekNextStartedActivity();
        assertEquals("Balance_Refresh", relogin.getStringExtra("action"));
        assertEquals("0.00", text(b, R.id.balance));
        login(next(b, LoginActivity.class), USER);
        // After the new login, the open balance screen reloads to 500.00 without being reopened.
        waitFor(() -> "500.00".equals(text(b, R.id.balance)));
    }

    @Test
    public void rechargeMakesAChargeThatPingppLeavesUnpaid() {
        BalanceActivity b = balance(USER);
        b.findViewById(R.id.layout_charge).performClick();
        final ChargeActivity charge = next(b, ChargeActivity.class);
        type(charge, R.id.money, "50");
        charge.findViewById(R.id.cb_zhifubao).performClick();
        charge.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shadowOf(charge).peekNextStartedActivity() != null);
        PaymentActivity pay = next(charge, PaymentActivity.class);
        JSONObject sent = JSON.parseObject(pay.getIntent().getStringExtra("charge"));
        // 50 yuan goes to the payment screen as 5000 in cents, on the alipay channel and not yet
        // paid.
        assertEquals("alipay 5000 false", sent.getString("channel") + " " + sent.getString("amount") + " " + sent.getString("paid"));
        handBack(charge, pay);
        // After the unpaid result comes back, the balance stays at 500.00 and the count of
        // movements stays at 3.
        assertEquals("支付渠道不可用", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("500.00 500.00", server.balance(USER) + " " + text(b, R.id.balance));
        assertEquals(3, server.movements(USER).size());
    }

    @Test
    public void chargeChecksTheAmountBeforeAskingTheServer() {
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // "0" and "." both count as zero, while empty input is a format error; each is refused
        // with a toast.
        String[][] cases = {{"0", "充值金额不能为0"}, {"", "充值金额格式错误"}, {".", "充值金额不能为0"}};
        for (String[] c : cases) {
            type(charge, R.id.money, c[0]);
            charge.findViewById(R.id.btn_ok).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // The input keeps two decimals, so 12.345 becomes 12.34, and refuses a digit after a
        // leading zero, so 05 stays 0.
        type(charge, R.id.money, "12.345");
        assertEquals("12.34", text(charge, R.id.money));
        type(charge, R.id.money, "05");
        assertEquals("0", text(charge, R.id.money));
        settle();
        // None of the refused amounts starts another screen.
        assertNull(shadowOf(charge).getNextStartedActivity());
    }

    @Test
    public void withdrawToTheDefaultAccountLowersTheBalance() {
        BalanceActivity b = balance(USER);
        CashActivity cash = cash(b);
        assertEquals("zhangsan@example.com 500.00", text(cash, R.id.cash_text) + " " + text(cash, R.id.balance_text));
        type(cash, R.id.money, "120");
        cash.findViewById(R.id.btn_ok).performClick();
        waitForToast("提现成功");
        assertTrue(cash.isFinishing());
        // 500 minus 120 leaves 380.00 on the server, with one withdrawal of -120.00 recorded, and
        // the balance screen refreshes to match.
        assertEquals("380.00 -120.00", server.balance(USER) + " " + withdrawals());
        waitFor(() -> "380.00".equals(text(b, R.id.balance)));
    }

    @Test
    public void withdrawNeedsAnAccountAndEnoughBalance() {
        // Without a default account the account row is hidden, and OK is refused with a toast
        // before any request.
        CashActivity cash = cash(balance("13900000001"));
        assertEquals(View.GONE, cash.findViewById(R.id.layout_zhifubao).getVisibility());
        type(cash, R.id.money, "10");
        cash.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择支付宝账号", ShadowToast.getTextOfLatestToast());

        cash = cash(balance(USER));
        type(cash, R.id.money, "600");
        cash.findViewById(R.id.btn_ok).performClick();
        // 600 is more than the 500 balance: the server's refusal is toasted, OK is enabled again
        // and the balance is unchanged.
        waitForToast("余额不足");
        assertTrue(cash.findViewById(R.id.btn_ok).isEnabled());
        assertEquals("500.00", server.balance(USER));
    }

    @Test
    public void aClosedCashScreenNoLongerReloads() {
        login(USER);
        ActivityController<CashActivity> c = Robolectric.buildActivity(CashActivity.class).setup();
        settle();
        // After destroy, a Cash_Refresh broadcast must send no request, so the number of recorded
        // requests stays the same.
        c.pause().stop().destroy();
        int requests = server.requests().size();
        LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("Cash_Refresh"));
        settle();
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void movementsOfEveryKindWithPaging() {
        // Adds 14 movements whose operationType cycles 0 to 5, with types 1, 2 and 5 negative and
        // amount i+1; together with the 3 already there this makes 17, shown as a page of 15 and
        // then 2.
        for (int i = 0; i < 14; i++) {
            server.state().getJSONArray("movements").add(JSONObject.parseObject("{id:'" + (100 + i) + "',userName:'" + USER
                    + "',operationType:'" + (i % 6) + "',thisAmount:'" + (i % 6 == 1 || i % 6 == 2 || i % 6 == 5 ? "-" : "")
                    + (i + 1) + ".00',createDate:'2024-03-" + (10 + i) + " 09:00:00'}"));
        }
        BalanceActivity b = balance(USER);
        b.findViewById(R.id.layout_detail).performClick();
        BalanceListActivity details = next(b, BalanceListActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) details.findViewById(R.id.pullToRefreshListView);
        final ListView lv = ptr.getRefreshableView();
        waitFor(() -> count(lv) == 15);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            rows.append(row(lv, i).replace('\n', ' '));
        }
        // Newest first: i=13 is type 1 (支付 -14.00), i=12 type 0 (充值 +13.00) and so on down to i=8,
        // type 2 (提现 -9.00).
        assertEquals("支付 -14.00 2024-03-23 09:00:00 充值 +13.00 2024-03-22 09:00:00 手续费扣款 -12.00 2024-03-21 09:00:00 "
                + "返利 +11.00 2024-03-20 09:00:00 退款 +10.00 2024-03-19 09:00:00 提现 -9.00 2024-03-18 09:00:00 ", rows.toString());
        pull(ptr, true);
        waitFor(() -> count(lv) == 17);
        // The last row after paging is the oldest of the movements already in place.
        assertEquals("充值 +600.00 2024-02-01 10:00:00 ", row(lv, 16).replace('\n', ' '));
    }

    @Test
    public void pickMakesTheDefaultAndSwipeDeleteRemoves() {
        // A second account that is not the default, marked by isDefault "1".
        server.state().getJSONArray("alipays").add(JSONObject.parseObject(
                "{id:'60',userName:'" + USER + "',alipayAccount:'lisi@example.com',alipayName:'李四',isDefault:'1'}"));
        CashActivity cash = cash(balance(USER));
        cash.findViewById(R.id.layout_zhifubao).performClick();
        ZhifubaoActivity z = next(cash, ZhifubaoActivity.class);
        ListView lv = accounts(z, 2);
        CheckBox first = (CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.cb);
        CheckBox second = (CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.cb);
        assertEquals("true false", first.isChecked() + " " + second.isChecked());
        // Picking row 1 closes the list and returns that account; the cash screen shows it, and
        // the server moves the default mark to it and clears it from the first account.
        tapRow(lv, 1);
        assertTrue(z.isFinishing());
        handBack(cash, z);
        assertEquals("lisi@example.com", text(cash, R.id.cash_text));
        waitFor(() -> "0".equals(server.alipays(USER).getJSONObject(1).getString("isDefault")));
        assertEquals("1", server.alipays(USER).getJSONObject(0).getString("isDefault"));

        cash.findViewById(R.id.layout_zhifubao).performClick();
        z = next(cash, ZhifubaoActivity.class);
        lv = accounts(z, 2);
        LinearLayout row = (LinearLayout) lv.getAdapter().getView(0, null, lv);
        ((LinearLayout) row.getChildAt(1)).getChildAt(0).performClick();
        accounts(z, 1);
        assertEquals(1, server.alipays(USER).size());
        assertEquals("lisi@example.com", server.alipays(USER).getJSONObject(0).getString("alipayAccount"));
    }

    @Test
    public void addAnAccountAndWithdrawToIt() {
        // With no accounts at all, the cash screen offers only the "add" row.
        server.state().getJSONArray("alipays").clear();
        CashActivity cash = cash(balance(USER));
        cash.findViewById(R.id.layout_zhifubao_no).performClick();
        AddZhifubaoActivity add = next(cash, AddZhifubaoActivity.class);
        type(add, R.id.account, "wangwu@example.com");
        type(add, R.id.name, "王五");
        add.findViewById(R.id.btn_ok).performClick();
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
        String id = server.alipays(USER).getJSONObject(0).getString("id");
        // The result intent carries the new account's id under the key "applay_id".
        assertEquals(id, shadowOf(add).getResultIntent().getStringExtra("applay_id"));
        handBack(cash, add);
        assertEquals("wangwu@example.com", text(cash, R.id.cash_text));
        type(cash, R.id.money, "50");
        cash.findViewById(R.id.btn_ok).performClick();
        waitForToast("提现成功");
        // 500 minus 50 leaves 450.00, with a single withdrawal of -50.00.
        assertEquals("450.00 -50.00", server.balance(USER) + " " + withdrawals());
    }

    @Test
    public void addAccountNeedsAccountAndNameThenTheListRefreshes() {
        login(USER);
        ZhifubaoActivity z = Robolectric.buildActivity(ZhifubaoActivity.class).setup().get();
        accounts(z, 1);
        z.findViewById(R.id.base_toolbar_right).performClick();
        AddZhifubaoActivity add = next(z, AddZhifubaoActivity.class);
        // An empty account and then an empty name are each refused with a toast, and the server
        // still holds one account.
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.account, "zhaoliu@example.com");
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.alipays(USER).size());
        type(add, R.id.name, "赵六");
        add.findViewById(R.id.btn_ok).performClick();
        // After saving, the account list reloads to 2 rows with the new account last.
        ListView lv = accounts(z, 2);
        assertEquals("zhaoliu@example.com\n", row(lv, 1));
    }
}
