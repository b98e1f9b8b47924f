/*
 * Lets a user set a new password using an SMS code sent to the phone number passed in the intent.
 * Opening the screen starts the countdown at once, so the resend button stays disabled until it
 * runs out. A tap on that button then calls forgotPassword, which requests a new code and restarts
 * the countdown on success. The OK button checks the code and a password of at least six
 * characters, then passwordSet posts the code, the phone as user name and the upper-cased MD5 of
 * the password. On success the login screen opens and SPUtil is cleared.
 */
package cn.elvotro.qsmm.amodule.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.MD5Util;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置新密码
 */
public class PasswordSetActivity extends BaseToolBarActy implements View.OnClickListener {

    /**
     * Seconds between code requests, because countDown ticks once per 1000 ms.
     */
    private static final int RETRY_INTERVAL = 60;
    EditText verificationcode;
    EditText password;
    Button btnOk;
    TextView btnGenCode;
    String phone;
    /**
     * Remaining seconds. It is decremented by the countdown thread and reset to RETRY_INTERVAL
     * when a countdown ends.
     */
    private int time = RETRY_INTERVAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_set);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("设置新密码");

        initView();
        initData();
    }

    private void initData() {
        // Used unchanged both as phone for a new code and as userName when the password is set.
        phone = getIntent().getStringExtra("phone");
        // Runs as soon as the screen opens, so resend is blocked for the first RETRY_INTERVAL
        // seconds.
        countDown();
    }

    private void initView() {
        verificationcode = (EditText) findViewById(R.id.verificationcode);
        password = (EditText) findViewById(R.id.password);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnGenCode = (TextView) findViewById(R.id.btn_gencode);
        btnGenCode.setOnClickListener(this);
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                if(TextUtils.isEmpty(verificationcode.getText().toString())){
                    ToastUtil.toastShort("验证码不能为空");
                }else if(TextUtils.isEmpty(password.getText().toString())){
                    ToastUtil.toastShort("密码不能为空");
                }else if(password.getText().toString().length()<6){
                    ToastUtil.toastShort("密码长度最短6位");
                }else {
                    passwordSet();
                }
                break;
            case R.id.btn_gencode :
                forgotPassword();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void forgotPassword() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        // Disabled before the request so repeated taps cannot send more. The failure branches
        // below re-enable it, while on success the countdown keeps it off until its last update.
        btnGenCode.setEnabled(false);
        HttpUtil.post("http://api.example/MotherInHand/app/appuser/getCode",map,new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                if("C10000".equals(jsonResult.getCode())){
                    ToastUtil.toastShort("验证码发送成功");
                    countDown();
                } else {
                    btnGenCode.setEnabled(true);
                    ToastUtil.toastShort(jsonResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                btnGenCode.setEnabled(true);
                ExceptionUtil.handleException(ex, "");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void passwordSet() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", verificationcode.getText().toString());
        map.put("userName", phone);
        // The MD5 string is upper-cased before it is sent under passwd.
        map.put("passwd", MD5Util.getMD5Str(password.getText().toString()).toUpperCase());
        HttpUtil.post("http://api.example/MotherInHand/app/appuser/backPassWd", map, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                if ("C10000".equals(jsonResult.getCode())) {
                    // On success the login screen is started first, then SPUtil is cleared and
                    // ActyUtil.finishActivityWithOutLogin runs. A failure code only shows the
                    // server message.
                    ActyUtil.startActivity(PasswordSetActivity.this, LoginActivity.class);
                    SPUtil.getInstance().clear();
                    ActyUtil.finishActivityWithOutLogin();
                } else {
                    ToastUtil.toastShort(jsonResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.toastShort(ex.getMessage());
                ExceptionUtil.handleException(ex, "");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void countDown() {
        // The countdown runs on its own thread so the one-second sleeps never block the UI thread.
        // Views are changed only through updateTvUnreceive.
        new Thread(new Runnable() {//开启一计时线程
            @Override
            public void run() {
                // Post-decrement: starting at 60, the test sees 60 and the text shows 59. The loop
                // runs 60 times, showing 59 down to 0, and exits with time at -1.
                while (time-- > 0) {//倒计时大于0时，每隔1000ms更新一次倒计时

                    String unReceive = getResources().getString(R.string.smssdk_receive_msg,
                            time);
                    updateTvUnreceive(unReceive, false);
                    Log.i("time is about ", unReceive);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts one tick short; the loop keeps counting.
                        e.printStackTrace();
                    }
                }
                String unReceive = getResources().getString(R.string.smssdk_unreceive_identify_code,
                        time);
                // The final update re-enables the button so a new code can be requested.
                updateTvUnreceive(unReceive, true);
                // Reset so the next countDown starts from 60 again instead of -1.
                time = RETRY_INTERVAL;
            }
        }).start();
    }

    private void updateTvUnreceive(final String unReceive, final boolean enable) {
        // Posted to the UI thread because countDown calls this from its worker thread. The text
        // goes through Html.fromHtml, so markup in the string resources is rendered.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnGenCode.setText(Html.fromHtml(unReceive));
                btnGenCode.setEnabled(enable);
            }
        });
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
