/*
 * Shows a product's detail page as three swipeable tabs (basic info, picture details, reviews),
 * each a fragment built from the same "good" map passed in the launching Intent. While the tabs
 * are built, an asynchronous request fetches the share link, name and thumbnail; the toolbar share
 * button only works once those fields are filled. Any existing chat client session is logged out
 * when the page opens, when the toolbar back button is pressed, and when the hardware back key is
 * pressed. onCreate must call initView first, then initData, then initTabLayout and initAdapter,
 * which read the lists initData builds, and finally initViewPager, which needs the adapter.
 */
package cn.elvotro.qsmm.amodule.shop.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.order.adapter.MyAdapter;
import cn.elvotro.qsmm.amodule.shop.fragment.BasicDetailsFragment;
import cn.elvotro.qsmm.amodule.shop.fragment.PictureDetailsFragment;
import cn.elvotro.qsmm.amodule.shop.fragment.ReputationFragment;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情页
 */
public class GoodDetailActivity extends BaseToolBarActy {

    /**
     * The map comes from the "good" Intent extra; initData takes the product id from it and hands
     * this same instance to all three fragments.
     */
    HashMap<String, Object> map;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> tabs;//pager标题
    private List<Fragment> fragments;
    private MyAdapter adapter;
    /**
     * shareUrl, productName and thumbnail are set only when the detail request succeeds; until
     * then shareUrl is null and the share button shows a loading toast instead.
     */
    private String shareUrl;
    private String productName;
    private String thumbnail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));// 设置toolbar背景色
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);// 设置左侧按钮背景色
        setToolBarRightBtnBackground(R.drawable.btn_actionbar_back_tc);// 设置右侧按钮背景色
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);// 设置左侧按钮返回按钮
        setToolbarRightBtnCompoundDrawableLeft(R.drawable.icon_share);// 设置右侧按钮分享图标
        setToolbarTitle("商品详情");// 设置标题

        // These calls depend on each other's results: tabs and fragments exist only after
        // initData, and the adapter only after initAdapter.
        initView();
        initData();
        initTabLayout();
        initAdapter();
        initViewPager();

    }

    /*ToolBar左按钮*/
    @Override
    protected void onToolBarLeftBtnClick() {  //  返回时结束会话
        // Logout runs only when a session exists, and its callback does nothing, so onBackPressed
        // is called right away without waiting for logout to finish.
        if (ChatClient.getInstance().isLoggedInBefore()) {
            ChatClient.getInstance().logout(true, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int code, String error) {

                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        }
        onBackPressed();


    }

    @Override
    protected void onToolBarRightBtnClick() {
        // TextUtils.isEmpty catches both null (the request has not returned, or failed) and an
        // empty share URL returned by the server.
        if (TextUtils.isEmpty(shareUrl)) {
            ToastUtil.toastShort("数据加载中....");
        } else {
            ActyUtil.showShare(this, shareUrl, "您的好友给您推荐了一件商品", productName, thumbnail);
        }


    }

    /*
    初始化viewPager
     */
    private void initViewPager() {

        viewPager.setAdapter(adapter);
        // setupWithViewPager clears the tabs added in initTabLayout and creates one tab per
        // adapter page from the adapter's page titles, so tab and page selection stay in step.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

    }

    /*
    初始化数据
     */
    private void initData() {
        map = (HashMap<String, Object>) getIntent().getSerializableExtra("good");

        Map<String, String> params = new HashMap<>();
        // The id key is preferred over productId; for example, a map holding {productId=12} with
        // no id sends productId=12.
        if (map.containsKey("id")) {
            params.put("productId", map.get("id").toString());
        } else {
            params.put("productId", map.get("productId").toString());
        }

//  查询分享界面所用的参数
        HttpUtil.post("http://api.shop.example/app/appindex/selGeneralDetail", params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                // Only the C10000 code is treated as success; any other code shows the server's
                // message and leaves the share fields unset.
                if ("C10000".equals(jsonResult.getCode())) {
                    Map<String, Object> data = JsonUtil.json2map(jsonResult.getData().toString());
                    shareUrl = data.get("shareUrl").toString();
                    productName = data.get("productName").toString();
                    thumbnail = data.get("thumbnail").toString();

                } else {
                    ToastUtil.toastShort(jsonResult.getMessage());

                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // On a network or parse error, the throwable's message is shown as a toast and
                // sharing stays unavailable.
                ToastUtil.toastShort(throwable.getMessage());


            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });


        // The title order must match the fragment order below: index 0 is basic info, 1 is picture
        // details, 2 is reviews.
        tabs = new ArrayList<>();
        tabs.add("基本信息");
        tabs.add("图文详情");
        tabs.add("商品口碑");


        fragments = new ArrayList<>();
//        基本信息fragment
        Fragment fragment1 = new BasicDetailsFragment();
        // Each fragment gets its own Bundle, but all three Bundles hold the same map under the
        // "good" key.
        Bundle bundle = new Bundle();
        bundle.putSerializable("good", map);
        fragment1.setArguments(bundle);
        fragments.add(fragment1);
//        图文详情fragment
        Fragment fragment2 = new PictureDetailsFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("good", map);
        fragment2.setArguments(bundle1);
        fragments.add(fragment2);
//        商品口碑fragment
        Fragment fragment3 = new ReputationFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("good", map);
        fragment3.setArguments(bundle2);
        fragments.add(fragment3);


    }

    /*
    初始化tabLayout
     */
    private void initTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText(tabs.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabs.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabs.get(2)));


    }

    /*viewPager的适配器*/
    private void initAdapter() {
        // The adapter pairs the tabs titles with the fragments list by index, using the support
        // fragment manager.
        adapter = new MyAdapter(getSupportFragmentManager(), tabs, fragments);
    }

    /**
     * 初始化view
     */
    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Any session left from before is ended as soon as the page opens, the same way as on
        // leaving.
        if (ChatClient.getInstance().isLoggedInBefore()) {
            ChatClient.getInstance().logout(true, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int code, String error) {

                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕捉返回键，结束会话
        boolean isKeyDown = true;
        // Only the back key with an active session is handled here: it logs out, navigates back
        // and returns false. Every other key, and back with no session, goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && ChatClient.getInstance().isLoggedInBefore()) {
            ChatClient.getInstance().logout(true, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int code, String error) {

                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
            onBackPressed();
            isKeyDown = false;

        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking starts here and is closed by the matching onPause call.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
