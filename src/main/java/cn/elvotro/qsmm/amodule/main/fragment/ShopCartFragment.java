/*
 * Shows the user's shopping cart as a list of rows fetched from the server, and lets the user pick
 * rows to either delete them or send them to order confirmation. A load runs on first view
 * creation if the fragment is already visible, whenever it becomes visible after its view exists,
 * and on a local "ShopCart_Refresh" broadcast. Rows are maps held in one list that is shared with
 * ShopCartAdapter. onClick reads each row's "checked" entry to build the comma-joined id string
 * and the selection list, which doDelete and doBalance then use. The right-hand button toggles an
 * edit mode that decides whether the bottom button deletes or checks out.
 */
package cn.elvotro.qsmm.amodule.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.login.LoginActivity;
import cn.elvotro.qsmm.amodule.order.activity.ConfirmOrderActivity;
import cn.elvotro.qsmm.amodule.shop.adapter.ShopCartAdapter;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.bean.User;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.LogUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;
import cn.elvotro.qsmm.views.ZCommDlg;
import cn.elvotro.qsmm.views.ZDlg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 购物车
 */
public class ShopCartFragment extends BaseFragment implements View.OnClickListener {
    View view;
    TextView emptyView;
    ListView listView;
    ShopCartAdapter shopCartAdapter;
    /**
     * Shared with the adapter by reference, so load clears and refills it in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    List<Map<String, Object>> list;
    /**
     * Rows picked on the latest bottom-button press, rebuilt on every press and handed to
     * ConfirmOrderActivity.
     */
    List<Map<String, Object>> select;
    TextView rightBtn;
    View payView;
    Button okBtn;
    CheckBox checkBox;
    TextView totalPrice;
    protected boolean isVisible;
    /**
     * Never reset, so the onCreateView path loads at most once per fragment instance.
     */
    int num = 0;
    boolean editable = false;
    /**
     * Comma-joined cartIds of the checked rows, for example "3,7", built in onClick and sent by
     * doDelete.
     */
    String ids = "";
    String shopCartId = "";
    /**
     * Gates loading, because load before onCreateView would touch a null list and adapter.
     */
    private boolean isPrepared = false;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the stored login state before reloading, and passes type 1 so a failed
            // response does not raise a toast.
            key = SPUtil.getInstance().getString("Key", "");
            user = (User) SPUtil.getInstance().readObject("user");
            list.clear();
            shopCartAdapter.notifyDataSetChanged();
            load(1);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        isPrepared = true;
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shopcart, null);
        // Must run before any load, since the load callbacks use the list and adapter created in
        // initView.
        initView();


        isPrepared = true;

        // 首次可见时加载一次数据
        if (isVisible && isPrepared) {
            key = SPUtil.getInstance().getString("Key", "");
            user = (User) SPUtil.getInstance().readObject("user");
            // num keeps this path from loading again if the view is recreated.
            if (num == 0) {
                load(0);
                num++;
            }
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can be called before the view exists; then isPrepared is false and the first load is
        // left to onCreateView's check.
        if (getUserVisibleHint()) {
            isVisible = true;
            if (isPrepared) {
                // Runs on every return to visibility once prepared, so each time the tab is shown
                // the cart is fetched again.
                lazyLoad();
            }
        } else {
            isVisible = false;
        }
    }


    private void lazyLoad() {
        load(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    // 显示当前选中商品的总价
    public void setTotal(float price) {

        // 保留两位小数
        float roundedPrice = Math.round(price * 100) / 100f;

        // String.valueOf drops trailing zeros, so 12.5 shows as "12.5"; 12.345 becomes 1234.5,
        // rounds to 1235 and shows as 12.35.
        totalPrice.setText(String.valueOf(roundedPrice));
    }

    @Override
    public void initData() {

    }


    /**
     * type 0 toasts the server message on an unrecognised code and type 1 stays silent; only the
     * first 30 rows are requested, and a missing stored user name falls back to the literal
     * "userName".
     */
    private void load(final int type) {
        showDialog("正在加载");
        final Map<String, String> param = new HashMap<String, String>();
        param.put("userName", SPUtil.getInstance().getString("userName", "userName"));
        param.put("startIndex", "0");
        param.put("pageSize", "30");
        HttpUtil.post("http://app.example/api/appindex/selShoppingCart", param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The progress dialog is closed here and again in onFinished, which follows every
                // outcome.
                closeDialog();
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                LogUtil.i(result);
                if ("C10000".equals(jsonResult.getCode())) {
                    list.clear();
                    // The payload's data is turned back into a string and parsed into row maps
                    // that replace the old rows.
                    list.addAll(JsonUtil.json2list(jsonResult.getData().toString()));
                    shopCartAdapter.notifyDataSetChanged();
                } else if ("U10010".equals(jsonResult.getCode())) {
                    ToastUtil.toastShort("登录过期，请重新登录");
                    // On this code the user is sent to the login screen and the current rows are
                    // left unchanged.
                    ActyUtil.startActivity(context, LoginActivity.class);
                } else {
                    // Any other code empties the list so the empty view appears.
                    list.clear();
                    shopCartAdapter.notifyDataSetChanged();
                    if (type == 0)
                        ToastUtil.toastShort(jsonResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeDialog();
                ExceptionUtil.handleException(ex, "");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                closeDialog();
            }

            @Override
            public void onFinished() {
                closeDialog();
            }
        });
    }

    private void initView() {
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        // The same action string that doDelete broadcasts after a successful delete.
        intentFilter.addAction("ShopCart_Refresh");
        // Registered once per view and removed in onDestroyView, so each registration has a
        // matching unregister.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);

        emptyView = (TextView) view.findViewById(R.id.empty);
        select = new ArrayList<Map<String, Object>>();
        listView = (ListView) view.findViewById(R.id.list_view);

        list = new ArrayList<Map<String, Object>>();
        shopCartAdapter = new ShopCartAdapter(context, list, this);
        rightBtn = (TextView) view.findViewById(R.id.btn_right);
        listView.setAdapter(shopCartAdapter);
        listView.setEmptyView(emptyView);
        payView = view.findViewById(R.id.layout_pay);
        okBtn = (Button) view.findViewById(R.id.balance);
        okBtn.setOnClickListener(this);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        totalPrice = (TextView) view.findViewById(R.id.total_price);

        //全选/取消全选
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all is delegated to the adapter, which must then redraw its rows.
                shopCartAdapter.setCheckAll(isChecked);
                shopCartAdapter.notifyDataSetChanged();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode hides the payment bar and relabels the bottom button, which changes
                // what onClick does.
                if (!editable) {
                    editable = true;
                    rightBtn.setText("完成");
                    payView.setVisibility(View.GONE);
                    okBtn.setText("删除");
                } else {
                    editable = false;
                    rightBtn.setText("编辑");
                    payView.setVisibility(View.VISIBLE);
                    okBtn.setText("结算");
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.balance:

                // 获取选中的个数
                int selectedCount = 0;

                // 每一次获取再清空
                ids = "";
                select.clear();
                for (Map<String, Object> map : list) {
                    // A row with no "checked" entry counts as unchecked, while every checked row
                    // must carry a "cartId".
                    if (map.get("checked") != null && (Boolean) map.get("checked")) {
                        ids += map.get("cartId").toString() + ",";
                        selectedCount++;
                        select.add(map);
                    }
                }
                // Strips the trailing separator, turning "3,7," into "3,7".
                if (ids.length() > 0 && ids.endsWith(",")) {
                    ids = ids.substring(0, ids.length() - 1);
                }
                if (selectedCount > 0) {


                    // In edit mode nothing is deleted until the dialog's submit button is pressed.
                    if (editable) {// 删除
                        final ZCommDlg zd = new ZCommDlg(context);
                        zd.setTitle("删除提示");
                        zd.setMessage("确认删除?");
                        zd.show();
                        zd.addCancelListener(new ZDlg.ZDialogCancelInterface() {
                            @Override
                            public boolean cancel() {
                                zd.dismiss();
                                return false;
                            }
                        });
                        zd.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                            @Override
                            public boolean submit() {
                                zd.dismiss();
                                // Uses the ids field as it stands at submit time, so another
                                // bottom-button press before confirming replaces the ids that get
                                // deleted.
                                doDelete();
                                return false;
                            }
                        });
                    } else {// 下订单
                        doBalance();
                    }
                } else {
                    ToastUtil.toastShort("请选择商品");
                }
                break;
        }
    }

    // 删除
    private void doDelete() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ids", ids);
        showDialog("正在删除");
        HttpUtil.post("http://app.example/api/appindex/delShoppingCart", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeDialog();
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                if ("C10000".equals(jsonResult.getCode())) {
                    // Reloads and also broadcasts a refresh; this fragment's own receiver hears
                    // that broadcast too, so a second, silent load follows.
                    load(0);
                    Intent intent = new Intent();
                    intent.setAction("ShopCart_Refresh");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    // On failure the server message is shown and the rows stay as they were.
                    ToastUtil.toastShort(jsonResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ExceptionUtil.handleException(ex, "删除数据出现异常");
                closeDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                closeDialog();
            }

            @Override
            public void onFinished() {
                closeDialog();
            }
        });
    }

    // 结算
    private void doBalance() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtra("type", "shopcart");
        // select is an ArrayList and therefore Serializable, but each row map and its values must
        // also be serializable for the bundle to hold them.
        bundle.putSerializable("list", (Serializable) select);
        intent.putExtra("data", bundle);
        ActyUtil.startActivity(context, ConfirmOrderActivity.class, intent);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in initView before the view goes away, so later
        // broadcasts do not reach a destroyed view.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }
}
