/*
 * Shows the user's balance fetched from the server and opens ChargeActivity, CashActivity or
 * BalanceListActivity from three tappable rows. The balance loads once on create and again
 * whenever a local Balance_Refresh broadcast arrives. The receiver is registered in onCreate and
 * removed in onDestroy. The last fetched value is kept as text and handed to CashActivity.
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.bean.User;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class BalanceActivity extends BaseToolBarActy implements View.OnClickListener {
    View charge, cash, detail;
    TextView balance;
    /**
     * Holds the balance text from the last successful load. It is null until then, so CashActivity
     * gets a null balance extra if opened first.
     */
    String balanceStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("余额");
        initView();
        initData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Balance_Refresh");
        // Registered after initView, so a broadcast's reload always has the balance view to write
        // into.
        LocalBroadcastManager.getInstance(this).registerReceiver(br, intentFilter);
    }

    private void initView() {
        balance = (TextView) findViewById(R.id.balance);
        charge = findViewById(R.id.layout_charge);
        charge.setOnClickListener(this);
        cash = findViewById(R.id.layout_cash);
        cash.setOnClickListener(this);
        detail = findViewById(R.id.layout_detail);
        detail.setOnClickListener(this);
    }


    private void initData() {
        load();
    }

    private void load() {
        Map<String, String> map = new HashMap<>();
        SPUtil.getInstance();
        // Falls back to the literal "userName" when nothing is stored under that key.
        map.put("userName", SPUtil.getString("userName", "userName"));
        HttpUtil.post("http://shop.example/MotherInHand/app/personal/selBalance", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult njr = JsonUtil.jsontobean(result);
                if ("C10000".equals(njr.getCode())) {
                    // Data must be a JSON object with a balance field. Its text is shown as-is and
                    // kept for the CashActivity hand-off.
                    Map map1 = JsonUtil.json2map(njr.getData().toString());
                    balanceStr = map1.get("balance").toString();
                    balance.setText(map1.get("balance").toString());
                } else if ("U10010".equals(njr.getCode())) {
                    ActyUtil.checkLogin(BalanceActivity.this);
                } else {
                    ToastUtil.toastShort(njr.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_charge:
                ActyUtil.startActivity(this, ChargeActivity.class);
                break;
            case R.id.layout_cash:
                // Passes whatever balanceStr holds now, which may lag behind a reload still in
                // flight.
                ActyUtil.startActivity(this, CashActivity.class, "balance", balanceStr);
                break;
            case R.id.layout_detail:
                ActyUtil.startActivity(this, BalanceListActivity.class);
                break;
        }
    }

    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SPUtil.getInstance();
            key = SPUtil.getString("Key", "");
            user = (User) SPUtil.getInstance().readObject("user");
            load();
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate. Without it, the manager keeps a reference to this
        // activity's receiver after the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can time visits to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
