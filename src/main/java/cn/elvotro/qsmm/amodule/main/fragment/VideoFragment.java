/*
 * Shows video categories as tabs over a ViewPager, with one VideoItemFragment page per category.
 * Nothing is fetched in onCreateView, which only finds the views and hooks up the search button.
 * initData posts for the category list, and on a success code the callback builds the page data
 * and wires tabs to pager. The order of those steps matters because the tab and adapter steps read
 * the lists that initTabs fills.
 */
package cn.elvotro.qsmm.amodule.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.order.adapter.MyAdapter;
import cn.elvotro.qsmm.amodule.search.activity.VideoSearchActivity;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class VideoFragment extends BaseFragment implements View.OnClickListener {
    View view;
    TextView btnSearch;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private List<String> tabs;
    private MyAdapter adapter;


    private void load() {
        HttpUtil.post("http://api.example/app/appclass/selCategory", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult= JsonUtil.jsontobean(result);
                if ("C10000".equals(jsonResult.getCode()))
                {
                    // Parses the category array. Each entry needs a categoryName and a numeric id,
                    // and getData must be non-null on success.
                    List<Map<String, Object>> mapList= JsonUtil.json2list(jsonResult.getData().toString());
                    List<String> tabList=new ArrayList<String>();
                    for (Map map: mapList)
                    {
                        tabList.add(map.get("categoryName").toString());
                    }

                    // initTabs must run first, since initTabLayout reads tabs and initAdapter
                    // passes both tabs and fragments. initViewPager needs the adapter built by
                    // initAdapter.
                    initTabs(mapList);
                    initTabLayout(tabList);
                    initAdapter();
                    initViewPager();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ExceptionUtil.handleException(ex,"数据加载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video, null);
        initView();
        return view;
    }

    private void initViewPager() {

        viewPager.setAdapter(adapter);

        // Runs after the adapter is set, so the tabs and pages stay in step in both directions.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void initTabs(List<Map<String,Object>> categoryList) {
        tabs=new ArrayList<String>(  );
        for (int i=0;i<categoryList.size();i++)
        {
            tabs.add(categoryList.get(i).get("categoryName").toString());
        }

        fragments = new ArrayList<>();

        for (int i = 0; i < categoryList.size(); i++) {
            VideoItemFragment videoItemFragment = new VideoItemFragment();
            Bundle bundle = new Bundle();
            // The category id is passed to the page as "index". A non-numeric id throws
            // NumberFormatException and no tabs are built.
            bundle.putInt("index", Integer.parseInt(
                    categoryList.get(i).get("id").toString()));
            videoItemFragment.setArguments(bundle);
            fragments.add(videoItemFragment);
        }

    }

    private void initTabLayout(List<String> tabList) {
        for (int i = 0; i < tabList.size(); i++) {
            // Loops over tabList's size but takes titles from tabs. Both lists are built from the
            // same category list, so they have equal length.
            tabLayout.addTab(tabLayout.newTab().setText(tabs.get(i)));
        }
        // Up to five tabs share the bar at fixed width. From six categories on, the bar scrolls
        // sideways instead.
        if (tabList.size() > 5) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    private void initAdapter() {
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new MyAdapter(getChildFragmentManager(), tabs, fragments);
    }

    private void initView() {
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        btnSearch = (TextView) view.findViewById(R.id.btn_search);

        btnSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                ActyUtil.startActivity(context, VideoSearchActivity.class);
                break;
        }
    }

    @Override
    public void initData() {
        // Category loading starts here, not in onCreateView, so the view must already be created
        // before initData runs.
        load();
    }
}
