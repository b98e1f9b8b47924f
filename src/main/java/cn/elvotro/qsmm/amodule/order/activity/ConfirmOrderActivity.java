/*
 * Shows the goods about to be ordered, fetches the user's default shipping address with its
 * freight, and submits the order. initView reads the launch Intent and fills the item list. The
 * "type" extra picks whether it reads a cart list, an existing order list or a single product. It
 * also builds comma-joined id and quantity strings and sums totalprice. load, onActivityResult and
 * the delivery popup all update the address, freight or delivery mode, and each recomputes
 * totalpay: totalprice plus freight, or totalprice alone when delivery is "1". createOrder posts
 * everything once, and the receiver registered in onCreate and removed in onDestroy reruns load on
 * each "Confirm_Order_Refresh" local broadcast.
 */
package cn.elvotro.qsmm.amodule.order.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.shop.activity.AddressEditorActivity;
import cn.elvotro.qsmm.amodule.shop.activity.SelectAddressActivity;
import cn.elvotro.qsmm.amodule.shop.adapter.ShopCartAdapter;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;
import cn.elvotro.qsmm.views.SelectPopupWindow;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单页面控制
 */
public class ConfirmOrderActivity extends BaseToolBarActy implements View.OnClickListener {

    private Context mContext;
    /**
     * Request code passed when opening SelectAddressActivity and matched again in
     * onActivityResult.
     */
    private final int SELECT_ADDRESS=100;
    ListView listView;
    PopupWindow popuwindow;
    TextView phoneText;      //电话号
    TextView nameText;       //姓名
    TextView addressText;    //地址
    TextView kuaidi;         //配送方式
    TextView totalText;      //总价格
    TextView buyerMessage;   //留言框

    /**
     * Chooses the branch in initView that reads items; a null or unknown value leaves the list and
     * product_sheet_id empty, so createOrder refuses with a toast.
     */
    String type = "";
    List<Map<String, Object>> orderList;
    ShopCartAdapter shopCartAdapter;
    /**
     * These strings are built with a trailing comma per item, e.g. product ids 5 and 7 give
     * "5,7,"; createOrder strips the final comma before sending.
     */
    String product_sheet_id = "";
    String numbers = "";
    /**
     * Freight for the current address; set from the "freight" extra, the load response or a picked
     * address, and left out of totalpay while delivery is "1".
     */
    float freight = 0;
    View postView;      //收货人信息布局
    View nopostView;    //添加地址布局
    Map postMap;        //收货人信息
    View kuaidiView;    //快递布局

    ArrayList<? extends Map<String, Object>> list;
    /**
     * Sum of unit price times quantity over all items, without freight.
     */
    float totalprice = 0;
    float totalpay = 0;
    String shopCartId = "";
    String detailIds = "";
    String delivery = "0";  //配送方式,0快递，1自提
    /**
     * Stays empty until an order is created; once set, createOrder refuses to submit again.
     */
    String orderId = "";
    /**
     * Empty or null means no address is chosen, which blocks createOrder.
     */
    String postId;      //收货地址id
    Button btnOk;       //确认生成订单

    public ConfirmOrderActivity() {
        // The context is the activity itself; the order callback uses it to reach
        // LocalBroadcastManager.
        this.mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_order);

        //设置toolbar样式
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("确认订单");

        // initView must run first, because load's callback writes into the views that initView
        // looks up.
        initView();
        initData();

