/*
 * Order list screen with five tabs, each an OrderFragment filtered by a trading status passed in
 * its arguments. onCreate builds the tabs, opens the tab named by the order extra, then listens
 * for a local Order_Refresh broadcast that makes the visible tab reload; the receiver is dropped
 * in onDestroy.
 */
package cn.elvotro.qsmm.amodule.order.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.order.adapter.MyAdapter;
import cn.elvotro.qsmm.amodule.order.fragment.OrderFragment;
import cn.elvotro.qsmm.app.BaseToolBarActy;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：全部 / 待付款 / 待发货 / 待收货 / 待评价
 */
public class MyOderActivity extends BaseToolBarActy {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> tabs;
    private List<Fragment> fragments;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_oder);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("我的订单");
        initView();
        // Registration comes after initData, so fragments and viewPager exist before any broadcast
        // can reach the receiver.
        initData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Order_Refresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(br, intentFilter);
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void initData() {
        tabs = new ArrayList<>();
        tabs.add("全部");
        tabs.add("待付款");
        tabs.add("待发货");
        tabs.add("待收货");
        tabs.add("待评价");
        // 与 tabs 一一对应的订单状态
        String[] status = {"", "0", "1", "2", "3"};
        fragments = new ArrayList<>();
        // One fragment per status, each with its own Bundle so the statuses don't mix; index i of
        // status, tabs and fragments always describes the same tab.
        for (int i = 0; i < status.length; i++) {
            OrderFragment orderFragment = new OrderFragment();
            Bundle bundle = new Bundle();
            bundle.putString("trading_status", status[i]);
            orderFragment.setArguments(bundle);
            fragments.add(orderFragment);
        }
        // The adapter serves the tab texts as page titles, and setupWithViewPager then creates one
        // tab per page with those texts.
        adapter = new MyAdapter(getSupportFragmentManager(), tabs, fragments);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The starting tab comes from the order extra and defaults to 0 (all orders); for example,
        // 3 opens the awaiting-receipt tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("order", 0));
    }

    /**
     * Created along with the activity object, so it already exists when onCreate registers it.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 当前页重新加载；其它页在切换到时会自行加载
            fragments.get(viewPager.getCurrentItem()).setUserVisibleHint(true);
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the local broadcast manager from holding this
        // activity after it is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
        super.onDestroy();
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
