/*
 * Registers a new account with a phone number, password, SMS code and optional invitation text.
 * The code button checks the number and posts it to getCode. It then runs the same 60-second
 * countdown as the password screen, kept in time and shown through updateTvUnreceive on the UI
 * thread. The OK button checks the required fields, copies all four into fields and calls
 * register, which posts them with the password MD5-hashed. On a C10000 reply a
 * PersonCenterFragment_Refresh broadcast goes out locally and the screen closes. The agreement
 * link opens a bundled page in HtmlUrlActivity.
 */
package cn.elvotro.qsmm.amodule.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.main.activity.HtmlUrlActivity;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.consts.StatusConst;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.MD5Util;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */
public class RegisterActivity extends BaseToolBarActy implements View.OnClickListener {
    /**
     * invitationText is optional; the other three fields are checked as required before register
     * runs.
     */
    EditText phone, loginPassword, verificationcode, invitationText;
    Button btnOk;
    TextView btnGenCode, btnRegister;
    String username;
    String password;
    String verification;
    String invitation;
    private static final int RETRY_INTERVAL = 60;
    private int time = RETRY_INTERVAL;
    private int RegisterStatus = StatusConst.PersonCenterRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("注册");

        initView();
        initData();
    }

    private void initData() {
    }

    private void initView() {
        btnGenCode = (TextView) findViewById(R.id.btn_gencode);
        phone = (EditText) findViewById(R.id.phone);
        loginPassword = (EditText) findViewById(R.id.login_password);
        verificationcode = (EditText) findViewById(R.id.verificationcode);
        invitationText = (EditText) findViewById(R.id.invitation_text);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnRegister = (TextView) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        btnGenCode.setOnClickListener(this);
    }
    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }
    /**
     * Turns a throwable's full stack trace into a string by printing it into a StringWriter.
     * Closing the PrintWriter flushes it before the text is read.
     */
    private String getErrorInfo(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }
    private void countDown() {
        new Thread(new Runnable() {//开启一计时线程
            @Override
            public void run() {
                // Same post-decrement count: from 60 the labels read 59 down to 0, about a second
                // apart, and time is left at -1 until the reset below.
                while (time-- > 0) {//倒计时大于0时，每隔1000ms更新一次倒计时

                    String unReceive = getResources().getString(R.string.smssdk_receive_msg,
                            time);
                    // Keeps the button disabled on every tick.
                    updateTvUnreceive(unReceive, false);
                    Log.i("time is about ", unReceive);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                String unReceive = getResources().getString(R.string.smssdk_unreceive_identify_code,
                        time);
                updateTvUnreceive(unReceive, true);
                // Restores 60 so the next code request gets a full interval.
                time = RETRY_INTERVAL;
            }
        }).start();
    }

    private void updateTvUnreceive(final String unReceive, final boolean enable) {
        // Views may only be changed on the UI thread, and this method is called from the countdown
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnGenCode.setText(Html.fromHtml(unReceive));
                btnGenCode.setEnabled(enable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (TextUtils.isEmpty(phone.getText().toString())) {
                    ToastUtil.toastShort("手机号不能为空");
                } else if (TextUtils.isEmpty(loginPassword.getText().toString())) {
                    ToastUtil.toastShort("密码不能为空");
                } else if (TextUtils.isEmpty(verificationcode.getText().toString())) {
                    ToastUtil.toastShort("验证码不能为空");
                } else {
                    username = phone.getText().toString();
                    password = loginPassword.getText().toString();
                    verification = verificationcode.getText().toString();
                    // The invitation may be empty; it is passed on unchecked.
                    invitation = invitationText.getText().toString();
                    register();
                }
                break;
            case R.id.btn_gencode:
                if (TextUtils.isEmpty(phone.getText().toString())) {
                    ToastUtil.toastShort("手机号不能为空");
                } else if (phone.getText().toString().length() != 11) {
                    ToastUtil.toastShort("手机号格式不正确");
                } else {
                    String phoneStr = phone.getText().toString().trim();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("phone", phoneStr);
                    // Disabled while the request is pending. Failure paths re-enable it, and on
                    // success the countdown keeps it off until it ends.
                    btnGenCode.setEnabled(false);
                    HttpUtil.post("http://api.example/MotherInHand/app/appuser/getCode", map, new CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                            if ("C10000".equals(jsonResult.getCode())) {
                                // Success shows no toast; the countdown text is the only feedback.
                                countDown();
                            } else {
                                btnGenCode.setEnabled(true);
                                ToastUtil.toastShort(jsonResult.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            btnGenCode.setEnabled(true);
                            // Transport errors show a fixed message instead of the exception text.
                            ToastUtil.toastShort("短信验证失败");
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
                break;
            case R.id.btn_register:
                Intent intent = new Intent();
                intent.putExtra("title", "注册协议");
                // The agreement page is loaded from the app's bundled assets; its title and
                // address reach HtmlUrlActivity as intent extras.
                intent.putExtra("url", "file:///android_asset/register.html");
                ActyUtil.startActivity(this, HtmlUrlActivity.class,intent);
                break;
        }
    }

    private void register() {
        Map<String, String> params = new HashMap<String, String>();
        // Only the hash of the password is sent, and the phone number doubles as the account name.
        params.put("passwd", MD5Util.getMD5Str(password));
        params.put("phone", username);
        params.put("code", verification);
        params.put("porn", invitation);
        // Disabled to block duplicate submissions; the success and error callbacks re-enable it.
        btnOk.setEnabled(false);
        HttpUtil.post("http://api.example/MotherInHand/app/appuser/regist", params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                btnOk.setEnabled(true);
                // The reply is parsed into a map, and code and message are read as strings.
                Map<String, Object> map = JsonUtil.json2map(result);
                String errorCode = map.get("code").toString();
                String errorMsg = map.get("message").toString();
                // C10000 shows the server message, notifies PersonCenterFragment_Refresh listeners
                // and closes the screen. Code 1 gets a fixed wrong-code message. Any other code
                // shows the server message and keeps the form.
                if ("C10000".equals(errorCode)) {
                    ToastUtil.toastShort(errorMsg);
                    Intent intent = new Intent();
                    intent.setAction("PersonCenterFragment_Refresh");
                    LocalBroadcastManager.getInstance(RegisterActivity.this).sendBroadcast(intent);
                    finish();
                }else if("1".equals(errorCode)){
                    ToastUtil.toastShort("注册失败，验证码不正确");
                } else {
                    ToastUtil.toastShort(errorMsg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                btnOk.setEnabled(true);
                // Network failures show the raw exception message and re-enable the button above.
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
        // Paired with MobclickAgent.onPause below, as on the other two screens.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
