/*
 * Shows the user's shopping cart in a list and acts on the rows marked checked, in either checkout
 * mode or delete mode. load posts the stored user name with a fixed first page (start 0, size 30)
 * and refills the list that ShopCartAdapter displays. A local "ShopCart_Refresh" broadcast reruns
 * load without toasting. When the bottom button is pressed, onClick gathers the checked rows into
 * ids and select. The editable flag, flipped by the toolbar's right button, then decides whether
 * those rows are deleted on the server and the cart reloaded, or handed to ConfirmOrderActivity.
 */
package cn.elvotro.qsmm.amodule.shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.order.activity.ConfirmOrderActivity;
import cn.elvotro.qsmm.amodule.shop.adapter.ShopCartAdapter;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.LogUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartActivity extends BaseToolBarActy implements View.OnClickListener{
    ListView listView;
    ShopCartAdapter shopCartAdapter;
    /**
     * Backing list shared with shopCartAdapter; load clears and refills this same instance in
     * place, so assigning a new list object would leave the adapter showing the old one.
     */
    List<Map<String,Object>> list;
    /**
     * Rows found checked on the last bottom-button press; cleared and rebuilt on each press and
     * handed to the order screen as a Serializable.
     */
    List<Map<String,Object>> select;

    /**
     * False means checkout mode and true means delete mode; only onToolBarRightBtnClick changes
     * it.
     */
    boolean editable = false;

    View payView;
    CheckBox checkBox;
    TextView totalPrice;
    Button okBtn;
    /**
     * Comma-joined cartId values of the checked rows, rebuilt in onClick and read by doDelete; for
     * example, checked rows with cartId 5 and 9 give "5,9".
     */
    String ids ="";
    String shopCartId ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcart);

        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);

        setToolbarRightBtnText("编辑");

        setToolbarTitle("购物车");

        select = new ArrayList<>();

        // initView must run before initData, because load's callback writes into list and
        // shopCartAdapter, and both are created in initView.
        initView();
        initData();

        // 重新登录后由LoginActivity发送ShopCart_Refresh
        IntentFilter intentFilter = new IntentFilter("ShopCart_Refresh");
        // Paired with the unregister call in onDestroy; each broadcast calls load(1), which
        // reloads quietly and skips the failure toast.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load(1);
        }
    };

    /**
     * Rounds to two decimals by scaling to hundredths: 12.345 becomes Math.round(1234.5) = 1235,
     * then 12.35. String.valueOf keeps a trailing ".0" for whole amounts, so 3 shows as "3.0".
     */
    public void setTotal(float total){
        float roundedPrice = Math.round(total * 100) / (float)100;
        totalPrice.setText(String.valueOf(roundedPrice));
    }

    private void initData() {
        load(0);
    }

    /**
     * type 0 toasts the server message when the code is neither C10000 nor U10010; type 1, used by
     * the refresh broadcast, stays silent. A loading dialog opens first and is closed again in
     * every callback.
     */
    private void load(final int type) {
        showDialog("正在加载");
        Map<String, String> params = new HashMap<>();
        params.put("userName", SPUtil.getInstance().getString("userName", "userName"));
        params.put("startIndex", "0");
        params.put("pageSize","30");
        HttpUtil.post("http://api.example/MotherInHand/app/appindex/selShoppingCart", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeDialog();
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                LogUtil.i(result);
                // C10000 replaces the rows in place. U10010 leaves the list untouched and passes
                // control to ActyUtil.checkLogin. Any other code empties the cart view.
                if ("C10000".equals(jsonResult.getCode())) {
                    list.clear();
                    list.addAll(JsonUtil.json2list(jsonResult.getData().toString()));
                    shopCartAdapter.notifyDataSetChanged();
                }else if ("U10010".equals(jsonResult.getCode())) {
                    ActyUtil.checkLogin(ShopCartActivity.this);
                } else {
                    list.clear();
                    shopCartAdapter.notifyDataSetChanged();
                    if (type == 0) {
                        ToastUtil.toastShort(jsonResult.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeDialog();
                ExceptionUtil.handleException(ex, "");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                closeDialog();
            }

            @Override
            public void onFinished() {
                closeDialog();
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        shopCartAdapter = new ShopCartAdapter(this, list);
        listView.setAdapter(shopCartAdapter);

        payView = findViewById(R.id.layout_pay);
        okBtn = (Button)findViewById(R.id.balance);
        okBtn.setOnClickListener(this);

        checkBox = (CheckBox)findViewById(R.id.checkbox);
        totalPrice = (TextView)findViewById(R.id.total_price);

        // Checking or unchecking select-all marks every row through the adapter and redraws the
        // list; no total is recalculated here.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                shopCartAdapter.setCheckAll(isChecked);
                shopCartAdapter.notifyDataSetChanged();
            }
        });
    }



    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    @Override
    protected void onToolBarRightBtnClick() {
        // Delete mode hides the payment bar and relabels the bottom button 删除 (delete); leaving it
        // restores the bar and the 结算 (checkout) label. Row check states are kept across the
        // switch.
        if(!editable){
            editable= true;
            setToolbarRightBtnText("完成");
            payView.setVisibility(View.GONE);
            okBtn.setText("删除");
        }else {
            editable = false;
            setToolbarRightBtnText("编辑");
            payView.setVisibility(View.VISIBLE);
            okBtn.setText("结算");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.balance:
                // Only rows whose "checked" entry is present and true are counted; a row with no
                // such entry counts as unchecked.
                int count=0;
                ids ="";
                select.clear();
                for (Map m:list){
                    if(m.get("checked")!=null) {
                        if ((boolean) m.get("checked")) {
                            ids += m.get("cartId").toString() + ",";
                            count++;
                            select.add(m);
                        }
                    }
                }
                // Drops the trailing comma that the loop leaves: "5,9," becomes "5,9".
                if(ids.length()>0&&ids.endsWith(",")){
                    ids = ids.substring(0,ids.length()-1);
                }
                // With nothing checked, the user gets a toast and no request is sent, so doDelete
                // and doBalance always see at least one selected row.
                if(count>0){
                    if(editable){//删除
                        doDelete();
                    }else {//结算
                        doBalance();
                    }
                }else {
                    ToastUtil.toastShort("请选择商品");
                    return;
                }
                break;
        }
    }

    /**
     * Relies on ids having just been built by onClick. The request sends it under "ids"; on C10000
     * the cart reloads with type 0, otherwise the server message is toasted.
     */
    private void doDelete() {
        Map m = new HashMap();
        m.put("ids",ids);
        showDialog("正在删除");
        HttpUtil.post("http://api.example/MotherInHand/app/appindex/delShoppingCart", m, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeDialog();
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                if("C10000".equals(jsonResult.getCode())){
                    load(0);
                }else {
                    ToastUtil.toastShort(jsonResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ExceptionUtil.handleException(ex,"删除数据出现异常");
                closeDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                closeDialog();
            }

            @Override
            public void onFinished() {
                closeDialog();
            }
        });
    }

    /**
     * The next screen receives type "shopcart" and a Bundle under "data" that holds the selected
     * rows under "list".
     */
    private void doBalance() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtra("type","shopcart");
        bundle.putSerializable("list", (Serializable) select);
        intent.putExtra("data",bundle);
        ActyUtil.startActivity(this, ConfirmOrderActivity.class,intent);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking for analytics, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
