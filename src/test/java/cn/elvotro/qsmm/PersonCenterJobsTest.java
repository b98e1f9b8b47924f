/*
 * Drives the 我的 tab of the launcher and the screens it opens, against the test server's data: the
 * login state, the service call and its runtime permission, the VIP dialog, the about page,
 * stores, invitation, team and rebate lists. openMe builds a fresh MainActivity into the field
 * main and returns the fourth page's view, so tests call it before they read main. next then takes
 * the intent a screen just started, checks its target class and builds that activity from the same
 * intent so its extras arrive. Tests that edit server.state() or server.user() do so before the
 * request that should see the change.
 */
package cn.elvotro.qsmm;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvotro.qsmm.amodule.login.LoginActivity;
import cn.elvotro.qsmm.amodule.main.activity.MainActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.AboutUsActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.InvitationActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.MyTeamActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.MyTeamRecordActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.VipGradle;
import cn.elvotro.qsmm.amodule.store.activity.StoreManageActivity;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonCenterJobsTest extends AppTestBase {

    /**
     * Set by openMe; the permission and started-activity checks read it afterwards.
     */
    private MainActivity main;

    /** The launcher with the 我 tab selected; returns the tab's view. */
    private View openMe() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(main.getWindow().getDecorView(), "我的").performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Returns the view of the adapter's fourth item, the page the 我的 tab selects, so callers
        // can look up that page's ids in it.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
    }

    /** The activity the app just started, built with the app's own intent. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the recorded intent, so the next call returns a later
        // start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent hands the new screen the extras the app put in, such
        // as the action checked after the invitation redirect.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void meTabSwitchesFromLoginButtonsToAvatarAndName() {
        final View me = openMe();
        // The service phone comes from a request; waiting for it means the page's load has
        // answered before the logged-out layout is checked.
        waitFor(() -> "400-123-4567".equals(((TextView) me.findViewById(R.id.phone)).getText().toString()));
        assertEquals(View.VISIBLE, me.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.layout_photo).getVisibility());

        // Logging in on the opened LoginActivity must make this same page swap the login buttons
        // for the avatar and name, without the tab being rebuilt.
        me.findViewById(R.id.btn_login).performClick();
        login(next(main, LoginActivity.class), "13800000000");
        waitFor(() -> me.findViewById(R.id.layout_photo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, me.findViewById(R.id.layout_login).getVisibility());
        assertEquals("13800000000", ((TextView) me.findViewById(R.id.name)).getText().toString());
        // The avatar loads asynchronously, so this passes only once the download has finished,
        // whichever wrapper Glide put around it.
        waitFor(() -> {
            Drawable avatar = ((ImageView) me.findViewById(R.id.photo)).getDrawable();
            if (avatar instanceof TransitionDrawable) {
                avatar = ((TransitionDrawable) avatar).getDrawable(1); // Glide's cross-fade
            }
            return avatar instanceof GlideDrawable; // the downloaded picture, not the error drawable
        });
    }

    @Test
    public void serviceCallAsksForThePermissionAndDialsTheBareNumber() {
        final View me = openMe();
        // Before the phone number has arrived a tap does nothing: no permission prompt and no
        // call.
        me.findViewById(R.id.service).performClick();
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertNull(shadowOf(main).getNextStartedActivity());

        waitFor(() -> ((TextView) me.findViewById(R.id.phone)).length() > 0);
        // Denying the permission first forces the prompt path; the loop answers the prompt once
        // with a refusal and once with a grant.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        for (int grant : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            me.findViewById(R.id.service).performClick();
            // The second tap asks again because the refusal left the permission denied.
            assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
            answerPermissionPrompt(grant);
            // A refusal shows exactly one toast and starts no call.
            if (grant == PackageManager.PERMISSION_DENIED) {
                assertEquals("请在应用管理中打开“电话”访问权限！", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(main).getNextStartedActivity());
            }
        }
        // Only the refusal made a toast; the grant started the call instead.
        assertEquals(1, ShadowToast.shownToastCount());
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number shown as 400-123-4567 is dialled as tel:4001234567, with the dashes stripped.
        assertEquals("tel:4001234567", call.getDataString());

        // With the permission already held, a tap dials at once, so the very next started activity
        // is the call and no prompt comes first.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        me.findViewById(R.id.service).performClick();
        assertEquals("tel:4001234567", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Answers the system's permission prompt; the platform hands the answer to the activity as a result. */
    private void answerPermissionPrompt(int grant) {
        // Consuming the prompt here keeps it out of the later getNextStartedActivity checks, so
        // those see only the call intent.
        Intent prompt = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant}));
    }

    @Test
    public void vipGradeDialogClosesThroughItsCloseControl() {
        View me = openMe();
        // The tap must show a VipGradle dialog, found as the latest dialog shown, and its close
        // control must dismiss it.
        me.findViewById(R.id.vip_grade).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VipGradle);
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("VIP等级"));
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutUsShowsTheHtml() {
        openMe().findViewById(R.id.about_us).performClick();
        final AboutUsActivity about = next(main, AboutUsActivity.class);
        final WebView web = (WebView) about.findViewById(R.id.logo);
        // The about text is loaded into the WebView as data with a base URL rather than as a URL,
        // so the test waits for that load.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("乐享商城专注母婴好物"));
        assertTrue(screen(about).contains("关于我们"));
    }

    @Test
    public void storesAreListed() throws Exception {
        openMe().findViewById(R.id.store_manage).performClick();
        final StoreManageActivity stores = next(main, StoreManageActivity.class);
        // The first store's name proves the list has loaded; the second store's name, address and
        // contact must then appear in that order, one per line.
        waitFor(() -> screen(stores).contains("乐享母婴广州天河店"));
        String shown = screen(stores);
        assertTrue(shown, shown.contains("乐享母婴深圳南山店\n广东省深圳市南山区科技园路1号\n0755-86000001"));
        // Adding a store to the server state and then firing the refresh listener checks that a
        // pull reloads from the server instead of keeping the old rows.
        server.state().getJSONArray("stores").add(JSONObject.parseObject("{storeName:'新店',storeAddress:'a',storeContact:'1'}"));
        PullToRefreshListView pull = (PullToRefreshListView) stores.findViewById(R.id.listView);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");  // what a pull calls
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) f.get(pull)).onRefresh(pull);
        waitFor(() -> screen(stores).contains("新店"));
    }

    @Test
    public void invitationAfterExpiredLoginShowsTheCodeAndSharesTheLink() {
        // With nobody logged in, the invitation screen's request is answered as an expired login,
        // and the screen itself opens LoginActivity.
        openMe().findViewById(R.id.layout_invitaion).performClick();
        final InvitationActivity invite = next(main, InvitationActivity.class);
        final TextView code = (TextView) invite.findViewById(R.id.invitation_text);
        // peek waits without consuming the intent, so next() below can still read and check the
        // login intent.
        waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null);
        LoginActivity login = next(invite, LoginActivity.class);
        // The action extra marks the login as coming from the invitation screen; after login that
        // screen reloads and shows the code.
        assertEquals("Invitation_Refresh", login.getIntent().getStringExtra("action"));
        login(login, "13800000000");
        waitFor(() -> "QSMM88".equals(code.getText().toString()));
        // The code is drawn in the typeface loaded from this font file path.
        assertEquals("font/STENCILSTD.ttf", shadowOf(code.getTypeface()).getFontDescription().getFamilyName());

        invite.findViewById(R.id.btn_invite).performClick();
        // Sharing goes through a system chooser that wraps an ACTION_SEND intent, whose text holds
        // the invite link built from the code QSMM88.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.shop.example/invite/QSMM88.html"));
    }

    @Test
    public void teamFromTheInvitationScreen() {
        // Logs in through the helper and builds the invitation screen directly, without going
        // through the 我的 tab.
        login("13800000000");
        InvitationActivity invite = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        invite.findViewById(R.id.btn_right).performClick();
        final MyTeamActivity team = next(invite, MyTeamActivity.class);
        // One team member, whose row shows the name and then the creation date stored on the
        // server, one per line.
        waitFor(() -> ((ListView) team.findViewById(R.id.myListView)).getCount() == 1);
        String date = server.user("13900000001").getString("createDate");
        assertTrue(screen(team), screen(team).contains("13900000001\n" + date));
    }

    @Test
    public void teamRebatesFromTheTeamScreenWithTheirStatus() {
        // Two rebates with status 0 and 2 join the one already stored for this owner, which makes
        // the three rows waited for below.
        server.state().getJSONArray("rebates").add(rebate("2", "0", "3.00"));
        server.state().getJSONArray("rebates").add(rebate("3", "2", "4.00"));
        login("13800000000");
        MyTeamActivity team = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        team.findViewById(R.id.btn_right).performClick();
        final MyTeamRecordActivity record = next(team, MyTeamRecordActivity.class);
        waitFor(() -> ((ListView) record.findViewById(R.id.myListView)).getCount() == 3);
        String shown = screen(record);
        // Status 2 (the 4.00 rebate) reads 返利失败, status 0 (the 3.00 rebate) reads 返利中, and the
        // stored 12.50 one reads 返利成功; date and time sit on separate lines.
        assertTrue(shown, shown.contains("13900000001\n4.00\n返利失败\n2024-03-01\n08:00:00"));
        assertTrue(shown, shown.contains("13900000001\n3.00\n返利中\n"));
        assertTrue(shown, shown.contains("13900000001\n12.50\n返利成功\n2024-02-20\n08:00:00"));
    }

    /**
     * A rebate owned by 13800000000 for team member 13900000001, with a fixed creation time; the
     * status is the code that the screen turns into text.
     */
    private static JSONObject rebate(String id, String status, String total) {
        return new JSONObject().fluentPut("id", id).fluentPut("owner", "13800000000").fluentPut("userName", "13900000001")
                .fluentPut("rebateTotal", total).fluentPut("rebateStatus", status).fluentPut("createDate", "2024-03-01 08:00:00");
    }

    @Test
    public void emptyStoreTeamAndRebateListsSayNoData() {
        // Empties the stores and the rebates, and clearing 13900000001's inviter leaves the team
        // list empty too.
        server.state().getJSONArray("stores").clear();
        server.state().getJSONArray("rebates").clear();
        server.user("13900000001").put("inviter", "");
        login("13800000000");
        int count = 0;
        for (Class<? extends Activity> screen : Arrays.asList(StoreManageActivity.class, MyTeamActivity.class, MyTeamRecordActivity.class)) {
            Robolectric.buildActivity(screen).setup();
            // Toasts add up across the three screens, so after the n-th screen the count must be
            // n: each empty list shows exactly one 暂无数据 toast.
            final int shown = ++count;
            waitFor(() -> ShadowToast.shownToastCount() == shown);
            assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        }
    }
}
