/*
 * Home screen with four swipeable pages in a ViewPager and a tab indicator added in code to a
 * container. initView builds the four fragments, wraps them in MainAdapter, and only then binds
 * the indicator. MainAdapter serves each page's fragment together with its title and icon id, all
 * tied to the page by position.
 */
package cn.elvotro.qsmm.amodule.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.main.fragment.PersonCenterFragment;
import cn.elvotro.qsmm.amodule.main.fragment.ShopCartFragment;
import cn.elvotro.qsmm.amodule.main.fragment.ShopFragment;
import cn.elvotro.qsmm.amodule.main.fragment.VideoFragment;
import cn.elvotro.qsmm.app.BaseActy;
import cn.elvotro.qsmm.views.MyIconTabIndicator;

import com.githang.viewpagerindicator.IconPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：商城 / 视频 / 购物车 / 我的
 */
public class MainActivity extends BaseActy {
    ViewPager pager;
    LinearLayout indicatorContainer;
    MyIconTabIndicator indicator;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    private void initView() {
        pager = (ViewPager) findViewById(R.id.viewpager);
        indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);

        // The order here fixes page indexes 0 to 3 and has to match the titles and icons arrays in
        // MainAdapter.
        fragments = new ArrayList<>();
        fragments.add(new ShopFragment());
        fragments.add(new VideoFragment());
        fragments.add(new ShopCartFragment());
        fragments.add(new PersonCenterFragment());
        pager.setAdapter(new MainAdapter(getSupportFragmentManager()));

        indicator = new MyIconTabIndicator(this);
        // The indicator is created in code and stretched to the container's width, with its height
        // wrapping its content.
        indicatorContainer.addView(indicator, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Binding comes after setAdapter, so the pager already has its pages when the indicator is
        // attached.
        indicator.setViewPager(pager);
    }

    /**
     * Inner class, so getItem and getCount read the activity's fragments list directly; titles and
     * icons are indexed by the same position, so a fifth fragment would need a fifth entry in each
     * array.
     */
    class MainAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        private final String[] titles = {"商城", "视频", "购物车", "我的"};
        private final int[] icons = {R.drawable.tab_shop, R.drawable.tab_video, R.drawable.tab_cart, R.drawable.tab_me};

        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getIconResId(int index) {
            return icons[index];
        }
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
