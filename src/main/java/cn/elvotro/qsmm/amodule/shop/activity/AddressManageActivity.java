/*
 * Shows the user's shipping addresses, loaded ten at a time into a list inside a pull-to-refresh
 * scroll view. Pulling down reloads the first page, and pulling up asks for the next page index
 * kept in num. The add button opens AddressEditorActivity in add mode. A local "Address_Refresh"
 * broadcast, which the editor sends after saving or deleting, reloads from the first page. Every
 * load goes through load, which replaces the list on page 0 and appends to it on later pages.
 */
package cn.elvotro.qsmm.amodule.shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.shop.adapter.AddressAdapter;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.bean.User;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.LogUtil;
import cn.elvotro.qsmm.utils.PullUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressManageActivity extends BaseToolBarActy implements View.OnClickListener {


    ListView listView;

    List<Map<String, Object>> listAdress;
    View viewAdd;
    PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * The last page index requested. A refresh sets it back to 0, and each pull-up raises it by
     * one before the request.
     */
    int num=0;

    /**
     * The adapter shares listAdress, so the list changes in load only show after
     * notifyDataSetChanged.
     */
    AddressAdapter addressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolBarRightBtnBackground(R.color.red_color);

        //设置标题
        setToolbarTitle("管理收货地址");
        initView();
        initData();


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Address_Refresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(br, intentFilter);
    }

    /**
     * On a refresh broadcast, the inherited key and user fields are read again from SPUtil before
     * the first page is fetched again.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            SPUtil.getInstance();
            key = SPUtil.getString("Key", "");
            user = (User) SPUtil.getInstance().readObject("user");
            num = 0;
            load(0);
        }
    };


    private void initView() {
        viewAdd = findViewById(R.id.btn_add);
        viewAdd.setOnClickListener(this);


        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // Mode.BOTH turns on both pull directions: down for refresh and up for the next page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        PullUtil.setPullPro(pullToRefreshScrollView);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                num=0;
                load(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pre-increment sends the new index. For example, after a refresh (num 0), the
                // first pull-up requests "1" and the next one requests "2".
                load(++num);
            }

        });


        listView = (ListView) findViewById(R.id.list_view);
        listAdress = new ArrayList<>();
        addressAdapter = new AddressAdapter(this, listAdress);
        listView.setAdapter(addressAdapter);


    }

    private void initData() {
        load(0);

    }


    /**
     * The page is sent as startIndex with pageSize "10" for the stored userName. The callback
     * reads pageIndex to decide between replacing and appending.
     */
    private void load(final int pageIndex) {


        Map<String, String> map = new HashMap<>();
        SPUtil.getInstance();
        map.put("userName", SPUtil.getString("userName", "userName"));
        map.put("startIndex", "" + pageIndex);
        map.put("pageSize", "10");

        HttpUtil.post("http://shop.example/app/appuser/selAddressList", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                // 第一页替换列表，上拉加载的页追加在后面
                if (pageIndex == 0) {
                    // The clear happens before the result code is checked. So a first-page
                    // response that is not successful still leaves the list empty.
                    listAdress.clear();
                    addressAdapter.notifyDataSetChanged();
                }
                // A null parsed result is ignored without a toast. On success, the data is turned
                // back into text and parsed into maps that are added to the end of the list.
                if (jsonResult != null && "C10000".equals(jsonResult.getCode())) {
                    LogUtil.i(jsonResult.getData());
                    listAdress.addAll(JsonUtil.json2list("" + jsonResult.getData()));
                    addressAdapter.notifyDataSetChanged();


                } else if (jsonResult != null) {
                    ToastUtil.toastShort(jsonResult.getMessage());
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ExceptionUtil.handleException(throwable, "");
                // onRefreshComplete is called here, in onCancelled and in onFinished, so the pull
                // indicator stops on every outcome.
                pullToRefreshScrollView.onRefreshComplete();

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                pullToRefreshScrollView.onRefreshComplete();

            }
        });
    }


    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                // The title "新增地址" puts the editor into add mode, with the default checkbox and
                // the add request.
                ActyUtil.startActivity(this, AddressEditorActivity.class,"title","新增地址");
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so no refresh reaches a destroyed screen.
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