        //注册广播
        IntentFilter intentFilter = new IntentFilter("Confirm_Order_Refresh");
        // Registered after the views exist, since the receiver calls load, which fills them.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-fetches the default address and freight, e.g. after an address was added through
            // AddressEditorActivity.
            load();
        }
    };

    private void initData() {
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        // First address and freight request; the screen shows initView's totals until it answers.
        load();
    }

    /**
     * 获取默认收货地址及运费
     */
    private void load() {
        Map<String, String> param = new HashMap();
        param.put("userName", SPUtil.getInstance().getString("userName","userName"));
        HttpUtil.post("http://shop.example/app/order/selAddressFreight", param, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                if ("C10000".equals(jsonResult.getCode())) {
                    // A non-null map means a default address exists; null means none, and the
                    // add-address layout is shown instead.
                    Map<String, Object> map = JsonUtil.json2map(jsonResult.getData().toString());
                    if(map!=null){
                        phoneText.setText(map.get("phone").toString());
                        nameText.setText(map.get("consignee").toString());
                        addressText.setText("收货地址：" + map.get("places").toString() + map.get("addressDetail").toString());
                        postId = map.get("id").toString();
                        postView.setVisibility(View.VISIBLE);
                        nopostView.setVisibility(View.GONE);
                        // Freight comes with the address, and the label and total follow the
                        // current delivery mode: totalprice 30 with freight 8 shows "￥38.00" for
                        // shipping, or "￥30.00" after pickup was picked.
                        freight = Float.parseFloat(map.get("freight").toString());
                        kuaidi.setText("1".equals(delivery) ? "上门自提" : "快递" + freight + "元");
                        totalpay = totalprice + ("1".equals(delivery) ? 0 : freight);
                        totalText.setText("￥" + df.format(totalpay));
                    }else{
                        // Clearing the id makes createOrder ask for an address.
                        postId = "";
                        postView.setVisibility(View.GONE);
                        nopostView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.toastShort(jsonResult.getMessage());
                    // On a rejected request, the message is shown and the add-address layout
                    // replaces the address; postId keeps its earlier value.
                    postView.setVisibility(View.GONE);
                    nopostView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.toastShort(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.order_list);
        phoneText = (TextView) findViewById(R.id.phone);
        nameText = (TextView) findViewById(R.id.name);
        addressText = (TextView) findViewById(R.id.address);
        type = getIntent().getStringExtra("type");
        orderList = new ArrayList<>();

        postView = findViewById(R.id.post);
        postView.setOnClickListener(this);
        nopostView = findViewById(R.id.nopost);
        nopostView.setOnClickListener(this);

        kuaidi = (TextView) findViewById(R.id.kuaidi);//快递
        kuaidiView = findViewById(R.id.layout_kuaidi);
        kuaidiView.setOnClickListener(this);

        totalText = (TextView) findViewById(R.id.total);//总价

        buyerMessage = (TextView) findViewById(R.id.buyer_message); //留言框

        initPopupWindow();
        //购物车进来
        if ("shopcart".equals(type)) {
            // Cart entries carry cartId, detailId, productId, nums and specPrice, and all five are
            // collected.
            list = (ArrayList<? extends Map<String, Object>>) getIntent().getBundleExtra("data").getSerializable("list");
            for (Map<String, Object> map : list) {
                shopCartId += map.get("cartId") + ",";
                detailIds += map.get("detailId") + ",";
                product_sheet_id += map.get("productId") + ",";
                numbers += map.get("nums") + ",";
                // Example: specPrice "12.5" and nums "2" add 25.0 to totalprice.
                totalprice += (Float.parseFloat(map.get("specPrice").toString()) * Integer.parseInt(map.get("nums").toString()));
            }
            orderList.addAll(list);
            shopCartAdapter = new ShopCartAdapter(this, orderList, "order");
            listView.setAdapter(shopCartAdapter);
        }

        if ("order".equals(type)) {
            // Existing order entries give no cart or detail ids, so createOrder later sends an
            // empty detailIds and no cartIds.
            List<Map> oList = (List<Map>) getIntent().getBundleExtra("data").getSerializable("list");
            for (Map map : oList) {
                product_sheet_id += map.get("specile_id") + ",";
                numbers += map.get("numbers") + ",";
                // Unit price and quantity are copied as strings under univalent and quantity, keys
                // the other two branches do not set.
                map.put("univalent", map.get("product_univalent").toString());
                map.put("quantity", map.get("numbers").toString());
                orderList.add(map);
                shopCartAdapter = new ShopCartAdapter(this, orderList, "order");
                listView.setAdapter(shopCartAdapter);
                totalprice += (Float.parseFloat(map.get("product_univalent").toString()) * Integer.parseInt(map.get("numbers").toString()));
            }
            // In this branch freight comes from the "freight" extra; a later load response can
            // replace it.
            freight = Float.parseFloat(getIntent().getStringExtra("freight").toString());
        }

        if ("product".equals(type)) {
            // A single product uses the same keys as a cart entry.
            Map map = (Map) getIntent().getBundleExtra("data").getSerializable("map");
            shopCartId += map.get("cartId") + ",";//购物车id
            detailIds += map.get("detailId") + ",";//详细表id
            product_sheet_id += map.get("productId") + ",";//商品id
            numbers += map.get("nums") + ",";//商品数量
            totalprice += (Float.parseFloat(map.get("specPrice").toString()) * Integer.parseInt(map.get("nums").toString()));
            orderList.add(map);
            shopCartAdapter = new ShopCartAdapter(this, orderList, "order");
            listView.setAdapter(shopCartAdapter);
        }
        // The first figures assume shipping, matching the initial delivery "0".
        kuaidi.setText("快递" + freight + "元");
        totalpay = totalprice + freight;
        totalText.setText("￥" + df.format(totalpay));
    }

    /**
     * Always two decimals and at least one integer digit, e.g. 38.5 gives "38.50" and 0.5 gives
     * "0.50".
     */
    DecimalFormat df = new DecimalFormat("######0.00");

    private void initPopupWindow() {
        //实例化SelectPopupWindow
        popuwindow = new SelectPopupWindow(this, itemsOnClick);
    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Handles the popup's two buttons; each one updates the label, total and delivery mode,
        // then closes the popup.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.kuaidi://快递
                    kuaidi.setText("快递" + freight + "元");
                    totalpay = totalprice + freight;
                    totalText.setText("￥" + df.format(totalpay));
                    popuwindow.dismiss();
                    delivery = "0";
                    break;
                case R.id.ziti://自提
                    kuaidi.setText("上门自提");
                    // Pickup drops freight: with totalprice 30 the total becomes "￥30.00".
                    totalpay = totalprice;
                    totalText.setText("￥" + df.format(totalpay));
                    popuwindow.dismiss();
                    delivery = "1";
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok://确认订单
                createOrder();
                break;
            case R.id.post://收货人信息布局
                // The chosen address comes back through onActivityResult under SELECT_ADDRESS.
                ActyUtil.startActivityForResult(this, SelectAddressActivity.class,SELECT_ADDRESS);
                break;
            case R.id.nopost:
                // No result is awaited here; the screen picks up the new address only through load
                // on a refresh broadcast.
                ActyUtil.startActivity(this,AddressEditorActivity.class,"title","新增地址");
                break;
            case R.id.layout_kuaidi:
                //显示窗口
                popuwindow.showAtLocation(ConfirmOrderActivity.this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 提交订单
     */
    private void createOrder() {
        // Checks run in order: a product list first, then an address; only when both pass is a
        // request built.
        if(TextUtils.isEmpty(product_sheet_id)){
            ToastUtil.toastShort("请选择商品");
        }else if(TextUtils.isEmpty(postId)){
            ToastUtil.toastShort("请选择收货地址");
        }else{
            Map<String, String> param = new HashMap();
            // cartIds is only sent when cart ids were collected, that is for cart and
            // single-product entries.
            if (!TextUtils.isEmpty(shopCartId)){
                // Trimming writes back into the fields, so a later call finds no trailing comma
                // and the endsWith check keeps it from cutting a real character: "3,9," becomes
                // "3,9" once.
                if(shopCartId.endsWith(",")){
                    shopCartId = shopCartId.substring(0,shopCartId.length()-1);
                }
                param.put("cartIds", shopCartId);//购物车id
            }

            if(!TextUtils.isEmpty(detailIds)){
                if(detailIds.endsWith(",")){
                    detailIds = detailIds.substring(0,detailIds.length()-1);
                }
            }
            if(!TextUtils.isEmpty(product_sheet_id)){
                if(product_sheet_id.endsWith(",")){
                    product_sheet_id = product_sheet_id.substring(0,product_sheet_id.length()-1);
                }
            }

            if(!TextUtils.isEmpty(numbers)){
                if(numbers.endsWith(",")){
                    numbers = numbers.substring(0,numbers.length()-1);
                }
            }
            // detailIds is sent even when empty.
            param.put("detailIds", detailIds);
            param.put("productIds", product_sheet_id);//商品id
            param.put("nums", numbers);//商品数量
            param.put("sendType", delivery);//配送方式
            param.put("addressId", postId);//地址id
            param.put("userName", SPUtil.getInstance().getString("userName","userName"));
            param.put("demand", buyerMessage.getText().toString());//买家留言
            // The request is built before this check, but nothing is posted once an orderId
            // exists.
            if (!TextUtils.isEmpty(orderId)){
                ToastUtil.toastShort("不能重复提交订单");
            }else{
                // The dialog is closed from onSuccess, onError and onFinished.
                showDialog("正在生成订单");
                HttpUtil.post("http://shop.example/app/order/createOrder", param, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                        if ("C10000".equals(jsonResult.getCode())) {
                            // Saving orderId blocks later submissions; the new id is passed to
                            // ChargeTypeActivity, and a "ShopCart_Refresh" broadcast goes out
                            // first.
                            orderId = JsonUtil.json2map(jsonResult.getData().toString()).get("orderId").toString();
                            Intent in = new Intent();
                            in.putExtra("orderId",orderId);
                            Intent intent = new Intent();
                            intent.setAction("ShopCart_Refresh");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            ActyUtil.startActivity(ConfirmOrderActivity.this,ChargeTypeActivity.class,in);

                        }else if("Q10001".equals(jsonResult.getCode())){
                            ToastUtil.toastShort("库存不足");

                        }else{
                            ToastUtil.toastShort(jsonResult.getMessage());
                        }
                        closeDialog();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // ExceptionUtil handles the failure with a fallback label.
                        ExceptionUtil.handleException(ex, "出错");
                        closeDialog();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        // Runs after every outcome, cancellation included, so the dialog never
                        // stays open.
                        closeDialog();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //收货人信息
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==SELECT_ADDRESS){
                // Expects a "data" bundle holding a serialized "map" with the same keys as the
                // load response.
                postMap = (Map) data.getBundleExtra("data").getSerializable("map");
                phoneText.setText(postMap.get("phone").toString());
                nameText.setText(postMap.get("consignee").toString());
                addressText.setText("收货地址：" + postMap.get("places").toString() + postMap.get("addressDetail").toString());
                postId = postMap.get("id").toString();
                // The new address's freight replaces the old one, and the total is recomputed for
                // the current delivery mode.
                freight = Float.parseFloat(postMap.get("freight").toString());
                kuaidi.setText("1".equals(delivery) ? "上门自提" : "快递" + freight + "元");
                totalpay = totalprice + ("1".equals(delivery) ? 0 : freight);
                totalText.setText("￥" + df.format(totalpay));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so later broadcasts no longer call load on this
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /********************************* 统计 ********************************/

    @Override
    public void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }
}
