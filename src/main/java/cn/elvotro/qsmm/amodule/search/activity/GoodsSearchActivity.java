/*
 * Shows a paged pull-to-refresh list of goods. The goods come either from free text typed into a
 * box or from a label passed in by the caller. onCreate reads the label and category id from the
 * intent and picks a layout. initView wires the box or fixed label, an optional banner pager, the
 * sort buttons and the list, and initData asks for the first page. Typing, the search key, a sort
 * change and a pull down reset pageIndex, while a pull up advances it, and each then calls load().
 * load() keeps one request in flight and, through the isloading and reload flags, runs again when
 * it ends if a call came in meanwhile; page 0 replaces the shared list and later pages are
 * appended.
 */
package cn.elvotro.qsmm.amodule.search.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.main.adapter.GoodsAdapter;
import cn.elvotro.qsmm.amodule.main.adapter.RollPagerAdapter;
import cn.elvotro.qsmm.amodule.shop.activity.GoodDetailActivity;
import cn.elvotro.qsmm.amodule.shop.activity.ShopCartActivity;
import cn.elvotro.qsmm.app.BaseNoToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.DisplayUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.LogUtil;
import cn.elvotro.qsmm.utils.PullUtil;
import cn.elvotro.qsmm.utils.StringUtil;
import cn.elvotro.qsmm.utils.ToastUtil;
import cn.elvotro.qsmm.views.MyRadioGroup;
import cn.elvotro.qsmm.views.NoDoubleOnItemClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsSearchActivity extends BaseNoToolBarActy implements View.OnClickListener {
    Context context = this;
    View emptyView;

    List<Map<String, Object>> list;
    GoodsAdapter goodsAdapter;

    PullToRefreshScrollView pullToRefreshScrollView;

    ListView listView;


    EditText searchEditText;


    View btnBack;
    ImageView shopcart;


    RadioGroup radioGroup;
    RadioButton rb1;
    RadioButton rb2;
    RadioButton rb3;
    RadioButton rb4;
    String searchText = "";
    /**
     * Category id sent as categoryId. It is set from the search map or to "10" or "11" for two
     * labels; otherwise it stays empty and is not sent.
     */
    String id = "";
    String postUrl = "";
    HashMap<String, Object> map = null;
    /**
     * Sent unchanged as startIndex. 0 means the first page, whose reply replaces the list, and
     * each pull-up adds one.
     */
    private int pageIndex = 0;
    private int pageSize = 15;
    /**
     * Empty for rb1, in which case it is not sent, and "1" to "3" for rb2 to rb4; it is sent as
     * ordertype.
     */
    String pxbz = ""; // 排列标识
    /**
     * Set just before load() posts and cleared in onSuccess and onError. While it is true, load()
     * only sets reload.
     */
    private boolean isloading = false;
    private boolean reload = false; // a load was asked for while one was in flight

    RollPagerView rollPagerView;

    TextView searchView;

    List<Map<String, Object>> imageList;
    RollPagerAdapter imageRollPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The serializable "search" extra takes precedence and must hold both "id" and "text",
        // since toString() is called on each.
        map = (HashMap<String, Object>) getIntent().getSerializableExtra("search");

        if (map != null) {
            id = map.get("id").toString();
            searchText = map.get("text").toString();
        } else {
            // Without that map, the plain "search_text" extra is used. Two labels map to fixed
            // category ids, and any other text leaves id empty.
            searchText = getIntent().getStringExtra("search_text");
            if ("特价促销".equals(searchText)) {
                id = "10";
            } else if ("减免专区".equals(searchText)) {
                id = "11";
            }
        }
        // An empty label picks the layout with an editable box, and any label picks the layout
        // that shows it as fixed text. initView and load() branch on the same test.
        if (StringUtil.isEmpty(searchText)) {
            setContentView(R.layout.activity_goods_search);
        }else {
            setContentView(R.layout.activity_goods_search_text);
        }
    }


    @Override
    public void initView() {
        emptyView = findViewById(R.id.empty);
        if (StringUtil.isEmpty(searchText)) {
            searchEditText = (EditText) findViewById(R.id.search_text);
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The IME search action and a hardware Enter key both count, and returning
                    // true consumes the event in every case.
                    if (actionId== EditorInfo.IME_ACTION_SEARCH ||
                            (event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
                        // An empty box only shows a toast here, whereas typing that empties the
                        // box still reaches newSearch() through the watcher below.
                        if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                            ToastUtil.toastShort("搜索内容不能为空");
                        } else {
                            newSearch();
                        }
                    }
                    return true;
                }
            });
            // Every edit starts a new first-page load. While a request is still in flight, load()
            // sends one for the latest text when it ends, so fast typing sends no extra requests.
            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    newSearch();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }else {
            searchView = (TextView) findViewById(R.id.search_text);
            searchView.setText(searchText);

            // The banner pager is shown for three labels, each posting its own type value of 2, 1
            // or 0 to the banner endpoint.
            rollPagerView = (RollPagerView)findViewById(R.id.roll_pager);
            Map<String, String> map = new HashMap<String, String>();
            if ("特价促销".equals(searchText)) {
                rollPagerView.setVisibility(View.VISIBLE);
                map.put("type", "2");
            }else if ("减免专区".equals(searchText)){
                rollPagerView.setVisibility(View.VISIBLE);
                map.put("type", "1");
            }else if ("限时抢购".equals(searchText)){
                rollPagerView.setVisibility(View.VISIBLE);
                map.put("type", "0");
            }

            if ("限时抢购".equals(searchText)||"减免专区".equals(searchText)||"特价促销".equals(searchText)) {
                int width = DisplayUtil.getScreenWidth(context);
                // Height is 5/12 of the screen width, so 1080 px wide gives 1080 * 5 / 12 = 450
                // px.
                rollPagerView.setLayoutParams(new MyRadioGroup.LayoutParams(width, width * 5 / 12));
                // The adapter holds imageList itself, so the banner callback refills this same
                // list in place and notifies the adapter.
                imageList = new ArrayList<Map<String, Object>>();
                imageRollPagerAdapter = new RollPagerAdapter(context, imageList);
                rollPagerView.setAdapter(imageRollPagerAdapter);
                rollPagerView.setHintView(new ColorPointHintView(context, Color.parseColor("#F29149"), Color.WHITE));
                rollPagerView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (imageList.size() >= position) {
                            ActyUtil.startActivity(context, GoodDetailActivity.class, "good", (HashMap<String, Object>) imageList.get(position));
                        }
                    }
                });

                HttpUtil.post("http://api.mall.example/shop/app/appindex/selActivityBanners", map, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                        // Only the C10000 code counts as success. Other codes leave the banners as
                        // they were and show no message.
                        if ("C10000".equals(jsonResult.getCode())) {
                            imageList.clear();
                            imageList.addAll(JsonUtil.json2list(jsonResult.getData().toString()));
                            imageRollPagerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ExceptionUtil.handleException(ex, "");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }
        btnBack = (View) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        shopcart = (ImageView) findViewById(R.id.shopcart);
        shopcart.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        rb3 = (RadioButton) findViewById(R.id.rb3);
        rb4 = (RadioButton) findViewById(R.id.rb4);
        rb1.setChecked(true);

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // BOTH allows a pull-down refresh and a pull-up for the next page. load() narrows this to
        // PULL_FROM_START when a page comes back with no data.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The list is emptied before page 0 loads, and BOTH is restored so paging can
                // resume after an end-of-list reply.
                pageIndex = 0;
                list.clear();
                goodsAdapter.notifyDataSetChanged();
                pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // pageIndex is advanced before the request, and onError steps it back if that page
                // fails.
                pageIndex++;
                load();
            }

        });
        PullUtil.setPullPro(pullToRefreshScrollView);
        listView = (ListView) findViewById(R.id.listView);

        // The adapter, the click handler and the load() callbacks all share this list. It is
        // filled in place and never replaced, so the adapter always sees current data.
        list = new ArrayList<Map<String, Object>>();
        goodsAdapter = new GoodsAdapter(this, list, R.layout.item_goods2, "list");
        listView.setAdapter(goodsAdapter);
        // The empty view shows whenever the list is empty, including while a new search or sort is
        // loading.
        listView.setEmptyView(emptyView);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb1:
                        pxbz = "";
                        break;
                    case R.id.rb2:
                        pxbz = "1";
                        break;
                    case R.id.rb3:
                        pxbz = "2";
                        break;
                    case R.id.rb4:
                        pxbz = "3";
                        break;
                    default:
                        break;
                }
                // A sort change restarts at page 0 with the list emptied, like newSearch(), but it
                // leaves the pull mode as it was.
                pageIndex = 0;
                list.clear();
                goodsAdapter.notifyDataSetChanged();
                load();
            }
        });

        listView.setOnItemClickListener(new NoDoubleOnItemClickListener() {
            @Override
            public void onNoDoubleClick(View v, int position) {
                // The row's map is handed to the detail screen as the "good" extra.
                ActyUtil.startActivity(GoodsSearchActivity.this, GoodDetailActivity.class, "good", (HashMap<String, Object>) list.get(position));
            }
        });

    }

    @Override
    public void initData() {
        // In label mode this fetches page 0 for the label at once.
        load();
    }


    /** A new search word starts again at the first page, with both pull modes and the list on screen emptied. */
    private void newSearch() {
        // Typing, the search key and this reset all funnel through here, so each edit starts from
        // page 0.
        pageIndex = 0;
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        list.clear();
        goodsAdapter.notifyDataSetChanged();
        load();
    }

    /**
     * Builds the request for the current label, page and sort, then posts it. A call made while
     * isloading is true is made again when that request ends.
     */
    private void load() {
        if (!isloading) {
            // The endpoint follows the label: two labels have their own endpoints, and free text
            // and every other label use the product search endpoint.
            if (StringUtil.isEmpty(searchText)) {
                postUrl = "http://api.mall.example/shop/app/appindex/selProducts";
            } else if ("限时抢购".equals(searchText)) {
                postUrl = "http://api.mall.example/shop/app/appindex/selRushProducts";
            } else if ("新品推荐".equals(searchText)) {
                postUrl = "http://api.mall.example/shop/app/appindex/selGroomProducts";
            } else {
                postUrl = "http://api.mall.example/shop/app/appindex/selProducts";
            }
            Map<String, String> param = new HashMap<String, String>();

            if (!TextUtils.isEmpty(id)) {
                param.put("categoryId", id);
            }

            param.put("startIndex", String.valueOf(pageIndex));
            // pageIndex is copied because a pull or a new search can change it before the reply
            // arrives. The callbacks use the copy to tell a first page from a later one.
            final int pageNow = pageIndex;
            param.put("pageSize", String.valueOf(pageSize));
            if (!TextUtils.isEmpty(pxbz)) {
                param.put("ordertype", pxbz);
            }

            // In free-text mode an empty box sends nothing, empties the list and stops the refresh spinner.
            // This also covers the first initData() call.
            if (StringUtil.isEmpty(searchText)) {
                if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                    list.clear();
                    goodsAdapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    return;
                }
                param.put("productName", searchEditText.getText().toString());
            }

            // The flag is set only after the empty-box return above, so that return never leaves
            // it true.
            isloading = true;
            HttpUtil.post(postUrl, param, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    isloading = false;
                    pullToRefreshScrollView.onRefreshComplete();
                    NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                    if ("C10000".equals(jsonResult.getCode())) {
                        // A C10000 reply with null data is taken as the end of the list. Pull-up
                        // is turned off and the list is left as it is.
                        if (jsonResult.getData() == null) {
                            pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                            // Page 0 replaces the whole list and later pages are appended. For
                            // example, page 0 followed by two pull-ups sends startIndex 0, 1 and 2
                            // and stacks each batch below the last.
                            if (0 == pageNow) {
                                list.clear();
                                list.addAll(JsonUtil.json2list(jsonResult.getData().toString()));
                                goodsAdapter.notifyDataSetChanged();
                            } else {
                                list.addAll(JsonUtil.json2list(jsonResult.getData().toString()));
                                goodsAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Any other code shows the server's message as a toast.
                        ToastUtil.toastShort(jsonResult.getMessage());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.i(ex.getMessage());
                    pullToRefreshScrollView.onRefreshComplete();
                    isloading = false;
                    // A failed pull-up leaves its page to be asked for again by the next one.
                    if (pageNow > 0 && pageIndex > 0) {
                        pageIndex--;
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    pullToRefreshScrollView.onRefreshComplete();
                }

                @Override
                public void onFinished() {
                    pullToRefreshScrollView.onRefreshComplete();
                    // This runs after onSuccess or onError, so isloading is already false and the
                    // queued call can post. Any number of calls made during one request collapse
                    // into one reload that uses the state at this moment, such as the latest typed
                    // text.
                    if (reload) {
                        reload = false;
                        load();
                    }
                }
            });
        } else {
            // Only a flag is set here; the running request's onFinished makes the call.
            reload = true;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                Log.i("back", "back");
                onBackPressed();
                break;
            case R.id.shopcart:
                ActyUtil.startActivity(this, ShopCartActivity.class);
                break;
            default:
                break;
        }

    }


    //===============================友盟统计=================================


    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent is told of each resume and each pause of this screen, in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
