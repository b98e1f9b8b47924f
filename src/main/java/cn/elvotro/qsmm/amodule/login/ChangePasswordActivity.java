/*
 * Password change screen. It checks both input fields, then posts the user name and the old and
 * new passwords to updatePassWd, each password passed through MD5Util and upper-cased. The checks
 * run in onClick in a fixed order and stop at the first failure with a toast. A C10000 reply
 * closes the screen. Any other reply shows the server's message, and request errors go to
 * ExceptionUtil with a fallback text.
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
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.MD5Util;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseToolBarActy implements View.OnClickListener {
    EditText oldPassword,newPassword;
    Button btnOk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        /* 设置返回键按钮的样式 */
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        // 设置Toolbar的标题
        setToolbarTitle("修改密码");
        initView();
        initData();
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    private void initData() {

    }

    private void initView() {
        oldPassword=(EditText)findViewById(R.id.old_password);
        newPassword=(EditText)findViewById(R.id.new_password);
        btnOk=(Button)findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // Each failed check breaks out of the switch, so changePassword runs only when all
                // three checks pass.
                if(TextUtils.isEmpty(oldPassword.getText().toString())){
                    ToastUtil.toastShort("原密码不能为空");
                    break;
                }
                if(TextUtils.isEmpty(newPassword.getText().toString())){
                    ToastUtil.toastShort("新密码不能为空");
                    break;
                }
                // This counts characters of the raw text: "12345" (5) fails and "123456" (6)
                // passes; the old password has no length check.
                if(newPassword.getText().toString().length()<6){
                    ToastUtil.toastShort("密码不能少于6位");
                    break;
                }
                changePassword();
                break;
        }
    }

    private void changePassword() {
        Map<String,String> params=new HashMap<>();

        // user is not declared in this class and comes from the base class; a null user throws
        // here.
        params.put("userName",user.getUser_name());
        // Both passwords are sent as upper-cased MD5Util output and never as the typed text.
        params.put("oldpasswd", MD5Util.getMD5Str(oldPassword.getText().toString()).toUpperCase());
        params.put("newpasswd",MD5Util.getMD5Str(newPassword.getText().toString()).toUpperCase());
        HttpUtil.post("http://api.example/MotherInHand/app/appuser/updatePassWd", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult newJsonResult= JsonUtil.jsontobean(result);
                if ("C10000".equals(newJsonResult.getCode())) {
                    // The screen closes only on C10000, so after any other reply the fields keep
                    // their text for another try.
                    finish();
                    ToastUtil.toastShort("修改成功");
                } else {
                    ToastUtil.toastShort(newJsonResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Errors go to ExceptionUtil with the fallback text, not straight to a toast as in
                // the other screens.
                ExceptionUtil.handleException(throwable,"密码修改失败");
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
