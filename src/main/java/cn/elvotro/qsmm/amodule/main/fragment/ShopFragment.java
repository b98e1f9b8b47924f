/*
 * Builds a shop home screen inside a pull-to-refresh scroll view. It holds a banner carousel, a
 * paged grid of goods, a fixed grid of eight category shortcuts and four promotion tiles.
 * onCreateView inflates the layout and calls initView to wire views, adapters and listeners, then
 * loadFirstPage fires two POST requests side by side, one for a page of goods and one for the
 * banners. The flags isLoading and isLoadImage are shared by the pull listeners and the request
 * callbacks, and load is skipped while either is set. A pull-down resets to page zero and replaces
 * the goods list, while a pull-up sets loadmore, advances the page and appends. Taps open search,
 * cart, detail or web screens with the tapped item's data.
 */
package cn.elvotro.qsmm.amodule.main.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.main.activity.HtmlUrlActivity;
import cn.elvotro.qsmm.amodule.main.adapter.GoodsAdapter;
import cn.elvotro.qsmm.amodule.main.adapter.ImageTextAdapter;
import cn.elvotro.qsmm.amodule.main.adapter.RollPagerAdapter;
import cn.elvotro.qsmm.amodule.search.activity.GoodsSearchActivity;
import cn.elvotro.qsmm.amodule.shop.activity.GoodDetailActivity;
import cn.elvotro.qsmm.amodule.shop.activity.ShopCartActivity;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.DisplayUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.PullUtil;
import cn.elvotro.qsmm.utils.ToastUtil;
import cn.elvotro.qsmm.views.MyRadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class ShopFragment extends BaseFragment implements View.OnClickListener {
    View view;
    ImageView shopCart;
    TextView searchTextView;
    GridView goodGridView;
    List<Map<String, Object>> goodList;
    GoodsAdapter goodsAdapter;
    List<Map<String, Object>> imageList;

    RollPagerView rollPagerView;
    RollPagerAdapter imageRollPagerAdapter;
    View panicbuy, newarrival, teijia, jianmian;

    PullToRefreshScrollView pullToRefreshScrollView;

    @Override
    public void initData() {
    }

    /**
     * Resets the page counter and requests page zero. loadmore keeps its last value, so the goods
     * callback replaces the list unless the last pull was a pull-up.
     */
    public void loadFirstPage() {
        pageIndex = 0;
        load();
    }

    // 加载商品列表与轮播图
    private void load() {
        // Both requests must be finished before a new load starts. When either is still running,
        // the else branch only ends the refresh animation so the pull indicator does not stay
        // spinning. Each flag is set here and cleared by its own request's callbacks.
        if (!isLoading && !isLoadImage) {
            isLoading = true;
            isLoadImage = true;

            Map<String, String> params = new HashMap<>();
            params.put("pageSize", String.valueOf(pageSize));
            // The page number goes out as startIndex. With pageSize 10 and two pull-ups after the
            // first page, the request sends pageSize "10" and startIndex "2".
            params.put("startIndex", String.valueOf(pageIndex));
            HttpUtil.post("http://api.example/app/appindex/selProducts", params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    isLoading = false;
                    // Ends the pull animation as soon as the goods arrive; onError, onCancelled
                    // and onFinished repeat this for the other outcomes.
                    pullToRefreshScrollView.onRefreshComplete();

                    closeDialog();
                    Log.i("商品列表", result);
                    NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                    // Only code C10000 changes the list. Any other code leaves the grid as it is
                    // and toasts the server's message.
                    if ("C10000".equals(jsonResult.getCode())) {

                        // With no data, pull-up is turned off and only pull-down stays, and a
                        // pull-down empties the list. Any non-null data turns both directions back on.
                        if (jsonResult.getData() == null) {

                            pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            if (!loadmore) {
                                goodList.clear();
                                goodsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                            // The data field is turned back into a JSON string and parsed into a
                            // list of maps, one map per goods item.
                            String data = jsonResult.getData().toString();
                            List<Map<String, Object>> listMap = JsonUtil.json2list(data);
                            // A pull-down (loadmore false) replaces the list and a pull-up appends
                            // to it.
                            if (!loadmore) {
                                goodList.clear();
                            }
                            if (listMap != null && listMap.size() > 0) {
                                goodList.addAll(listMap);
                                goodsAdapter.notifyDataSetChanged();
                            }
                        }
                    } else ToastUtil.toastShort(jsonResult.getMessage());

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // isLoading is cleared after an error so the next pull can start a new load.
                    ExceptionUtil.handleException(ex, "");
                    pullToRefreshScrollView.onRefreshComplete();
                    isLoading = false;
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    pullToRefreshScrollView.onRefreshComplete();
                }

                @Override
                public void onFinished() {
                    // Clears isLoading as well; onCancelled only ends the refresh animation.
                    pullToRefreshScrollView.onRefreshComplete();
                    isLoading = false;
                }
            });

            // Sent right after the goods request without waiting for it, so both run at once.
            // isLoadImage is cleared only in onSuccess and onError.
            HttpUtil.post("http://api.example/app/appindex/selBanners", new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    isLoadImage = false;
                    NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                    // The banners are replaced as a whole only on a success code with data.
                    // Otherwise the carousel keeps its previous images.
                    if ("C10000".equals(jsonResult.getCode()) && jsonResult.getData() != null) {
                        imageList.clear();
                        imageList.addAll(JsonUtil.json2list(jsonResult.getData().toString()));
                        imageRollPagerAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    isLoadImage = false;
                    ExceptionUtil.handleException(ex, "");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });


        } else pullToRefreshScrollView.onRefreshComplete();
    }

    /**
     * pageIndex counts pages, not items, and is raised by one per accepted pull-up. pageSize stays
     * 10.
     */
    private int pageIndex = 0,pageSize=10;
    /**
     * Set to true by a pull-up and to false by a pull-down. The goods callback reads it to choose
     * between appending and replacing.
     */
    public boolean loadmore = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shop, null);
        initView();

        // Runs on every view creation, so recreating the view starts again from page zero.
        loadFirstPage();
        return view;
    }

    /**
     * The category shortcut grid and its eight entries. Each entry has an image resource, a label
     * and a category id.
     */
    GridView mainGridView;
    List<HashMap<String, Object>> list;

    public boolean isRefreshing = false;
    /**
     * isLoading tracks the goods request and isLoadImage the banner request. Both must be false
     * for load to send anything.
     */
    boolean isLoading=false,isLoadImage=false;


    @TargetApi(Build.VERSION_CODES.M)
    public void initView() {
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        // Starts with both pull directions. An empty goods response narrows it to pull-down only.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        PullUtil.setPullPro(pullToRefreshScrollView);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Shows the time of this pull in the header's last-updated label.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
                // Restores pull-up, which an earlier response with no data may have turned off.
                pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                loadmore = false;
                pageIndex = 0;
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
                loadmore = true;
                // Advanced before the request, and only when load will not skip the call because a
                // request is still running.
                if (!isLoading && !isLoadImage) {
                    pageIndex++;
                }
                load();
            }
        });


        goodGridView = (GridView) view.findViewById(R.id.goodGridView);
        // Keeps the grid from taking focus inside the scroll view.
        goodGridView.setFocusable(false);
        goodList = new ArrayList<>();


        goodsAdapter = new GoodsAdapter(context, goodList);
        goodGridView.setAdapter(goodsAdapter);

        panicbuy = view.findViewById(R.id.layout_panicbuy);
        newarrival = view.findViewById(R.id.layout_newarrival);
        teijia = view.findViewById(R.id.layout_tejia);
        jianmian = view.findViewById(R.id.layout_jianmian);

        panicbuy.setOnClickListener(this);
        newarrival.setOnClickListener(this);
        teijia.setOnClickListener(this);
        jianmian.setOnClickListener(this);


        searchTextView = (TextView) view.findViewById(R.id.search_text);
        shopCart = (ImageView) view.findViewById(R.id.shopcart);
        shopCart.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        rollPagerView = (RollPagerView) view.findViewById(R.id.roll_pager);
        int width = DisplayUtil.getScreenWidth(context);
        // The banner keeps a 12:5 ratio to the screen width. For example, 1080 px wide gives 1080
        // * 5 / 12 = 450 px tall.
        rollPagerView.setLayoutParams(new MyRadioGroup.LayoutParams(width, width * 5 / 12));

        imageList = new ArrayList<>();
        imageRollPagerAdapter = new RollPagerAdapter(context, imageList);
        rollPagerView.setAdapter(imageRollPagerAdapter);
        rollPagerView.setHintView(new ColorPointHintView(context, Color.parseColor("#F29149"), Color.WHITE));
        rollPagerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores positions outside the current banner list. Each banner map must hold a
                // non-null detailPath, which is opened as the page URL.
                if (imageList.size() > position) {
                    Intent intent = new Intent(context, HtmlUrlActivity.class);
                    intent.putExtra("title", "详情");
                    intent.putExtra("url",
                            imageList.get(position).get("detailPath").toString());
                    startActivity(intent);
                }
            }
        });

        goodGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped goods map is passed to the detail screen under the key "good". The
                // cast holds only if JsonUtil.json2list builds HashMap instances; otherwise it
                // throws ClassCastException.
                ActyUtil.startActivity(context,GoodDetailActivity.class,"good",(HashMap<String,Object>)goodList.get(position));
            }
        });

        mainGridView = (GridView) view.findViewById(R.id.main_control);
        list = new ArrayList<>();
        HashMap<String, Object> map;

        // An entry's id does not follow its position; for example, the second tile, btn_2, carries
        // id "6". The whole map reaches the search screen under the key "search", so label, image
        // and id must stay together.
        map = new HashMap<>();
        map.put("image", R.drawable.btn_1);
        map.put("text", "宝贝服饰");
        map.put("id", "1");
        list.add(map);

        map = new HashMap<>();
        map.put("image", R.drawable.btn_2);
        map.put("text", "萌娃用品");
        map.put("id", "6");
        list.add(map);

        map = new HashMap<>();
        map.put("image", R.drawable.btn_3);
        map.put("text", "益智玩具");
        map.put("id", "7");
        list.add(map);

        map = new HashMap<>();
        map.put("image", R.drawable.btn_4);
        map.put("text", "屁屁护理");
        map.put("id", "4");
        list.add(map);

        map = new HashMap<>();
        map.put("image", R.drawable.btn_5);
        map.put("text", "宝妈专区");
        map.put("id", "3");
        list.add(map);


        map = new HashMap<>();
        map.put("image", R.drawable.btn_6);
        map.put("text", "洗护专区");
        map.put("id", "8");
        list.add(map);

        map = new HashMap<>();
        map.put("image", R.drawable.btn_7);
        map.put("text", "营养辅食");
        map.put("id", "9");
        list.add(map);

        map = new HashMap<>();
        map.put("image", R.drawable.btn_8);
        map.put("text", "我爱我家");
        map.put("id", "5");
        list.add(map);

        ImageTextAdapter imageTextAdapter = new ImageTextAdapter(context, list);
        mainGridView.setAdapter(imageTextAdapter);
        mainGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ActyUtil.startActivity(context, GoodsSearchActivity.class,"search",list.get(position));

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The search bar and the four promotion tiles all open GoodsSearchActivity under the key
        // search_text and differ only in the text they pass. The cart opens with no extras.
        switch (v.getId()) {
            case R.id.search_text:
                ActyUtil.startActivity(context, GoodsSearchActivity.class, "search_text", "");
                break;
            case R.id.shopcart:
                ActyUtil.startActivity(context, ShopCartActivity.class);
                break;
            case R.id.layout_panicbuy:
                ActyUtil.startActivity(context, GoodsSearchActivity.class, "search_text", "限时抢购");
                break;
            case R.id.layout_newarrival:
                ActyUtil.startActivity(context, GoodsSearchActivity.class, "search_text", "新品推荐");
                break;
            case R.id.layout_tejia:
                ActyUtil.startActivity(context, GoodsSearchActivity.class, "search_text", "特价促销");
                break;
            case R.id.layout_jianmian:
                ActyUtil.startActivity(context, GoodsSearchActivity.class, "search_text", "减免专区");
                break;
        }
    }


}
