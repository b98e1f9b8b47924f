/*
 * Lists a product's reviews page by page in a pull-to-refresh list. initData picks the product id
 * from the "good" argument and requests page 0. Pulling down reloads page 0, and pulling up asks
 * for the next page. load() sends productId, startIndex (the page number) and a fixed page size of
 * 10, and the isloading flag stops a second request while one is pending. Each reply replaces the
 * list shared with the adapter when it is page 0, or is appended to it otherwise.
 */
package cn.elvotro.qsmm.amodule.shop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.main.fragment.BaseFragment;
import cn.elvotro.qsmm.amodule.shop.adapter.ReputationAdapter;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.LogUtil;
import cn.elvotro.qsmm.utils.PullUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class ReputationFragment extends BaseFragment {
    View view;
    View emptyView;
    PullToRefreshListView pullToRefreshListView;
    ReputationAdapter reputationAdapter;
    List<Map<String, Object>> list;
    HashMap<String, Object> map;
    /**
     * This stays empty until initData picks the id from the product map, using "id" first and
     * "productId" otherwise.
     */
    String productId = "";
    /**
     * This is the page last asked for. It is moved back by one when a request fails, so a later
     * pull retries the same page.
     */
    int pageIndex = 0;

    @Override
    public void initData() {
        map = (HashMap<String, Object>) getArguments().getSerializable("good");
        if (map.containsKey("id")) {
            productId = map.get("id").toString();
        } else {
            productId = map.get("productId").toString();
        }
        load();
    }

    /**
     * The flag is set just before a request is posted and cleared in onSuccess, onError and
     * onCancelled. While it is true, load() returns without sending anything.
     */
    private boolean isloading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reputation, null);
        initView();
        return view;
    }

    private void initView() {
        emptyView = view.findViewById(R.id.empty);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        PullUtil.setPullPro(pullToRefreshListView);
        // Only pull-down works at first. Pull-up, which fetches the next page, is turned on only
        // after a reply carries data.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        list = new ArrayList<>();
        // The adapter holds this same list object, so the callbacks change it in place and call
        // notifyDataSetChanged rather than replacing it.
        reputationAdapter = new ReputationAdapter(context, list);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex += 1;
                load();
            }
        });
        pullToRefreshListView.setAdapter(reputationAdapter);
    }


    private void load() {
        if (!isloading) {
            Map<String, String> param = new HashMap<>();
            param.put("productId", productId);
            param.put("startIndex", pageIndex + "");
            // This copy of the page fixes which page the reply belongs to, because pageIndex can
            // change before the reply arrives. The callbacks use it to choose between clearing and
            // appending, and to roll back.
            final int pageNow = pageIndex;
            param.put("pageSize", "10");
            isloading = true;
            HttpUtil.post("http://api.shop.example/shop/app/appindex/selEvaluates", param, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    isloading = false;
                    pullToRefreshListView.onRefreshComplete();
                    NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                    if ("C10000".equals(jsonResult.getCode())) {
                        // A reply with no data turns pull-up off again, so no further pages can be
                        // requested until a reload returns data.
                        if (jsonResult.getData() == null) {
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            if (pageNow == 0) {
                                //如果起始页码为零，就先清空数据
                                list.clear();
                                list.addAll(JsonUtil.json2list(jsonResult.getData().toString()));
                                reputationAdapter.notifyDataSetChanged();
                            } else {
                                list.addAll(JsonUtil.json2list(jsonResult.getData().toString()));
                                reputationAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // On failure the page is rolled back. For example, a failed request for
                        // page 3 leaves pageIndex at 2, so the next pull-up asks for page 3 again;
                        // page 0 stays 0.
                        pageIndex = pageNow > 0 ? pageNow - 1 : 0;
                        ToastUtil.toastShort(jsonResult.getMessage());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.i(ex.getMessage());
                    pullToRefreshListView.onRefreshComplete();
                    isloading = false;
                    pageIndex = pageNow > 0 ? pageNow - 1 : 0;
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    pullToRefreshListView.onRefreshComplete();
                    isloading = false;
                }

                @Override
                public void onFinished() {
                    // This only ends the refresh animation; clearing isloading is left to the
                    // other callbacks.
                    pullToRefreshListView.onRefreshComplete();
                }
            });
        }
    }
}
