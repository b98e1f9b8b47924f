/*
 * Asks for a payment password and hands it back to the calling activity. An empty entry only shows
 * a toast, while non-empty text is returned with RESULT_OK and the screen closes. Leaving by back
 * or the toolbar button returns without setting a result.
 */
package cn.elvotro.qsmm.amodule.order.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * 输入支付密码，结果以 "password" 返回
 */
public class PasswordActivity extends BaseToolBarActy implements View.OnClickListener {
    EditText password;
    Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("支付密码");
        initView();
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    private void initView() {
        password = (EditText) findViewById(R.id.password);
        btnOk = (Button) findViewById(R.id.btn_ok);
        // The activity itself handles clicks and tells the button apart by view id in onClick.
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String text = password.getText().toString();
                // TextUtils.isEmpty catches only zero length, so a password made of spaces still
                // passes.
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.toastShort("密码不能为空");
                } else {
                    // The caller reads this in onActivityResult; setResult comes before finish so
                    // the result goes out with the closing activity.
                    setResult(RESULT_OK, new Intent().putExtra("password", text));
                    finish();
                }
                break;
        }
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
