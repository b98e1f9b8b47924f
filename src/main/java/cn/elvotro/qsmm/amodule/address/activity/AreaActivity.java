/*
 * Third and last step of the address picker. It reads the selection map passed in the "area"
 * extra, asks selAreas for the areas under the chosen city, and lists them. onCreate runs initView
 * before initData, so areaList and areaAdapter exist before load() starts the request that fills
 * them. Picking a row adds it to the same map under "area" and sends the map as a local broadcast
 * with action AreaSet. It then calls AreaUtil.finishAll.
 */
package cn.elvotro.qsmm.amodule.address.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.address.adapter.AreaAdapter;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaActivity extends BaseToolBarActy {
    /**
     * Selection map received from CityActivity; it carries the "city" entry read in initData and
     * gains an "area" entry when a row is picked.
     */
    HashMap<String, Object> map;
    /**
     * Code of the chosen city, sent as the request's code parameter.
     */
    private String parentID;
    private List<Map<String, Object>> areaList;
    AreaAdapter areaAdapter;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with AreaUtil, as the province and city screens also are, before the pick
        // handler calls AreaUtil.finishAll.
        AreaUtil.add(this);
        setContentView(R.layout.activity_area);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        /* 设置返回键按钮的样式 */
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        // 设置Toolbar的标题
        setToolbarTitle("请选择地区");
        // Order matters: load() clears and fills areaList and notifies areaAdapter, and both are
        // created in initView.
        initView();
        initData();
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    private void initData() {
        map= (HashMap<String, Object>) getIntent().getSerializableExtra("area");
        // Throws if the extra or its "city" entry is missing, or if that entry is not a HashMap
        // whose "code" is a String.
        parentID=(String)((HashMap<String, Object>)map.get("city")).get("code");
        load();
    }

    private void initView() {
        areaList=new ArrayList<>();
        areaAdapter=new AreaAdapter(this,areaList,"2");
        listView=(ListView)findViewById(R.id.list_view);
        listView.setAdapter(areaAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.setAction("AreaSet");
                // The map received from CityActivity is changed in place and sent on, so the
                // broadcast carries the earlier entries along with the new "area" row.
                map.put("area",areaList.get(position));
                intent.putExtra("area", map);
                LocalBroadcastManager.getInstance(AreaActivity.this).sendBroadcast(intent);
                AreaUtil.finishAll();
            }
        });
    }
    private void load(){
        // Cleared before the request so that only this response's rows end up in the list.
        areaList.clear();
        Map<String,String> map=new HashMap<String, String>();
        map.put("type","4");
        map.put("code",parentID);
        HttpUtil.post("http://api.example/MotherInHand/app/appuser/selAreas", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult newJsonResult= JsonUtil.jsontobean(result);
                if ("C10000".equals(newJsonResult.getCode())) {
                    // Rows are added only when the reply code is C10000; any other code leaves the
                    // list empty and shows no message.
                    areaList.addAll(JsonUtil.json2list(newJsonResult.getData().toString()));
                    areaAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A failed request only shows the exception message in a toast; the list stays
                // empty.
                ToastUtil.toastShort(throwable.getMessage());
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
        // Paired with MobclickAgent.onPause below, so Umeng analytics sees when this page is shown
        // and left.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
