/*
 * Lists the user's saved delivery addresses so one can be picked and returned to the calling
 * screen through setResult. The list is fetched on creation and fetched again whenever a local
 * "Address_Refresh" broadcast arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy. The "管理" toolbar button opens AddressManageActivity, where addresses can change. Each
 * response clears the shared list before refilling it, so the adapter always shows only the latest
 * reply.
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
import android.widget.AdapterView;
import android.widget.ListView;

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
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地址界面
 */
public class SelectAddressActivity extends BaseToolBarActy {


    ListView listView;
    /**
     * This list is shared with the adapter: it is cleared and refilled in place, never replaced.
     */
    List<Map<String, Object>> listAdress;
    AddressAdapter addressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));// 设置toolbar背景色
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);// 设置左侧按钮背景色
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);// 设置左侧按钮返回按钮
        setToolbarTitle("选择收货地址");// 设置标题
        setToolbarRightBtnText("管理");
        initView();
        initData();
        // The receiver stays registered until onDestroy, so a refresh broadcast sent while the
        // manage screen is in front still reloads this list.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Address_Refresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(br, intentFilter);
    }

    @Override
    protected void onToolBarRightBtnClick() {
        ActyUtil.startActivity(this, AddressManageActivity.class);
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    private void initData() {
        load();
    }

    /**
     * 更新ui的广播
     */
    BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Before reloading, the stored key and user values are read again from SPUtil storage,
            // with an empty string as the default key.
            key = SPUtil.getInstance().getString("Key", "");
            user = (User) SPUtil.getInstance().readObject("user");
            load();
        }
    };

    private void initView() {
        listAdress = new ArrayList<>();
        listView = (ListView) findViewById(R.id.list_view);
        addressAdapter = new AddressAdapter(SelectAddressActivity.this, listAdress);
        listView.setAdapter(addressAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
/*
点击item，返回所选地址
 */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // 往Intent中添加一个Bundle形式的数据包
                Bundle bundle = new Bundle();
                // The cast needs each list entry to be a HashMap, because the Bundle stores it as
                // a Serializable.
                bundle.putSerializable("map", (HashMap<String, Object>) listAdress.get(position));
                // The caller reads the Bundle from the "data" extra, and the chosen address from
                // the "map" key inside it.
                intent.putExtra("data", bundle);
                // 设置结果集
                setResult(RESULT_OK, intent);
                // 当本页结束时，前一页的回调函数功能将被执行
                finish();
            }
        });
    }


    //    拉取地址接口
    private void load() {

        Map<String, String> params = new HashMap<>();
        // When no userName is stored, the literal string "userName" is sent instead.
        params.put("userName", SPUtil.getInstance().getString("userName", "userName"));
        // Only the first page is requested, so at most 30 addresses are listed, and no further
        // pages are fetched.
        params.put("startIndex", "0");
        params.put("pageSize", "30");



        HttpUtil.post("http://api.shop.example/app/appuser/selAddressList", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                // The list is cleared and the adapter notified for every response, before the code
                // is checked, so a failed or unparsable reply leaves an empty list on screen.
                listAdress.clear();
                addressAdapter.notifyDataSetChanged();
                // If the result could not be parsed into a bean, no toast is shown and the list
                // stays empty.
                if (jsonResult != null && "C10000".equals(jsonResult.getCode())) {
                    LogUtil.i(jsonResult.getData());
                    listAdress.addAll(JsonUtil.json2list(jsonResult.getData().toString()));

                    //  刷新地址列表
                    addressAdapter.notifyDataSetChanged();

                } else if (jsonResult != null) {
                    ToastUtil.toastShort(jsonResult.getMessage());
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Network errors go to ExceptionUtil with an empty extra message; the list keeps
                // its previous contents.
                ExceptionUtil.handleException(throwable, "");

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });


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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregistration pairs with the registerReceiver call in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
    }

}
