/*
 * Shows one category's items as a paged pull-to-refresh list that is fetched from the server ten
 * rows at a time. initView builds the list, its adapter and its listeners, reads the category from
 * the fragment arguments and starts the first load. Pull-down resets pageIndex to 0 and clears the
 * list, pull-up raises it by one, and both then call load, which appends each returned page to the
 * shared list. The loading flag keeps a second request from starting while one is in flight, and
 * the request callbacks clear it. Tapping a row posts a detail request that raises that row's
 * playVolume on success, and opens either an HTML page or the video player depending on the
 * adapter's view type for the row.
 */
package cn.elvotro.qsmm.amodule.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.main.activity.HtmlActivity;
import cn.elvotro.qsmm.amodule.main.adapter.VideoAdapter;
import cn.elvotro.qsmm.amodule.videoview.MyVideoView;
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

public class VideoItemFragment extends BaseFragment {
    PullToRefreshListView pullToRefreshListView;
    private View view;
    int categoryId = 0;
    VideoAdapter videoAdapter;
    List<Map<String, Object>> list;
    View footer;
    View emptyView;
    View foot_text;

    /**
     * Value sent as startIndex: 0 after a pull-down, plus one for each pull-up, and minus one
     * after a failed request.
     */
    private int pageIndex = 0;
    /**
     * Rows asked for per request. A reply shorter than this turns off pull-up.
     */
    private int pageSize = 10;


    private boolean loadmore = false;

    private boolean isLastPage = false;

    /**
     * Guards load so that only one request runs at a time. It is set before the post and reset in
     * each callback.
     */
    private boolean loading = false;

    @Override
    public void initData() {

    }


    /**
     * Posts startIndex, pageSize and categoryId. On a success code with data, it appends the page
     * to list and refreshes the adapter. It returns at once while loading is true.
     */
    private void load(){
        if (!loading) {
            showDialog("数据加载中...");
            loading = true;
            Map<String, String> map = new HashMap<>();
            map.put("startIndex", String.valueOf(pageIndex));
            map.put("pageSize", String.valueOf(pageSize));
            map.put("categoryId",String.valueOf(categoryId));
            HttpUtil.post("http://app-server.example/api/app/appclass/selClass", map, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Stops the pull indicator before the reply is parsed.
                    pullToRefreshListView.onRefreshComplete();

                    foot_text.setVisibility(View.GONE);
                    NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                    closeDialog();
                    if ("C10000".equals(jsonResult.getCode())) {
                        if(jsonResult.getData()!=null){
                            List<Map<String, Object>> maps = JsonUtil.json2list(jsonResult.getData().toString());
                            // fewer than a full page means there is nothing more to load
                            if(maps.size()<pageSize){
                                // With pageSize 10, a reply of 7 rows leaves only pull-down, while
                                // a reply of 10 enables both directions so the next pull-up asks
                                // for pageIndex + 1.
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }else{
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            // The data is parsed again into a fresh list, and that list is what
                            // gets appended.
                            List<Map<String, Object>> listVideo = JsonUtil.json2list(jsonResult.getData().toString());
                            list.addAll(listVideo);
                            videoAdapter.notifyDataSetChanged();
                        }else{
                            ToastUtil.toastShort(jsonResult.getMessage());
                        }

                    } else if ("C10008".equals(jsonResult.getCode())) {

                    } else {
                        ToastUtil.toastShort(jsonResult.getMessage());
                    }
                    // Reset at the end of the success path. onFinished resets it as well.
                    loading = false;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.i(ex.getMessage());
                    // The guard keeps the index from going below 0 when the first page fails.
                    if (pageIndex > 0) {
                        pageIndex--;    // the next pull-up asks for the failed page again
                    }
                    pullToRefreshListView.onRefreshComplete();
                    foot_text.setVisibility(View.GONE);
                    loading = false;
                    closeDialog();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    pullToRefreshListView.onRefreshComplete();
                    foot_text.setVisibility(View.GONE);
                    loading = false;
                    closeDialog();
                }

                @Override
                public void onFinished() {
                    // xUtils calls this after success, error or cancel, so the indicator, footer
                    // text, flag and dialog are reset here whatever the outcome.
                    pullToRefreshListView.onRefreshComplete();
                    foot_text.setVisibility(View.GONE);
                    loading = false;
                    closeDialog();
                }
            });
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.item_video, null);
        initView();
        return view;
    }

    /**
     * Must run after view is inflated. It ends by calling load, so list and videoAdapter exist
     * before that first request. It needs an "index" int in the fragment arguments.
     */
    private void initView(){
        emptyView=view.findViewById(R.id.empty);
        pullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pullToRefreshListView);
        // Starts with pull-down only. load enables pull-up once a full page arrives.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        footer = LayoutInflater.from(context).inflate(R.layout.layout_footer, null);
        // Each load callback hides foot_text.
        foot_text = footer.findViewById(R.id.foot_text);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // the list view's header occupies position 0
                final int i = position-1;

                // The row's id is sent as roomId. This request runs alongside the navigation
                // below, and its reply arrives later.
                Map<String, String> params = new HashMap<>();
                params.put("roomId",list.get(i).get("id").toString());
                HttpUtil.post("http://app-server.example/api/app/appclass/selDetail", params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                        if ("C10000".equals(jsonResult.getCode())) {
                            JsonUtil.json2map(jsonResult.getData().toString());
                            // On success the local play count goes up by one, for example
                            // playVolume 41 becomes 42, without reloading the list.
                            list.get(i).put("playVolume",Integer.parseInt(list.get(i).get("playVolume").toString())+1);
                            videoAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

            }
        });

                // The view type the adapter chose for this row decides where the tap leads. A row
                // of neither type opens nothing.
                int type = videoAdapter.getItemViewType(i);
                if(type==VideoAdapter.TYPE.HTML.ordinal()){
                    Intent intent = new Intent();
                    intent.setClass(context, HtmlActivity.class);
                    intent.putExtra("title",list.get(i).get("title").toString());
                    intent.putExtra("contents",list.get(i).get("contents").toString());
                    startActivity(intent);
                }
                if(type==VideoAdapter.TYPE.VIDEO.ordinal()){
                    // The row's contents string is passed as both arguments, and the player URL
                    // comes from the first.
                    startLecloudVod(list.get(i).get("contents").toString(),list.get(i).get("contents").toString());
                }
            }
        });
        PullUtil.setPullPro(pullToRefreshListView);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from the first page and empties the list before requesting
                // it, so rows that were already shown are not appended a second time.
                pageIndex = 0;
                list.clear();
                videoAdapter.notifyDataSetChanged();
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page, which load appends rather than substituting for
                // the current rows.
                pageIndex++;
                load();
            }
        });
        // Created before setAdapter and before load, so the callbacks always have a list to append
        // to.
        list = new ArrayList();
        videoAdapter = new VideoAdapter(context,list);
        // The empty view is attached but hidden at the start.
        pullToRefreshListView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        pullToRefreshListView.setAdapter(videoAdapter);
        categoryId = getArguments().getInt("index");
        load();
    }


    /**
     * Opens MyVideoView with the given url under the extra key Url.
     */
    private void startLecloudVod(String url,String vuid) {
        Intent intent = new Intent(context,MyVideoView.class);
        intent.putExtra("Url",url);
        startActivity(intent);
    }

}
