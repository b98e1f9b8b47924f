/*
 * Collects an account number and a holder name, checks that both are filled, and posts them with
 * the stored user name as alipayAccount and alipayName. On success it asks other screens to
 * refresh through local broadcasts. It then returns the account number and the server-assigned id
 * to the caller with RESULT_OK. On failure it stays open and shows the server message. The save
 * button stays disabled under a progress dialog from the tap until a callback ends the request.
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class AddZhifubaoActivity extends BaseToolBarActy implements View.OnClickListener {
    EditText account, name;
    Button btnOk;
    String def = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_zhifubao);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("添加支付宝");
        initView();
        initData();
    }

    private void initData() {
        // Null when the launching intent carries no def extra.
        def = getIntent().getStringExtra("def");
    }

    private void initView() {
        account = (EditText) findViewById(R.id.account);
        name = (EditText) findViewById(R.id.name);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    public void saveAccount() {
        Map<String, String> map = new HashMap<>();
        SPUtil.getInstance();
        // Falls back to the literal "userName" when nothing is stored under that key.
        map.put("userName", SPUtil.getString("userName", "userName"));
        map.put("alipayAccount", account.getText().toString());
        map.put("alipayName", name.getText().toString());
        HttpUtil.post("http://shop.example/MotherInHand/app/appuser/addAlipay", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Every callback re-enables the button and closes the dialog, so the form is
                // unlocked whichever way the request ends.
                btnOk.setEnabled(true);
                closeDialog();
                NewJsonResult njr = JsonUtil.jsontobean(result);
                if ("C10000".equals(njr.getCode())) {
                    ToastUtil.toastShort("保存成功");
                    // Both actions go through LocalBroadcastManager, so only receivers registered
                    // in this app process for Zhifubao_Refresh or Cash_Refresh see them.
                    Intent intent = new Intent();//发送一个广播通知刷新
                    intent.setAction("Zhifubao_Refresh");
                    LocalBroadcastManager.getInstance(AddZhifubaoActivity.this).sendBroadcast(intent);
                    Intent intent2 = new Intent();//发送一个广播通知刷新
                    intent2.setAction("Cash_Refresh");
                    LocalBroadcastManager.getInstance(AddZhifubaoActivity.this).sendBroadcast(intent2);
                    Intent intent3 = new Intent();
                    intent3.putExtra("applay_number", account.getText().toString());
                    // The response data must be a JSON object with an id field; otherwise this
                    // throws before the result is set.
                    intent3.putExtra("applay_id", JsonUtil.json2map(njr.getData().toString()).get("id").toString());
                    setResult(RESULT_OK, intent3);
                    finish();
                } else {
                    ToastUtil.toastShort(njr.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                btnOk.setEnabled(true);
                closeDialog();
                ExceptionUtil.handleException(ex, "");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                btnOk.setEnabled(true);
                closeDialog();
            }

            @Override
            public void onFinished() {
                btnOk.setEnabled(true);
                closeDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Account is checked before name, so with both empty only the account message
                // shows and nothing is sent.
                if (TextUtils.isEmpty(account.getText().toString())) {
                    ToastUtil.toastShort("账号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(name.getText().toString())) {
                    ToastUtil.toastShort("姓名不能为空");
                    return;
                }
                // Disabled before the request so a second tap can't post a duplicate save.
                btnOk.setEnabled(false);
                showDialog("正在保存,请稍后");
                saveAccount();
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
        // Closes the analytics page session opened in onResume.
        MobclickAgent.onPause(this);
    }
}
