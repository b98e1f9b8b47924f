/*
 * Shows one status tab of the user's orders as a paged pull-to-refresh list, filtered by the
 * trading_status argument. Loading is lazy: a page is fetched only once the view exists and the
 * tab is visible. Each time the tab becomes visible again, the list is reset to page 0. Pull-down
 * restarts from page 0 and pull-up asks for the next page; load() posts the query and appends
 * results into the list shared with OrderAdapter. Tapping an order opens its detail screen.
 */
package cn.elvotro.qsmm.amodule.order.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.main.fragment.BaseFragment;
import cn.elvotro.qsmm.amodule.order.activity.OrderDetailActivity;
import cn.elvotro.qsmm.amodule.order.adapter.OrderAdapter;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.bean.User;
import cn.elvotro.qsmm.http.HttpUrl;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.PullUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class OrderFragment extends BaseFragment {
    View view, emptyView;
    PullToRefreshListView pullToRefreshListView;
    /**
     * Counts onCreateView passes. While it is zero the first load comes from onCreateView; after
     * that, setUserVisibleHint triggers the reloads.
     */
    int num = 0;
    /**
     * Page number sent as startIndex. It is incremented on pull-up and stepped back when a page
     * request fails.
     */
    private int pageindex = 0;
    private int pagesize = 10;
    OrderAdapter orderAdapter;
    List<Map<String, Object>> list;
    String trading_status = "";
    /**
     * Set while a request is in flight so load() drops overlapping calls. Every callback except
     * onCancelled clears it.
     */
    boolean isLoading = false;
    protected boolean isVisible;
    /**
     * True once initView has created list and orderAdapter, which lazyLoad needs before it may
     * clear them.
     */
    private boolean isPrepared = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, null);
        initView();
        isPrepared = true;
        if (num == 0) {
            lazyLoad();
            num++;
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Besides marking the tab visible, rereads the stored key and user into the inherited
        // fields so they match what is currently saved.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            SPUtil.getInstance();
            key = SPUtil.getString("Key", "");
            user = (User) SPUtil.getInstance().readObject("user");
            // Before the first onCreateView the view is not ready, so that call does the first
            // load instead.
            if (num != 0) {
                lazyLoad();
            }
        } else {
            isVisible = false;
        }
    }


    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        // Clears the rows and notifies the adapter before fetching, so old tab content isn't shown
        // beside the new page 0.
        list.clear();
        pageindex = 0;
        orderAdapter.notifyDataSetChanged();
        load();
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        PullUtil.setPullPro(pullToRefreshListView);
        emptyView = view.findViewById(R.id.empty);
        pullToRefreshListView.setEmptyView(emptyView);

        list = new ArrayList<>();
        orderAdapter = new OrderAdapter(context, list);
        pullToRefreshListView.setAdapter(orderAdapter);

        // Requires the fragment to be created with arguments holding trading_status, which is
        // later sent as orderStatus.
        trading_status = getArguments().getString("trading_status");

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                list.clear();
                pageindex = 0;
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageindex++;
                load();
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the list view's header takes position 0
                Map<String, Object> order = list.get(i - 1);
                // Parks the parsed products in the static HttpUrl.orderDetailList and passes the
                // order map under the extra "map". The cast needs json2list to produce HashMap
                // instances.
                HttpUrl.orderDetailList = JsonUtil.json2list(list.get(i - 1).get("products").toString());
                ActyUtil.startActivity(context, OrderDetailActivity.class, "map", (HashMap) order);
            }
        });

    }

    @Override
    public void initData() {

    }

    private void load() {
        if (isLoading)
            return;
        else
            isLoading = true;
        Map<String, String> map = new HashMap<>();
        map.put("startIndex", String.valueOf(pageindex));
        map.put("pageSize", String.valueOf(pagesize));
        map.put("orderStatus", trading_status);
        SPUtil.getInstance();
        map.put("userName", SPUtil.getString("userName", "userName"));
        HttpUtil.post("http://shop.example/MotherInHand/app/order/selOrderList", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                isLoading = false;
                pullToRefreshListView.onRefreshComplete();
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                if ("C10000".equals(jsonResult.getCode())) {
                    if (jsonResult.getData() == null) {
                        ToastUtil.toastShort(jsonResult.getMessage());
                    } else {
                        List<Map<String, Object>> pageList = JsonUtil.json2list(jsonResult.getData().toString());
                        // A short page means there is no more data. For example, 7 rows against a
                        // pagesize of 10 turns pull-up off. A full 10 keeps both directions, so
                        // the next page can still be tried.
                        if (pageList.size() < pagesize) {
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        list.addAll(pageList);
                        orderAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.toastShort(jsonResult.getMessage());
                    // Steps the page back so the next pull-up asks again for the page that failed;
                    // page 0 stays 0.
                    if (pageindex > 0) pageindex--;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.toastShort(ex.getMessage());
                if (pageindex > 0) pageindex--;
                pullToRefreshListView.onRefreshComplete();
                isLoading = false;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                pullToRefreshListView.onRefreshComplete();
                isLoading = false;
            }
        });
    }
}
