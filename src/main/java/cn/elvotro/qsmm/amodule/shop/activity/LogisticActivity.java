/*
 * Shows shipment tracking for one order. A Bundle under the "wuliu" extra supplies a tracking
 * number and a type, and both must be non-empty before a request is sent. The number is posted as
 * orderId. A successful reply fills the status, courier-company and courier-number labels and
 * loads the trace entries, in reversed order, into a list shared with the ListView adapter.
 * initView must run before initData because load clears and fills the list that initView creates.
 */
package cn.elvotro.qsmm.amodule.shop.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.shop.adapter.LogisticAdapter;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 物流详情页面
 */
public class LogisticActivity extends BaseToolBarActy {

    ListView logisticListView;
    Bundle bundle;
    /**
     * Holds the "danhao" value, which load sends as orderId; type is only checked for being
     * non-empty and is not sent.
     */
    String logistic = "";
    String type = "";
    List<Map<String, Object>> list;
    LogisticAdapter logisticAdapter;
    TextView logisticView;
    TextView status;
    TextView wuliuName;
    /**
     * load only sends its request while this flag is false.
     */
    boolean loading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistic);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));// 设置toolbar背景色
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);// 设置左侧按钮背景色
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);// 设置左侧按钮返回按钮
        setToolbarTitle("物流详情");// 设置标题

        initView();
        initData();
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        finish();
    }

    private void initData() {
        // The Bundle is expected to carry the tracking number under "danhao" and the type under
        // "leixing".
        bundle = getIntent().getBundleExtra("wuliu");
        logistic = bundle.getString("danhao");
        type = bundle.getString("leixing");
        // If either value is empty or missing, a toast is shown and no request is made.
        if (!TextUtils.isEmpty(logistic) && !TextUtils.isEmpty(type)) {
            load();
        } else {
            ToastUtil.toastShort("物流单号和类型都不能为空");
        }

    }


    /*
    加载数据
     */
    private void load() {
        if (!loading) {
            // The old traces are cleared before each request so that results from repeated loads
            // do not pile up.
            list.clear();
            Map<String, String> params = new HashMap<>();
            params.put("orderId", logistic);

            HttpUtil.post("http://api.shop.example/app/order/ViewLogistics", params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The raw JSON is parsed into a map again for each field read; the code is
                    // compared as a string against the success value C10000.
                    if ("C10000".equals(JsonUtil.json2map(result).get("code").toString())) {
                        Map<String, Object> data = JsonUtil.json2map(JsonUtil.json2map(result).get("data").toString());
                        String state = data.get("State").toString();
                        // State values 2, 3 and 4 each set a label; any other value leaves the
                        // status text as it was in the layout.
                        switch (state) {
                            case "2":
                                status.setText("配送中...");
                                break;
                            case "3":
                                status.setText("已签收");
                                break;
                            case "4":
                                status.setText("问题件，请联系客服");
                                break;
                        }

                        wuliuName.setText(data.get("wlgs").toString());
                        logisticView.setText(data.get("CourierNo").toString());
                        // Traces is cast to a list of maps and then reversed; for example, server
                        // order [a, b, c] is displayed as [c, b, a].
                        list.addAll((List<Map<String, Object>>) data.get("Traces"));
                        Collections.reverse(list);
                        // The adapter holds this same list instance, so notifying it after the
                        // in-place change is enough to redraw the rows.
                        logisticAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.toastShort(JsonUtil.json2map(result).get("message").toString());

                    }

                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    // Failures go to ExceptionUtil with an empty extra message; the labels and
                    // list keep their previous contents.
                    ExceptionUtil.handleException(throwable, "");
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });


        }

    }

    /*
    初始化数据view
     */
    private void initView() {
        wuliuName = (TextView) findViewById(R.id.wuliuName);
        logisticView = (TextView) findViewById(R.id.logistic);
        logisticListView = (ListView) findViewById(R.id.myListView);

        // The list is created before the adapter and is never replaced, only cleared and refilled
        // by load.
        list = new ArrayList<>();
        logisticAdapter = new LogisticAdapter(this, list);
        logisticListView.setAdapter(logisticAdapter);
        status = (TextView) findViewById(R.id.status);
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
