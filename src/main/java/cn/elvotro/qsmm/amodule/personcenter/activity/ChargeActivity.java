/*
 * Tops up the user's balance with WeChat or Alipay through the Ping++ payment SDK. The two radio
 * buttons act as one group through cbocl, which also sets the type code sent as payType. The OK
 * button checks the typed amount, posts it to the recharge request, and hands the returned data to
 * Pingpp.createPayment. The SDK reports the outcome through onActivityResult, which sends a
 * "Balance_Refresh" local broadcast on success.
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.LogUtil;
import cn.elvotro.qsmm.utils.ParamUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CommonCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeActivity extends BaseToolBarActy implements View.OnClickListener {
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    RadioButton cbWeixin, cbZhfubao;
    /**
     * Both payment radio buttons, filled in initView. cbocl walks this list so that only the
     * tapped button stays checked.
     */
    List<RadioButton> listCb = null;
    Button okBtn;
    EditText moneyEdit;
    // "2" is WeChat, "1" is Alipay
    String type = "2";
    /**
     * Checks the tapped button, unchecks the other, and sets type from which one was tapped:
     * cb_weixin gives "2" and any other button gives "1". The buttons are not in a shared
     * RadioGroup, so this listener is what makes them exclusive.
     */
    View.OnClickListener cbocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (RadioButton rb : listCb) {
                if (rb.getId() == v.getId()) {
                    if (R.id.cb_weixin == v.getId()) {
                        type = "2";
                    } else {
                        type = "1";
                    }
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("充值");
        initView();
        initData();
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    @Override
    protected void onToolBarRightBtnClick() {
        // The right toolbar button opens the add-Alipay-account screen without waiting for a
        // result.
        ActyUtil.startActivity(this, AddZhifubaoActivity.class);
    }

    private void initView() {
        listCb = new ArrayList<>();
        cbWeixin = (RadioButton) findViewById(R.id.cb_weixin);
        cbWeixin.setOnClickListener(cbocl);
        cbZhfubao = (RadioButton) findViewById(R.id.cb_zhifubao);
        cbZhfubao.setOnClickListener(cbocl);
        listCb.add(cbWeixin);
        listCb.add(cbZhfubao);
        okBtn = (Button) findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(this);
        moneyEdit = ((EditText) findViewById(R.id.money));
        // Keeps the amount at two decimals at most, without leading zeros
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same amount rules as the withdrawal screen. "3.456" is cut to "3.45", a
                // lone "." becomes "0.", and "07" becomes "0". Each setText runs the watcher
                // again, and the corrected text passes every check.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        moneyEdit.setText(s);
                        moneyEdit.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyEdit.setText(s);
                    moneyEdit.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyEdit.setText(s.subSequence(0, 1));
                        moneyEdit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        moneyEdit.addTextChangedListener(textWatcher);
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String moneyStr = moneyEdit.getText().toString();
                // -1 marks an amount that could not be parsed
                float money = -1;
                try {
                    // Empty or non-numeric text throws and leaves money at -1. For example, "" or
                    // "abc" ends at the format-error toast.
                    money = Float.parseFloat(moneyStr);
                } catch (Exception e) {
                }
                // Zero in any form, such as "0", "0." or "0.00", parses to 0 and is refused before
                // any request is made.
                if (money == 0) {
                    ToastUtil.toastShort("充值金额不能为0");
                    return;
                }
                if (money == -1) {
                    ToastUtil.toastShort("充值金额格式错误");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("payType", type);
                // String.valueOf re-formats the parsed float, so a typed "5" is sent as "5.0" and
                // "12.34" as "12.34".
                params.put("amount", String.valueOf(money));
                SPUtil.getInstance();
                // The user name comes from SPUtil, with "userName" as the fallback value.
                params.put("userName", SPUtil.getString("userName", "userName"));
                HttpUtil.post("http://api.example/server/app/personal/recharge", params, new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                        if ("C10000".equals(jsonResult.getCode())) {
                            // The reply's data is handed to Ping++ as the payment to start. The
                            // SDK opens the chosen channel and answers through onActivityResult
                            // with REQUEST_CODE_PAYMENT.
                            Pingpp.createPayment(ChargeActivity.this, jsonResult.getData().toString());
                        } else {
                            ToastUtil.toastShort(jsonResult.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network errors show the exception's own message, not a fixed text.
                        ToastUtil.toastShort(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
        }
    }

    public void payV2(View v) {
        // Builds a fixed request of 0.01 with pay_type zhifubao, wraps it through
        // ParamUtil.getParam with "2004", and sends it as a GET. The reply is passed to
        // JsonUtil.json2bean.
        Map<String, Object> map = new HashMap<>();
        map.put("pay_type", "zhifubao");
        map.put("total_amount", "0.01");
        HttpUtil.get("http://app.example/app/servlet/Service", ParamUtil.getParam("2004", map), new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JsonUtil.json2bean(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ExceptionUtil.handleException(ex, "");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only Ping++ replies are handled here, and only when the result is RESULT_OK.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // pay_result decides the branch. "success" shows a toast and broadcasts
                // "Balance_Refresh"; any other value shows error_msg and logs extra_msg.
                String result = data.getExtras().getString("pay_result");
                if ("success".equals(result)) {
                    Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction("Balance_Refresh");
                    // The broadcast goes through LocalBroadcastManager, so only receivers inside
                    // this app that listen for "Balance_Refresh" get it.
                    LocalBroadcastManager.getInstance(ChargeActivity.this).sendBroadcast(intent);
                } else {
                    String errorMsg = data.getExtras().getString("error_msg");
                    ToastUtil.toastShort(errorMsg);
                    String extraMsg = data.getExtras().getString("extra_msg");
                    LogUtil.i(extraMsg);
                }
            }
        }
    }

    public void onResume() {
        super.onResume();
        // Reports the page to the Umeng analytics session; this is paired with the call in
        // onPause.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
