/*
 * Shows the team rebate records in a list. The base class calls initView and then initData from
 * setContentView, so the empty list and its adapter exist before load posts a single request for
 * the first 100 records. On success the parsed rows are appended to the list and the adapter is
 * told to redraw.
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.personcenter.adapter.MyTeamRecordAdapter;
import cn.elvotro.qsmm.app.BaseNoToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUrl;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团队返利记录
 */
public class MyTeamRecordActivity extends BaseNoToolBarActy implements View.OnClickListener {

    TextView btnLeft;
    List<Map<String, Object>> list;
    ListView myListView;
    MyTeamRecordAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team_record);
        // Runs after setContentView because the base class only looks up the toolbar view there.
        toolbar.setBackgroundColor(Color.parseColor("#FFB4C0"));
    }

    @Override
    public void initView() {
        btnLeft = (TextView) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        myListView = (ListView) findViewById(R.id.myListView);
        list = new ArrayList<>();
        recordAdapter = new MyTeamRecordAdapter(MyTeamRecordActivity.this, list);
        myListView.setAdapter(recordAdapter);
    }

    @Override
    public void initData() {
        load();
    }

    private void load() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("startIndex", "0");
        // Paging is fixed at one page: start index 0 and up to 100 records, with no later page
        // requested.
        map.put("pageSize", "100");
        // Falls back to the literal text userName when no user name is stored.
        map.put("userName", SPUtil.getInstance().getString("userName", "userName"));
        HttpUtil.post(HttpUrl.SELMYTEAMREBATES, map, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                // Only the C10000 code counts as success; any other code leaves the list unchanged
                // and shows no message.
                if ("C10000".equals(jsonResult.getCode())) {
                    if (jsonResult.getData() != null) {
                        // Rows are appended rather than replacing old ones; load runs once per
                        // screen, so the list starts empty.
                        list.addAll(JsonUtil.json2list(jsonResult.getData().toString()));
                        recordAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.toastShort("暂无数据");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures go to the shared exception handler with an empty message.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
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
