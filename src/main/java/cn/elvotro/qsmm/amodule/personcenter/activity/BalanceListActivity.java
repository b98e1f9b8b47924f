/*
 * Shows the signed-in user's account detail records in a pull-to-refresh list, fetched from the
 * server one page at a time. initView connects the list view to a BalanceAdapter over the list
 * field and starts the first load. Pull-down resets to page 0 and clears the rows; pull-up moves
 * pageIndex forward. load posts the page request, appends the returned rows, and sets the pull
 * mode to allow or block further pages. The isLoading flag keeps one request out at a time, and
 * the error path steps pageIndex back so a failed page is requested again.
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.personcenter.adapter.BalanceAdapter;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.PullUtil;
import cn.elvotro.qsmm.utils.SPUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BalanceListActivity extends BaseToolBarActy {
    /**
     * The list handed to BalanceAdapter. load appends rows to it and pull-down clears it, and each
     * change is followed by notifyDataSetChanged.
     */
    List<Map<String, Object>> list;
    PullToRefreshListView pullToRefreshListView;
    private BalanceAdapter mAdapter;
    /**
     * Page number sent as startIndex. It starts at 0, goes up by one on each pull-up that starts a
     * request, and goes back down by one when a request fails.
     */
    private int pageIndex = 0;
    private int pageSize = 15;
    /**
     * True while a request is out. load does nothing else until a callback sets it back to false.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_list);

        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("明细");
        initView();
        initData();
    }


    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        PullUtil.setPullPro(pullToRefreshListView);
        list = new ArrayList<>();
        mAdapter = new BalanceAdapter(this, list);
        pullToRefreshListView.setAdapter(mAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting before the load makes it ask for the first page, and clearing stops
                // old rows from staying beside the new ones. Notifying now empties the list on
                // screen before the reply comes in.
                pageIndex = 0;
                list.clear();
                mAdapter.notifyDataSetChanged();
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page only advances when no request is running. Otherwise load just ends the
                // pull gesture and the number stays the same, so no page is skipped.
                if (!isLoading) {
                    pageIndex++;
                }
                load();
            }
        });
        // The first page is loaded as soon as the view is built.
        load();
    }

    private void load() {
        if (isLoading) {
            // Ends the pull indicator started by the gesture, because no request will be made to
            // end it.
            pullToRefreshListView.onRefreshComplete();
            return;
        }
        isLoading = true;
        Map<String, String> map = new HashMap<>();
        map.put("startIndex", String.valueOf(pageIndex));
        map.put("pageSize", String.valueOf(pageSize));
        SPUtil.getInstance();
        // The user name is read from SPUtil, with "userName" as the fallback value.
        map.put("userName", SPUtil.getString("userName", "userName"));
        HttpUtil.post("http://api.example/server/app/personal/accountDetails", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                pullToRefreshListView.onRefreshComplete();
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                isLoading = false;
                if ("C10000".equals(jsonResult.getCode())) {
                    if (jsonResult.getData() == null) {
                        // With no data there is nothing more to fetch, so pull-up is turned off
                        // and only pull-down remains.
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        List<Map<String, Object>> listMaps = JsonUtil.json2list(jsonResult.getData().toString());
                        list.addAll(listMaps);
                        // A short page means there is nothing more to load
                        if (listMaps.size() < pageSize) {
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            // A full page keeps pull-up on. For example, 15 rows with pageSize 15
                            // keeps BOTH, while 7 rows would have switched to pull-down only.
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                isLoading = false;
                // Undoes the pull-up increment so the next pull-up asks for the same page. For
                // example, page 2 fails, pageIndex drops to 1, and the next pull-up asks for 2
                // again. The check keeps it from going below 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                pullToRefreshListView.onRefreshComplete();
                ExceptionUtil.handleException(ex, "查询明细失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                isLoading = false;
            }

            @Override
            public void onFinished() {
                // Runs when the request ends in any way, clearing the flag and the pull indicator
                // once more.
                isLoading = false;
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    private void initData() {
    }

    public void onResume() {
        super.onResume();
        // Reports the page to the Umeng analytics session; this is paired with the call in
        // onPause.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
