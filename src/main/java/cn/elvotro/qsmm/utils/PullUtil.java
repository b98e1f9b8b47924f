/*
 * Configures pull-to-refresh views to work both when pulling down and when pulling up, and sets
 * the same Chinese labels on each. The two overloads do the same work, one for a scroll view and
 * one for a list view. getLoadingLayoutProxy(false, true) reaches the bottom layout used when
 * pulling up, and (true, false) reaches the top layout used when pulling down.
 */
package cn.elvotro.qsmm.utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class PullUtil {

    /**
     * Mode.BOTH enables both the pull-down and the pull-up gesture, so both sets of labels below
     * can appear.
     */
    public static void setPullPro(PullToRefreshScrollView pullToRefreshScrollView) {
        // 设置ScrollView显示label
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置下拉上提label
        pullToRefreshScrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        pullToRefreshScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pullToRefreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

        // Top layout labels, shown while pulling down to refresh.
        pullToRefreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        pullToRefreshScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        pullToRefreshScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载更多...");
    }

    /**
     * Same setup as the scroll view overload, applied to a list view.
     */
    public static void setPullPro(PullToRefreshListView pullToRefreshListView) {
        // 设置listView显示label
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置下拉上提label
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

        pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载更多...");
    }
}
