/*
 * Shows the user's stores in a pull-to-refresh list. onCreate styles the toolbar, then runs
 * initView before initData, because load() clears the list and notifies the adapter that initView
 * creates. Every load, whether at start-up or from a pull in either direction, empties the list
 * and then fills it from the server's reply. onFinished ends the refresh animation. Analytics
 * calls in onResume and onPause bracket each visit to the screen.
 */
package cn.elvotro.qsmm.amodule.store.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.store.adapter.StoreAdapter;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.PullUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class StoreManageActivity extends BaseToolBarActy {
    PullToRefreshListView pullToRefreshListView;
    StoreAdapter storeAdapter;
    private List<Map<String, Object>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_manage);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("门店信息");

        initView();
        initData();
    }

    private void initData() {
        load();
    }

    private void load() {
        // Clearing before the request makes a refresh replace the rows instead of appending to
        // them. If the request fails, the list stays empty.
        list.clear();
        storeAdapter.notifyDataSetChanged();
        // This overload posts without a parameter map.
        HttpUtil.post("http://api.shop.example/shop/app/personal/selStores", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                // A reply with any code other than C10000 is dropped silently and leaves the list
                // empty.
                if ("C10000".equals((jsonResult.getCode()))) {
                    if (jsonResult.getData() != null) {
                        list.addAll(JsonUtil.json2list(jsonResult.getData().toString()));
                        storeAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.toastShort("暂无数据");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are passed to ExceptionUtil with an empty message string.
                ExceptionUtil.handleException(ex, "");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        // Both pull directions fire the same onRefresh, and each one reloads the whole list from
        // scratch.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        PullUtil.setPullPro(pullToRefreshListView);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                load();
            }
        });

        list = new ArrayList<>();
        storeAdapter = new StoreAdapter(this, list);
        pullToRefreshListView.setAdapter(storeAdapter);
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause, this lets the analytics library time each visit to this
        // screen.
        MobclickAgent.onResume(StoreManageActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(StoreManageActivity.this);
    }
}
