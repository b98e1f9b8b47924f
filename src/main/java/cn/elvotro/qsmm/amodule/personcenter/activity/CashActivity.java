/*
 * Lets the user withdraw balance to an Alipay account. On open it shows the balance from the
 * "balance" extra and loads the default Alipay account from the server, showing either the account
 * row or an add-account row. Tapping those rows opens the select or add screens, and their replies
 * set applay_id and applay_number in onActivityResult. A local "Cash_Refresh" broadcast reloads
 * the default account. doCash posts the typed amount with applay_id; on success it closes the
 * screen and sends "Balance_Refresh".
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CommonCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashActivity extends BaseToolBarActy implements View.OnClickListener {
    /**
     * Request codes for the add and select screens; onActivityResult tells the two replies apart
     * by these values.
     */
    private final int AddZFB = 1000;
    private final int SelectZFB = 1001;
    /**
     * applay_id is the account id sent with a withdrawal, and doCash stops with a toast while it
     * is empty. applay_number is the account text shown in cashText.
     */
    String applay_id, applay_number;
    String balance;
    View zhifibao;
    View layoutZhifubao, layoutZhifubaono;
    TextView cashText, balanceText;
    List<Map<String, Object>> list;
    EditText money;
    Button btnOk;
    /**
     * Reloads the default account whenever a "Cash_Refresh" local broadcast arrives. It is
     * registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Cash_Refresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(br, intentFilter);

        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("提现");
        initView();
        initData();
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    private void initView() {
        // zhifibao and layoutZhifubao both point to the layout_zhifubao view. One is used for the
        // click listener and the other for showing or hiding the row.
        zhifibao = findViewById(R.id.layout_zhifubao);
        zhifibao.setOnClickListener(this);
        cashText = (TextView) findViewById(R.id.cash_text);
        layoutZhifubao = findViewById(R.id.layout_zhifubao);
        layoutZhifubaono = findViewById(R.id.layout_zhifubao_no);
        layoutZhifubaono.setOnClickListener(this);
        balanceText = ((TextView) findViewById(R.id.balance_text));
        money = ((EditText) findViewById(R.id.money));
        // Keeps the amount at two decimals at most, without leading zeros
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts anything past two decimals. For "12.345" the dot is at index 2 and 6 - 1 -
                // 2 = 3 > 2, so the text becomes its first 5 characters, "12.34", with the cursor
                // at the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        money.setText(s);
                        money.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", and the cursor is placed after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    money.setText(s);
                    money.setSelection(2);
                }

                // A leading zero may only be followed by a dot, so "05" is cut back to "0" while
                // "0.5" stays. Each setText runs this watcher again, but the corrected text passes
                // every check, so the chain of calls stops.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        money.setText(s.subSequence(0, 1));
                        money.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        money.addTextChangedListener(textWatcher);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
    }

    private void initData() {
        // The balance is shown exactly as the calling screen passed it, without any formatting.
        balance = getIntent().getStringExtra("balance");
        balanceText.setText(balance);
        load();
    }

    /**
     * load returns at once while this is true; the success reply sets it back to false.
     */
    boolean loading = false;

    private void load() {
        if (loading) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        SPUtil.getInstance();
        map.put("userName", SPUtil.getString("userName", "userName"));
        HttpUtil.post("http://api.example/server/app/appuser/selDefaultAlipay", map, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                if ("C10000".equals(jsonResult.getCode())) {
                    // Fills the shown account and applay_id from the reply's alipayAccount and id
                    // fields. A withdrawal can then go ahead without the user picking an account.
                    Map<String, Object> rmap = JsonUtil.json2map(jsonResult.getData().toString());
                    cashText.setText(rmap.get("alipayAccount").toString());
                    applay_id = rmap.get("id").toString();
                    layoutZhifubao.setVisibility(View.VISIBLE);
                    layoutZhifubaono.setVisibility(View.GONE);
                } else if ("C10008".equals(jsonResult.getCode())) {
                    layoutZhifubaono.setVisibility(View.VISIBLE);
                    layoutZhifubao.setVisibility(View.GONE);
                } else {
                    ToastUtil.toastShort(jsonResult.getMessage());
                }
                // Only the success callback resets the flag; onError leaves it as it is.
                loading = false;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                doCash();
                break;
            case R.id.layout_zhifubao:
                // Picks another saved account; the reply comes back to onActivityResult under
                // SelectZFB.
                ActyUtil.startActivityForResult(this, ZhifubaoActivity.class, SelectZFB);
                break;
            case R.id.layout_zhifubao_no:
                // Opens the add-account screen with the extra def=1; the reply comes back under
                // AddZFB.
                ActyUtil.startActivityForResult(this, AddZhifubaoActivity.class, AddZFB, "def", "1");
                break;
        }
    }

    private void doCash() {
        if (TextUtils.isEmpty(applay_id)) {
            ToastUtil.toastShort("请选择支付宝账号");
            return;
        }
        // Disabled during the request so repeated taps cannot send a second withdrawal. A
        // non-success reply or a network error turns it back on.
        btnOk.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        // The amount is sent as the raw text from the field, after the watcher has limited it to
        // two decimals.
        map.put("amount", money.getText().toString());
        SPUtil.getInstance();
        map.put("userName", SPUtil.getString("userName", "userName"));
        map.put("id", applay_id);
        HttpUtil.post("http://api.example/server/app/personal/withdrawals", map, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                if ("C10000".equals(jsonResult.getCode())) {
                    ToastUtil.toastShort("提现成功");
                    // Closes this screen and sends a "Balance_Refresh" local broadcast for screens
                    // that listen for it.
                    finish();
                    Intent intent = new Intent();
                    intent.setAction("Balance_Refresh");
                    LocalBroadcastManager.getInstance(CashActivity.this).sendBroadcast(intent);
                } else {
                    ToastUtil.toastShort(jsonResult.getMessage());
                    btnOk.setEnabled(true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                btnOk.setEnabled(true);
                ExceptionUtil.handleException(ex, "提现失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes read the same applay_number and applay_id extras and end in the same
        // display: account row shown, add row hidden. A reply other than RESULT_OK keeps the
        // current account.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AddZFB) {
                applay_number = data.getStringExtra("applay_number");
                applay_id = data.getStringExtra("applay_id");
                layoutZhifubao.setVisibility(View.VISIBLE);
                layoutZhifubaono.setVisibility(View.GONE);
                cashText.setText(applay_number);
            }
            if (requestCode == SelectZFB) {
                applay_number = data.getStringExtra("applay_number");
                applay_id = data.getStringExtra("applay_id");
                layoutZhifubao.setVisibility(View.VISIBLE);
                layoutZhifubaono.setVisibility(View.GONE);
                cashText.setText(applay_number);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate before the activity is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
