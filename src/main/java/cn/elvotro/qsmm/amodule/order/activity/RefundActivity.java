/*
 * Lists the current user's orders with status "6", one page at a time, in a pull-to-refresh list.
 * Pulling down resets the page to 0 and clears the list; pulling up moves to the next page. Both
 * then call load, which posts the page, page size, status and user name to selOrderList and
 * appends the returned rows. A page shorter than 15 rows turns off pull-up.
 */
package cn.elvotro.qsmm.amodule.order.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.order.adapter.RefundAdapter;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.PullUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退款Activity
 */
public class RefundActivity extends BaseToolBarActy {

    /**
     * Sent unchanged as startIndex, so the second page sends 1, not 15.
     */
    private int pageindex = 0;
    private int pagesize = 15;
    RefundAdapter refundAdapter;
    /**
     * The adapter shares this list; load appends to it and then notifies the adapter.
     */
    List<Map<String, Object>> list;
    PullToRefreshListView pullToRefreshListView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("退款");

        initView();
        initData();

    }

    private void initView() {

        list = new ArrayList<>();
        refundAdapter = new RefundAdapter(this, list);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        PullUtil.setPullPro(pullToRefreshListView);
        pullToRefreshListView.setAdapter(refundAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                pageindex = 0;
                // Cleared before the request so a refresh replaces the rows instead of appending
                // to them.
                list.clear();
                load();
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                pageindex++;
                load();
            }
        });
    }


    private void initData() {
        load();
    }


    private void load() {
        showDialog("正在查询");
        Map<String, String> params = new HashMap<>();
        params.put("startIndex", String.valueOf(pageindex));
        params.put("pageSize", String.valueOf(pagesize));
        //6 退款
        params.put("orderStatus", "6");
        params.put("userName", SPUtil.getInstance().getString("userName", "userName"));
        HttpUtil.post("http://api.example/app/order/selOrderList", params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                if ("C10000".equals(jsonResult.getCode())) {
                    // A success code with null data shows the message and returns early;
                    // onFinished still closes the dialog and ends the refresh.
                    if (jsonResult.getData() == null) {
                        ToastUtil.toastShort(jsonResult.getMessage());
                        return;
                    }

                    List<Map<String, Object>> mapsList = JsonUtil.json2list(jsonResult.getData().toString());

                    // A short page marks the last page, so only pull-down stays enabled. For
                    // example, 9 rows allow pull-down only, while 15 rows enable both directions
                    // so a pull-up can fetch the next page.
                    if (mapsList.size() < pagesize) {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    list.addAll(mapsList);
                    refundAdapter.notifyDataSetChanged();
                }
                // Reached for any code; codes other than "C10000" add nothing to the list and show
                // no message.
                closeDialog();
                pullToRefreshListView.onRefreshComplete();

            }

            @Override public void onError(Throwable throwable, boolean isOnCallback) {
                ExceptionUtil.handleException(throwable, "");

                closeDialog();
                pullToRefreshListView.onRefreshComplete();
            }

            @Override public void onCancelled(CancelledException e) {
            }

            // xUtils calls onFinished after success, error or cancel, so the dialog and refresh
            // state are also reset when a request is cancelled.
            @Override public void onFinished() {

                closeDialog();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override protected void onToolBarLeftBtnClick() {
        onBackPressed();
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
