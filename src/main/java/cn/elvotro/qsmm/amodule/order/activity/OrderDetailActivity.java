/*
 * Shows one order, passed in as a serialized HashMap under the "map" intent extra, and offers the
 * actions that fit its status. initView reads that map and fills the text views, product list,
 * item count and total; it must run before initData, because initData uses the buttons and panels
 * that initView looks up. initData chooses which action panels are visible from "orderStatus",
 * starts a one-second pay countdown for status "0", and wires the receipt, delete, pay, refund,
 * comment and shipping buttons. Receipt, delete and refund post the order id to the server and, on
 * code "C10000", send an "Order_Refresh" local broadcast. onDestroy cancels the timer that
 * initData creates.
 */
package cn.elvotro.qsmm.amodule.order.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.order.adapter.OrderDetailAdapter;
import cn.elvotro.qsmm.amodule.personcenter.activity.CommentActivity;
import cn.elvotro.qsmm.amodule.shop.activity.LogisticActivity;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUrl;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.TimeUtil;
import cn.elvotro.qsmm.utils.ToastUtil;
import cn.elvotro.qsmm.views.ZCommDlg;
import cn.elvotro.qsmm.views.ZDlg;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 订单详情Activity
 */

public class OrderDetailActivity extends BaseToolBarActy {
    Button btnDel;
    Button btnReceive, btnRefund, btnRefund2, btnComment, btnWuliu1, btnWuliu2, btnWuliu3, btnPay;
    /**
     * Order data from the intent. Keys read without a presence check include orderStatus, orderId,
     * createTime, products, sendType, freight, orderTotal, phone, consigneeAddress and consignee,
     * so any of them missing throws on toString; payTime and finishTime are checked with
     * containsKey first.
     */
    HashMap map;
    TextView freight, orderId, createTime, num, money, payTime, finishTime;
    ListView listView;
    OrderDetailAdapter orderDetailAdapter;
    TextView phone, address, name;
    View fukuanView;
    View daifahuo;
    View daishouhuo;
    View daipingjia;
    View viewsplite;
    /**
     * Drives the pay countdown. It is created in initData and cancelled in onDestroy.
     */
    Timer timer;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oder_detail);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("订单详情");
        initView();
        initData();
    }

    private void initData() {
        // Created for every status, even when no task is scheduled, so onDestroy always has a
        // timer to cancel.
        timer = new Timer();

        //待支付
        if ("0".equals(map.get("orderStatus").toString())) {
            fukuanView.setVisibility(View.VISIBLE);
            daifahuo.setVisibility(View.GONE);
            daishouhuo.setVisibility(View.GONE);
            daipingjia.setVisibility(View.GONE);
            final String time = map.get("createTime").toString();
            viewsplite.setVisibility(View.VISIBLE);
            // Sets the countdown text once right away; the timer task below then refreshes it
            // every tick.
            btnPay.setText("付款" + TimeUtil.timeDiff(time));

            // TimerTask runs on the timer's background thread, so the view updates are posted
            // through runOnUiThread, since Android views may only be changed on the UI thread.
            final TimerTask task = new TimerTask() {
                @Override public void run() {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            btnPay.setText("付款" + TimeUtil.timeDiff(time));
                            // Once timeDiff reports "00:00", the pay panel is hidden and the timer
                            // is cancelled, so no further ticks run.
                            if ("00:00".equals(TimeUtil.timeDiff(time))) {
                                fukuanView.setVisibility(View.GONE);
                                timer.cancel();
                            }
                        }
                    });
                }
            };
            // Zero delay and a 1000 ms period: the first tick fires at once, then one tick each
            // second.
            timer.schedule(task, 0, 1000);

        }

        //待发货
        if ("1".equals(map.get("orderStatus").toString())) {
            daifahuo.setVisibility(View.VISIBLE);
            daishouhuo.setVisibility(View.GONE);
            daipingjia.setVisibility(View.GONE);
            viewsplite.setVisibility(View.VISIBLE);
            fukuanView.setVisibility(View.GONE);
        }
        //待收货
        if ("2".equals(map.get("orderStatus").toString())) {
            daishouhuo.setVisibility(View.VISIBLE);
            daifahuo.setVisibility(View.GONE);
            daipingjia.setVisibility(View.GONE);
            viewsplite.setVisibility(View.VISIBLE);
            fukuanView.setVisibility(View.GONE);
        }
        //待评价
        if ("3".equals(map.get("orderStatus").toString())) {
            daipingjia.setVisibility(View.VISIBLE);
            viewsplite.setVisibility(View.VISIBLE);
            daifahuo.setVisibility(View.GONE);
            daishouhuo.setVisibility(View.GONE);
            fukuanView.setVisibility(View.GONE);
        }
        if ("4".equals(map.get("orderStatus").toString())) {
            daifahuo.setVisibility(View.GONE);
            daishouhuo.setVisibility(View.GONE);
            daipingjia.setVisibility(View.GONE);
            viewsplite.setVisibility(View.GONE);
        }

        if ("5".equals(map.get("orderStatus").toString())) {
            daifahuo.setVisibility(View.GONE);
            daishouhuo.setVisibility(View.GONE);
            daipingjia.setVisibility(View.GONE);
            viewsplite.setVisibility(View.GONE);
            fukuanView.setVisibility(View.GONE);
        }
        //申请退款
        if ("6".equals(map.get("orderStatus").toString())) {
            daifahuo.setVisibility(View.GONE);
            daishouhuo.setVisibility(View.GONE);
            daipingjia.setVisibility(View.GONE);
            viewsplite.setVisibility(View.GONE);
            fukuanView.setVisibility(View.GONE);
        }
        if ("7".equals(map.get("orderStatus").toString())) {
            daifahuo.setVisibility(View.GONE);
            daishouhuo.setVisibility(View.GONE);
            daipingjia.setVisibility(View.GONE);
            viewsplite.setVisibility(View.GONE);
            fukuanView.setVisibility(View.GONE);
        }


        // The order id travels in the button tag and is read back from the clicked view in
        // onClick.
        btnReceive.setTag(map.get("orderId").toString());
        btnReceive.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                final ZCommDlg zd = new ZCommDlg(OrderDetailActivity.this);
                zd.setTitle("收货提示");
                zd.setMessage("是否确认收货,确认收货后将无法退款");
                zd.show();
                final String orderId = v.getTag().toString();
                zd.addCancelListener(new ZDlg.ZDialogCancelInterface() {
                    @Override public boolean cancel() {
                        zd.dismiss();
                        return false;
                    }
                });
                zd.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                    @Override public boolean submit() {
                        zd.dismiss();

                        Map<String, String> params = new HashMap<>();
                        params.put("orderId", orderId);
                        // On "C10000" only the local broadcast is sent; this screen is neither
                        // closed nor redrawn, so any visible change depends on receivers of
                        // "Order_Refresh". Other codes show the server message as a toast.
                        HttpUtil.post("http://api.example/app/order/confirmGoods", params, new Callback.CommonCallback<String>() {
                            @Override public void onSuccess(String result) {

                                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                                if ("C10000".equals(jsonResult.getCode())) {
                                    Intent intent = new Intent();
                                    intent.setAction("Order_Refresh");
                                    LocalBroadcastManager.getInstance(OrderDetailActivity.this).sendBroadcast(intent);

                                } else {
                                    ToastUtil.toastShort(jsonResult.getMessage());
                                }
                            }

                            @Override public void onError(Throwable throwable, boolean isOnCallback) {
                                // Network or parse failures go to ExceptionUtil with an empty
                                // message; no toast is shown here.
                                ExceptionUtil.handleException(throwable, "");
                            }

                            @Override public void onCancelled(CancelledException e) {

                            }

                            @Override public void onFinished() {

                            }
                        });
                        return false;
                    }
                });
            }
        });
        // The delete flow mirrors confirm-receipt: a confirmation dialog, then a post of orderId
        // to delOrder, then the same broadcast or toast.
        btnDel.setTag(map.get("orderId").toString());
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final ZCommDlg zd = new ZCommDlg(OrderDetailActivity.this);
                zd.setTitle("删除提示");
                zd.setMessage("是否确认删除");
                zd.show();
                final String id = v.getTag().toString();
                zd.addCancelListener(new ZDlg.ZDialogCancelInterface() {
                    @Override public boolean cancel() {
                        zd.dismiss();
                        return false;
                    }
                });
                zd.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                    @Override public boolean submit() {
                        zd.dismiss();

                        Map<String, String> params = new HashMap<>();
                        params.put("orderId", id);
                        HttpUtil.post("http://api.example/app/order/delOrder", params, new Callback.CommonCallback<String>() {
                            @Override public void onSuccess(String result) {

                                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                                if ("C10000".equals(jsonResult.getCode())) {
                                    Intent intent = new Intent();
                                    intent.setAction("Order_Refresh");
                                    LocalBroadcastManager.getInstance(OrderDetailActivity.this).sendBroadcast(intent);

                                } else {
                                    ToastUtil.toastShort(jsonResult.getMessage());
                                }
                            }

                            @Override public void onError(Throwable throwable, boolean isOnCallback) {
                                ExceptionUtil.handleException(throwable, "");
                            }

                            @Override public void onCancelled(CancelledException e) {

                            }

                            @Override public void onFinished() {


                            }
                        });
                        return false;
                    }
                });


            }
        });


        // The pay button carries the whole order map as its tag. The click reads orderId and
        // orderTotal from it.
        btnPay.setTag(map);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Map<String, Object> map = (Map<String, Object>) v.getTag();

                Intent intent = new Intent();
                intent.putExtra("orderId", map.get("orderId").toString());
                // "total" is orderTotal alone, while the money label built in initView adds
                // freight to it.
                intent.putExtra("total", map.get("orderTotal").toString());
                ActyUtil.startActivity(OrderDetailActivity.this, ChargeTypeActivity.class, intent);

            }
        });
        // The tag holds the raw orderId object; the listener converts it with toString when the
        // dialog is confirmed.
        btnRefund.setTag(map.get("orderId"));
        btnRefund2.setTag(map.get("orderId"));


        // One listener serves both refund buttons and reads the id from whichever view was
        // clicked. Unlike the other dialogs, this one is shown only after both listeners are
        // attached.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(final View v) {
                final ZCommDlg zd = new ZCommDlg(OrderDetailActivity.this);
                zd.setTitle("退款提示");
                zd.setMessage("是否申请退款");
                zd.addCancelListener(new ZDlg.ZDialogCancelInterface() {
                    @Override public boolean cancel() {
                        zd.dismiss();
                        return false;
                    }
                });
                zd.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                    @Override public boolean submit() {
                        zd.dismiss();

                        String orderId = v.getTag().toString();

                        Map<String, String> params = new HashMap<>();
                        params.put("orderId", orderId);
                        HttpUtil.post("http://api.example/app/order/refundApply", params, new Callback.CommonCallback<String>() {
                            @Override public void onSuccess(String result) {

                                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                                if ("C10000".equals(jsonResult.getCode())) {

                                    // On success it opens RefundActivity, which lists status "6"
                                    // orders, and then broadcasts the refresh.
                                    ActyUtil.startActivity(OrderDetailActivity.this, RefundActivity.class);
                                    Intent intent = new Intent();
                                    intent.setAction("Order_Refresh");
                                    LocalBroadcastManager.getInstance(OrderDetailActivity.this).sendBroadcast(intent);
                                } else {
                                    ToastUtil.toastShort(jsonResult.getMessage());
                                }
                            }

                            @Override public void onError(Throwable throwable, boolean isOnCallback) {
                                ExceptionUtil.handleException(throwable, "");
                            }

                            @Override public void onCancelled(CancelledException e) {

                            }

                            @Override public void onFinished() {

                            }
                        });
                        return false;
                    }
                });
                zd.show();
            }
        };

        btnRefund.setOnClickListener(clickListener);
        btnRefund2.setOnClickListener(clickListener);
        btnComment.setTag(map);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Map<String, Object> params = (Map<String, Object>) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("order_id", params.get("orderId").toString());

                Bundle bundle = new Bundle();
                // Passes the static HttpUrl.orderDetailList, not this order's products, wrapped in
                // a Bundle under "data". The cast throws ClassCastException if that list's runtime
                // type is not Serializable.
                bundle.putSerializable("list", (Serializable) HttpUrl.orderDetailList);
                intent.putExtra("data", bundle);

                ActyUtil.startActivity(OrderDetailActivity.this, CommentActivity.class, intent);
            }
        });
        // The three shipping buttons share this listener. Each button's tag is the order map set
        // in initView.
        View.OnClickListener wuliuListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                Map map = (Map) v.getTag();
                String danhao = "";
                String leixing = "";
                if (map.containsKey("orderId")) {
                    // orderId is used as the tracking number.
                    danhao = map.get("orderId").toString();
                }
                if (map.containsKey("sendType")) {
                    leixing = map.get("sendType").toString();
                }
                // If either orderId or sendType is absent or empty, a toast is shown and
                // LogisticActivity is not opened.
                if (TextUtils.isEmpty(danhao) || TextUtils.isEmpty(leixing)) {
                    ToastUtil.toastShort("物流单号或者类型为空");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("danhao", danhao);
                bundle.putString("leixing", leixing);

                // Both values are handed over in a Bundle under the "wuliu" key.
                ActyUtil.startActivity(OrderDetailActivity.this, LogisticActivity.class, "wuliu", bundle);
            }
        };
        btnWuliu1.setOnClickListener(wuliuListener);
        btnWuliu2.setOnClickListener(wuliuListener);
        btnWuliu3.setOnClickListener(wuliuListener);

    }

    private void initView() {
        btnWuliu1 = (Button) findViewById(R.id.wuliu1);
        btnWuliu2 = (Button) findViewById(R.id.wuliu2);
        btnWuliu3 = (Button) findViewById(R.id.wuliu3);

        // The map is read first, because every text view filled below, and the tags on the
        // shipping buttons, come from it.
        map = (HashMap) getIntent().getSerializableExtra("map");

        btnWuliu1.setTag(map);
        btnWuliu2.setTag(map);
        btnWuliu3.setTag(map);
        listView = (ListView) findViewById(R.id.myListView);
        // "products" must be a List of maps; the same list feeds the item count and the adapter.
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("products");
        int productCount = 0;
        // Sums each product's "amount". For example, amounts "2" and "3" give "共计5件商品".
        // Integer.parseInt throws on a non-integer string such as "2.0".
        for (Map map : list) {
            productCount += Integer.parseInt(map.get("amount").toString());
        }

        freight = (TextView) findViewById(R.id.freight);

        // A sendType of "0" shows the freight amount; any other value shows the pickup text and no
        // freight.
        if ("0".equals(this.map.get("sendType").toString())) {
            freight.setText("（包含邮费￥" + this.map.get("freight") + "）");
        } else {
            freight.setText("（上门自提）");
        }
        orderId = (TextView) findViewById(R.id.order_id);

        createTime = (TextView) findViewById(R.id.create_time);
        finishTime = (TextView) findViewById(R.id.finish_time);
        payTime = (TextView) findViewById(R.id.pay_time);
        orderId.setText(map.get("orderId").toString());

        // Fallback texts appear only when the key is absent from the map.
        payTime.setText(map.containsKey("payTime") ? map.get("payTime").toString() : "未付款");
        finishTime.setText(map.containsKey("finishTime") ? map.get("finishTime").toString() : "未完成");
        createTime.setText(map.get("createTime").toString());
        orderDetailAdapter = new OrderDetailAdapter(this, list, "order");
        listView.setAdapter(orderDetailAdapter);

        phone = (TextView) findViewById(R.id.phone);
        phone.setText(map.get("phone").toString());

        address = (TextView) findViewById(R.id.address);
        address.setText(map.get("consigneeAddress").toString());

        name = (TextView) findViewById(R.id.name);
        name.setText(map.get("consignee").toString());
        num = (TextView) findViewById(R.id.num);

        money = (TextView) findViewById(R.id.money);
        // The displayed total is orderTotal plus freight, added whatever the sendType. For
        // example, 88.5 and 10 give 98.5, shown as "98.50". The pattern always prints two decimals
        // and at least one integer digit.
        Double mony = Double.valueOf(map.get("orderTotal").toString()) + Double.valueOf(map.get("freight").toString());
        money.setText(new DecimalFormat("######0.00").format(mony));

        num.setText("共计" + productCount + "件商品");
        // Buttons and panels are looked up here, at the end of initView, because initData sets
        // their tags, listeners and visibility right after.
        btnComment = (Button) findViewById(R.id.comment);
        btnRefund = (Button) findViewById(R.id.refund);
        btnRefund2 = (Button) findViewById(R.id.refund2);

        btnDel = (Button) findViewById(R.id.btn_delete);
        btnReceive = (Button) findViewById(R.id.receive);
        btnPay = (Button) findViewById(R.id.btn_pay);
        fukuanView = findViewById(R.id.layout_fukuan);
        freight = (TextView) findViewById(R.id.freight);
        viewsplite = findViewById(R.id.view_split);
        daifahuo = findViewById(R.id.layout_daifahuo);
        daishouhuo = findViewById(R.id.layout_daishouhuo);
        daipingjia = findViewById(R.id.layout_daipingjia);
    }


    /**
     * The toolbar's left button behaves like the system back button.
     */
    @Override protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown task so it no longer posts updates to this activity's views after it
        // is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be called in pairs.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
