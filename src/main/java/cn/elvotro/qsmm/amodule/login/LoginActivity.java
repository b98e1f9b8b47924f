/*
 * Lets a user sign in with a name and password, saves the returned session data and tells other
 * screens to refresh. A click on the OK button checks both fields, puts the MD5 hash of the
 * password into the password field and calls login. login starts a chat-client registration and,
 * without waiting for it, posts the name and hash to the login endpoint. On a C10000 reply the
 * token, head path, login flag, name and a User object are saved through SPUtil, local broadcasts
 * go out and the screen closes. The toolbar right button opens registration and the forget link
 * opens password recovery.
 */
package cn.elvotro.qsmm.amodule.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.User;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.MD5Util;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.hyphenate.chat.ChatClient;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public class LoginActivity extends BaseToolBarActy implements View.OnClickListener {

    EditText loginUsername, loginPassword;
    Button loginBtn;
    TextView forgetPassword;
    String loginName;
    String password;
    /**
     * Local broadcast action given by the caller; initData replaces this default with the intent
     * extra, which is null when the caller set none.
     */
    String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarRightBtnText("注册");
        setToolbarTitle("登录");

        initView();
        initData();
    }

    private void initView() {
        loginUsername = (EditText) findViewById(R.id.login_name);
        loginPassword = (EditText) findViewById(R.id.login_password);
        loginBtn = (Button) findViewById(R.id.btn_ok);
        loginBtn.setOnClickListener(this);
        forgetPassword = (TextView) findViewById(R.id.forget_password);
        forgetPassword.setOnClickListener(this);
    }

    private void initData() {
         action = getIntent().getStringExtra("action");

    }

    @Override
    protected void onToolBarRightBtnClick() {
        ActyUtil.startActivity(this, RegisterActivity.class);
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // The name is checked before the password, so with both empty only the name
                // message shows. Neither field is trimmed, so a lone space passes.
                if(TextUtils.isEmpty(loginUsername.getText().toString())){
                    ToastUtil.toastShort("用户名不能为空");
                }else if(TextUtils.isEmpty(loginPassword.getText().toString())){
                    ToastUtil.toastShort("密码不能为空");
                }else {
                    loginName = loginUsername.getText().toString();
                    // Only the MD5 hash is kept. login and its callback read loginName and
                    // password from these fields, not from the views.
                    password = MD5Util.getMD5Str(loginPassword.getText().toString());
                    login();
                }
                break;

            case R.id.forget_password:
                ActyUtil.startActivity(this,ForgetPasswordActivity.class);
                break;
        }
    }


    private void login() {
        // The chat registration and the HTTP login below are started one after the other without
        // waiting. The login result therefore never depends on how this call ends.
        ChatClient.getInstance().register(loginName, "123456", new com.hyphenate.helpdesk.callback.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String error) {
                switch (code){
                    // Error code 203 is swallowed with no toast; every other code shows the error
                    // text as a long toast.
                    case 203:

                        break;
                    default:
                        ToastUtil.toastLong(error);
                        break;
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                // Every progress report from the chat registration is shown as a long toast.
                ToastUtil.toastLong(status);
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userName", loginName);
        map.put("passwd", password);
        HttpUtil.post("http://api.example/MotherInHand/app/appuser/login",map,new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty or null body does nothing: no message appears and the screen stays
                // open.
                if(!TextUtils.isEmpty(result)){
                    Map<String, Object> map = JsonUtil.json2map(result);
                    String errorCode = map.get("code").toString();
                    String errorMsg = map.get("message").toString();
                    // Only C10000 counts as a successful login. Any other code shows the server
                    // message and keeps the user on this screen with the entered values.
                    if ("C10000".equals(errorCode)) {
                        Map logMap = JsonUtil.json2map(map.get("data").toString());
                        // The data entry is itself a JSON string, so it is parsed a second time to
                        // read token and headPath.
                        SPUtil.getInstance().setString("token", logMap.get("token").toString());
                        SPUtil.getInstance().setString("headPath", logMap.get("headPath").toString());
                        key = "key";
                        SPUtil.getInstance().setString("Key", key);
                        SPUtil.getInstance().setBoolean("isLogin", true);
                        SPUtil.getInstance().setString("userName", loginName);
                        // The User saved under user carries the same name and head path as the
                        // separate string entries above.
                        User user = new User();
                        user.setUser_name(loginName);
                        user.setUser_profile(logMap.get("headPath").toString());
                        SPUtil.getInstance().saveObject("user", user);
                        // The action supplied by the caller is broadcast first, but only if one
                        // was given.
                        if(!TextUtils.isEmpty(action)){
                            Intent intent = new Intent();
                            intent.setAction(action);
                            LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(intent);
                        }
                        // This check stops the refresh broadcast from going out twice. With action
                        // null, the first block is skipped and only the refresh is sent. With
                        // action equal to PersonCenterFragment_Refresh, the first block already
                        // sent it and this one is skipped. Any other action yields two broadcasts.
                        if(!"PersonCenterFragment_Refresh".equals(action)){
                            Intent intent2 = new Intent();
                            intent2.setAction("PersonCenterFragment_Refresh");
                            LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(intent2);
                        }
                        finish();
                    }else {
                        ToastUtil.toastShort(errorMsg);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures show the exception message as a short toast and leave the
                // screen open.
                ToastUtil.toastShort(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and MobclickAgent.onPause below are paired, so each visible
        // period of this screen is reported.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
