/*
 * Lets the user choose a payment method for an order and then pays it. The order id and total come
 * from the launching Intent, and the three radio buttons set type through one shared listener that
 * checks only the tapped button. On confirm, a balance payment (type "0") first opens
 * PasswordActivity and continues in onActivityResult with the entered password, while the other
 * types go straight to doPay. doPay posts the order to the server. A balance payment completes
 * there, and the other types hand the returned data to Pingpp, whose result also comes back
 * through onActivityResult.
 */
package cn.elvotro.qsmm.amodule.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import cn.elvotro.qsmm.utils.MD5Util;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeTypeActivity extends BaseToolBarActy implements View.OnClickListener{
    /**
     * Request code for PasswordActivity, matched in onActivityResult.
     */
    private final int Password_Result = 1000;


    View view;
    RadioButton cbWeixin;
    RadioButton cbZhfubao;
    RadioButton cbYue;
    Button okBtn;
    List<RadioButton> listCb = null;
    /**
     * Defaults to balance, so confirming without tapping a button takes the password path.
     */
    String type = "0";
    /**
     * Filled from PasswordActivity's result. It is sent only for balance payments, as an uppercase
     * MD5 hash.
     */
    String password = "";

    String orderId = "";
    float total = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_type);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("支付方式");
        initView();
        initData();
    }


    private void initData(){
        orderId = getIntent().getStringExtra("orderId");
        // Set to -1 when the Intent carries no total.
        total = getIntent().getFloatExtra("total",-1);
    }

    private void initView(){
        view = findViewById(R.id.activity_charge_type);
        cbWeixin = (RadioButton)findViewById(R.id.cb_weixin);
        cbWeixin.setOnClickListener(cbocl);
        cbZhfubao = (RadioButton)findViewById(R.id.cb_zhifubao);
        cbZhfubao.setOnClickListener(cbocl);
        cbYue = (RadioButton)findViewById(R.id.cb_yue);
        cbYue.setOnClickListener(cbocl);
        //将所有类型加入到集合里
        listCb = new ArrayList<>();
        listCb.add(cbWeixin);
        listCb.add(cbZhfubao);
        listCb.add(cbYue);

        okBtn = (Button)findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(this);
    }


    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // A null or empty order id stops the payment before any request is made.
                if(TextUtils.isEmpty(orderId)){
                    ToastUtil.toastShort("订单数据异常");
                }else {
                    // balance payment asks for the password first
                    if(type.equals("0")){
                        ActyUtil.startActivityForResult(this,PasswordActivity.class,Password_Result);
                    }else{
                        doPay();
                    }

                }
                break;
        }
    }

    // "2" = WeChat, "1" = Alipay, "0" = account balance
    private View.OnClickListener cbocl = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks the tapped button and unchecks the others, acting as a radio group by hand.
            // The tapped id also decides type.
            for (RadioButton rb : listCb){
                if(rb.getId() == view.getId()){
                    if(R.id.cb_weixin == view.getId()){
                        type = "2";
                    }else if(R.id.cb_zhifubao == view.getId()){
                        type = "1";
                    }else{
                        type = "0";
                    }
                    rb.setChecked(true);
                }else{
                    rb.setChecked(false);
                }
            }
        }
    };

    /**
     * Sends payType and orderId, plus userName and the hashed password for balance payments. When
     * type is "0", password must already be set.
     */
    private void doPay(){

        showDialog("正在支付");
        Map<String ,String> map = new HashMap<>();
        if(type.equals("0")){
            // Falls back to the literal userName if none is stored.
            map.put("userName",SPUtil.getInstance().getString("userName","userName"));
            map.put("passwd", MD5Util.getMD5Str(password).toUpperCase());
        }
        map.put("payType",type);
        map.put("orderId",orderId);
        HttpUtil.post("http://app-server.example/api/app/order/payment", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeDialog();
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);

                if("C10000".equals(jsonResult.getCode())){
                    // Balance payments complete on the server. A local broadcast tells the order
                    // list to refresh, then this screen closes and the order list opens.
                    if(type.equals("0")){
                        Intent intent = new Intent();
                        intent.setAction("Order_Refresh");
                        LocalBroadcastManager.getInstance(ChargeTypeActivity.this).sendBroadcast(intent);
                        finish();
                        ActyUtil.startActivity(ChargeTypeActivity.this,MyOderActivity.class);
                        ToastUtil.toastShort("支付成功");
                    }else{
                        // For the other types, the response data goes to Pingpp, which reports
                        // back through onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
                        Pingpp.createPayment(ChargeTypeActivity.this, jsonResult.getData().toString());
                    }

                }else {
                    ToastUtil.toastShort(jsonResult.getMessage());
                }
                closeDialog();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ExceptionUtil.handleException(throwable,"支付出现问题");
                closeDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                closeDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two result checks are independent. This one continues a balance payment once
        // PasswordActivity returns a non-empty password.
        if(resultCode == RESULT_OK && requestCode == Password_Result){
            password = data.getStringExtra("password");
            if (!TextUtils.isEmpty(password)){
               doPay();
            }
        }

        // The Ping++ outcome arrives in the pay_result extra. Any value other than success shows
        // error_msg and logs extra_msg.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if ("success".equals(result)) {
                    Toast.makeText(this,"支付完成",Toast.LENGTH_SHORT).show();
                    // Closes this screen before opening the order list, so going back from the
                    // list does not return to the payment choice.
                    finish();
                    ActyUtil.startActivity(this,MyOderActivity.class);
                } else {
                    String errorMsg = data.getExtras().getString("error_msg");
                    ToastUtil.toastShort(errorMsg);
                    String extraMsg = data.getExtras().getString("extra_msg");
                    LogUtil.i(extraMsg);
                }
            }
        }
    }

    /**
     * Values that mHandler switches on in msg.what.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    break;
                }
                case SDK_AUTH_FLAG: {

                    break;
                }
                default:
                    break;
            }
        };
    };
    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics expects onResume and onPause to be reported in pairs for each activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
