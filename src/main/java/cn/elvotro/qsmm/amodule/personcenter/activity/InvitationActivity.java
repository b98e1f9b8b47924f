/*
 * Shows the user's invitation prize page: it fetches the share link and the invitation text for
 * the stored userName, and lets the user share that link or open their team list. load() runs from
 * initData, and again whenever an "Invitation_Refresh" local broadcast arrives. The broadcast
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.app.BaseNoToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.bean.User;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.DisplayUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

public class InvitationActivity extends BaseNoToolBarActy implements View.OnClickListener {

    TextView leftBtn,rightBtn,invitationText,invitationBtn;
    
    /**
     * When an "Invitation_Refresh" broadcast arrives, the key and user are re-read from SPUtil
     * before reloading, so the page uses the current login.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            key = SPUtil.getInstance().getString("Key", "");
            user = (User) SPUtil.getInstance().readObject("user");
            load();
        }
    };

    /**
     * Empty until load succeeds; a share tapped before then passes an empty link.
     */
    String invitationUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        toolbar.setBackgroundResource(R.color.color_light_pink);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Invitation_Refresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void initView() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/STENCILSTD.ttf");
        leftBtn = (TextView) findViewById(R.id.btn_left);
        rightBtn = (TextView) findViewById(R.id.btn_right);
        invitationBtn = (TextView) findViewById(R.id.btn_invite);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        invitationText = (TextView) findViewById(R.id.invitation_text);
        invitationText.setTypeface(tf);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(invitationText.getLayoutParams());
        RelativeLayout.LayoutParams lpinvite = new RelativeLayout.LayoutParams(invitationBtn.getLayoutParams());
        // The status bar height is only subtracted when the window is immersive, since only then
        // does the layout extend under it.
        int statusBarHeight = 0;
        if (isImmerse()) {
            statusBarHeight = DisplayUtil.getStatusBarHeight(this);
        }
        // Positions the text and the button as fractions of the usable height: with a 1920 screen
        // and a 60 status bar, 1860 gives a top of 1860*3/16 = 348 for the text and 1860*27/32 =
        // 1569 for the button.
        int top = ((DisplayUtil.getScreenHeight(this) - statusBarHeight) * 3 / 16);
        int inviteBottom = (DisplayUtil.getScreenHeight(this) - statusBarHeight) * 27 / 32;
        lpinvite.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpinvite.setMargins(0, inviteBottom, 0, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0, top, 0, 0);
        invitationText.setLayoutParams(lp);
        invitationBtn.setLayoutParams(lpinvite);
        invitationBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActyUtil.showShare(InvitationActivity.this, invitationUrl, "乐享商城购物有奖，成就宝妈自主创业",
                        "乐享商城邀您享受安全、便捷的购物生活，快来下载乐享商城APP！", "http://images.shopservice.example/800.jpg");
            }
        });
    }

    @Override
    public void initData() {
        load();
    }

    /**
     * Looks up the invitation data by stored userName, falling back to the literal "userName" when
     * none is saved. "C10000" fills the share link from "path" and the text from "porn". "U10010"
     * sends the user to the login check, and any other code toasts the server message.
     */
    private void load() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userName", SPUtil.getInstance().getString("userName", "userName"));
        HttpUtil.post("http://api.shopservice.example/shop/app/personal/InvitePrizes", map, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                if ("C10000".equals(jsonResult.getCode())){
                    Map map = JsonUtil.json2map(jsonResult.getData().toString());
                    invitationUrl = map.get("path").toString();
                    invitationText.setText(map.get("porn").toString());
                }else if ("U10010".equals(jsonResult.getCode())){
                    ActyUtil.checkLogin(InvitationActivity.this);
                }else{
                    ToastUtil.toastShort(jsonResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are both shown as a toast and passed to ExceptionUtil with the "邀请失败"
                // label.
                ToastUtil.toastShort(ex.getMessage());
                ExceptionUtil.handleException(ex, "邀请失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
            case R.id.btn_right:
                ActyUtil.startActivity(this, MyTeamActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
