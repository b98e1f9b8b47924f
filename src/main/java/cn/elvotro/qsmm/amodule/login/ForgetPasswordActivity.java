/*
 * First step of password recovery. It checks a phone number, posts it to getCode, and on a C10000
 * reply opens PasswordSetActivity with the number under the "phone" extra. This screen is not
 * finished after that, so backing out of the next screen returns here. A failure shows either the
 * server's message or the exception message as a toast.
 */
package cn.elvotro.qsmm.amodule.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends BaseToolBarActy implements View.OnClickListener{
    Button btnOk;
    EditText phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        /* 设置返回键按钮的样式 */
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        // 设置Toolbar的标题
        setToolbarTitle("找回密码");
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        btnOk =(Button)findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        // The listener is set before phone is looked up, but no click can arrive until onCreate
        // returns, so phone is always set by then.
        phone=(EditText)findViewById(R.id.phone);
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // The empty check comes first so that a blank field gets its own message and not
                // the length message.
                if(TextUtils.isEmpty(phone.getText().toString())){
                    ToastUtil.toastShort("手机号不能为空");
                    break;
                }
                // Only the length is checked: exactly 11 characters pass, so "12345" (5) fails,
                // while any 11-character text, digits or not, is sent.
                if(phone.getText().toString().length()!=11){
                    ToastUtil.toastShort("手机号长度不正确");
                    break;
                }
                forgotPassword();

                break;
        }
    }

    private void forgotPassword() {
        Map<String,String> params=new HashMap<>();
        // The number is sent exactly as typed, with no trimming.
        params.put("phone",phone.getText().toString());
        HttpUtil.post("http://api.example/MotherInHand/app/appuser/getCode", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                NewJsonResult newJsonResult= JsonUtil.jsontobean(result);
                if ("C10000".equals(newJsonResult.getCode())) {
                    // The field is read again when the reply arrives, so an edit made while
                    // waiting changes what the next screen receives.
                    ActyUtil.startActivity(ForgetPasswordActivity.this, PasswordSetActivity.class,"phone",phone.getText().toString());
                } else {
                    // A non-C10000 reply keeps the user on this screen and shows the server's
                    // message.
                    ToastUtil.toastShort(newJsonResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A failed request shows only the exception message; the button stays usable for
                // another try.
                ToastUtil.toastShort(throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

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
