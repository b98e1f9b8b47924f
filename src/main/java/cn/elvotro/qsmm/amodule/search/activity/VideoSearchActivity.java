/*
 * Searches videos by title and shows the results in a paged pull-to-refresh list. The search key
 * stores the typed text in search_text and loads page 0. A pull-down reloads page 0 and a pull-up
 * loads the next page, and loadmore tells load()'s callback whether to clear the list before
 * adding results. Tapping a row posts a request that, on success, adds one to that row's
 * playVolume, and at the same time opens an HTML page or the video player, depending on the row's
 * view type. Nothing is sent while search_text is empty, which is the case for the first
 * initData() call.
 */
package cn.elvotro.qsmm.amodule.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.main.activity.HtmlActivity;
import cn.elvotro.qsmm.amodule.main.adapter.VideoAdapter;
import cn.elvotro.qsmm.amodule.videoview.MyVideoView;
import cn.elvotro.qsmm.app.BaseNoToolBarActy;
import cn.elvotro.qsmm.bean.JsonResult;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.PullUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSearchActivity extends BaseNoToolBarActy implements View.OnClickListener {
    private Context context = this;
    List<Map<String, Object>> list;
    VideoAdapter videoAdapter;
    private int pageIndex = 0;
    private int pageSize = 15;
    int index = 0;
    /**
     * True only for pull-up loads. When it is false, a successful reply clears the list before
     * adding rows.
     */
    private boolean loadmore = false;

    private EditText searchText;
    public TextView cancel;
    /**
     * Holds the text of the last accepted search, which load() sends as title. Edits to the box
     * take effect only when the search key is pressed again.
     */
    private String search_text;

    PullToRefreshListView pullToRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_video);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        searchText = (EditText) findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener acts only when a key event comes with the action and ignores a null
                // event. Returning false lets the editor go on with its own handling.
                if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) && event != null) {
                    search_text = searchText.getText().toString();
                    if (TextUtils.isEmpty(search_text)) {
                        ToastUtil.toastShort("请输入查询条件");
                    } else {
                        // A new search starts at page 0 and replaces the list, as a pull-down does.
                        pageIndex = 0;
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        loadmore = false;
                        load();
                    }
                }
                return false;
            }
        });
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // skip the pull-to-refresh header row
                position--;

                Map<String, String> params = new HashMap<String, String>();
                // The row's "id" is sent as roomId, and the reply is used only to bump the play
                // count shown for that row.
                params.put("roomId", list.get(position).get("id").toString());
                // The header-adjusted position is copied into a final local so the callback can
                // use it.
                final int tempPosition = position;
                HttpUtil.post("http://api.mall.example/shop/app/appclass/selDetail", params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                        if ("C10000".equals(jsonResult.getCode())) {
                            JsonUtil.json2map(jsonResult.getData().toString());
                            // playVolume is parsed from its string form and stored back as an
                            // Integer, so "41" becomes 42 before the list redraws.
                            list.get(tempPosition).put("playVolume", Integer.parseInt(list.get(tempPosition).get("playVolume").toString()) + 1);
                            videoAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

                // The view type picks the screen to open, and this runs without waiting for the
                // detail request above.
                int type = videoAdapter.getItemViewType(position);

                if (type == VideoAdapter.TYPE.HTML.ordinal()) {
                    Intent intent = new Intent();
                    intent.setClass(context, HtmlActivity.class);
                    intent.putExtra("title", list.get(position).get("title").toString());
                    intent.putExtra("contents", list.get(position).get("contents").toString());
                    startActivity(intent);
                }

                if (type == VideoAdapter.TYPE.VIDEO.ordinal()) {
                    // The row's "contents" value is passed as the URL to play.
                    startLecloudVod(list.get(position).get("contents").toString(), list.get(position).get("contents").toString());
                }

            }
        });

        PullUtil.setPullPro(pullToRefreshListView);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // A pull-down restarts at page 0, restores pull-up after an end-of-list reply, and
                // clears loadmore so the reply replaces the list.
                pageIndex = 0;
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                loadmore = false;
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request, and onError steps it back.
                pageIndex++;
                loadmore = true;
                load();
            }

        });
        // The adapter, the click handler and load()'s callback share this list, which is filled in
        // place.
        list = new ArrayList<>();
        videoAdapter = new VideoAdapter(this, list);
        pullToRefreshListView.setAdapter(videoAdapter);
    }

    /**
     * Opens MyVideoView with url as the "Url" extra.
     */
    private void startLecloudVod(String url, String vuid) {
        Intent intent = new Intent(context, MyVideoView.class);
        intent.putExtra("Url", url);
        startActivity(intent);
    }

    @Override
    public void initData() {
        // search_text is still null here, so this call sends nothing.
        load();
    }

    private void load() {

        Map<String, String> param = new HashMap<String, String>();

        // Nothing is posted while search_text is null or empty.
        if (!TextUtils.isEmpty(search_text)) {
            param.put("title", search_text);
            param.put("startIndex", String.valueOf(pageIndex));
            param.put("pageSize", String.valueOf(pageSize));

            HttpUtil.post("http://api.mall.example/shop/app/appclass/selClass", param, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    JsonResult jsonResult = JsonUtil.json2bean(result);
                    //刷新才清空列表
                    if (!loadmore) {
                        list.clear();
                    }

                    // Code 30 is taken as the last page: its rows are added and pull-up is turned
                    // off. Code 0 adds its rows and keeps the current mode.
                    if (jsonResult.getErrorCode() == 30) {
                        List<Map<String, Object>> listVideo = JsonUtil.json2list(jsonResult.getData());
                        list.addAll(listVideo);
                        videoAdapter.notifyDataSetChanged();
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else if (jsonResult.getErrorCode() == 0) {
                        List<Map<String, Object>> listVideo = JsonUtil.json2list(jsonResult.getData());
                        list.addAll(listVideo);
                        videoAdapter.notifyDataSetChanged();
                    }

                    pullToRefreshListView.onRefreshComplete();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (loadmore) {
                        pageIndex--;    // the next pull-up asks for the failed page again
                    }
                    pullToRefreshListView.onRefreshComplete();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    pullToRefreshListView.onRefreshComplete();
                }

                @Override
                public void onFinished() {
                    pullToRefreshListView.onRefreshComplete();
                }
            });
        }
    }


    //===============================友盟统计=================================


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
