/*
 * Lists the current user's team members. load posts the stored userName with a fixed page of 100
 * from index 0, appends the returned rows to the list shared with TeamAdapter, and refreshes it.
 * The right button opens MyTeamRecordActivity and the left one goes back.
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.personcenter.adapter.TeamAdapter;
import cn.elvotro.qsmm.app.BaseNoToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.DisplayUtil;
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

public class MyTeamActivity extends BaseNoToolBarActy implements View.OnClickListener {

    View div;
    TextView btnLeft, btnRight;
    List<Map<String,Object>> list;
    ListView myListView;
    TeamAdapter teamAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team2);
        toolbar.setBackgroundColor(Color.parseColor("#FFB4C0"));
    }

    @Override
    public void initView() {

        // The div is inset 30dp on each side, with top and bottom margins of 7/24 of the screen
        // width: a 1080-wide screen gives 1080*7/24 = 315 px.
        div = findViewById(R.id.div);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int top = DisplayUtil.getScreenWidth(MyTeamActivity.this)*7 / 24;
        lp.setMargins(DisplayUtil.dip2px(MyTeamActivity.this, 30), top, DisplayUtil.dip2px(MyTeamActivity.this, 30), top);
        div.setLayoutParams(lp);

        btnLeft = (TextView) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        btnRight = (TextView) findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        myListView = (ListView) findViewById(R.id.myListView);
        // The same list instance is handed to TeamAdapter; load adds to it and then notifies the
        // adapter.
        list = new ArrayList<>();
        teamAdapter = new TeamAdapter(MyTeamActivity.this,list);
        myListView.setAdapter(teamAdapter);

    }

    @Override
    public void initData() {
        load();
    }


    /**
     * Only one request of up to 100 rows is made, starting at index 0, and rows are appended
     * without clearing, so each call adds to what is shown. A "C10000" reply with null data shows
     * "暂无数据". Other codes leave the list unchanged and show nothing.
     */
    private void load() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("startIndex", "0");
        map.put("pageSize", "100");
        map.put("userName", SPUtil.getInstance().getString("userName", "userName"));
        HttpUtil.post("http://api.shopservice.example/shop/app/personal/selMyTeam", map, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                if ("C10000".equals(jsonResult.getCode())){
                    if (jsonResult.getData() != null){
                        list.addAll(JsonUtil.json2list(jsonResult.getData().toString()));
                        teamAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtil.toastShort("暂无数据");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors go to ExceptionUtil with an empty label, and the list keeps whatever it
                // held.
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
            case R.id.btn_right:
                ActyUtil.startActivity(this,MyTeamRecordActivity.class);
                break;
        }
    }
    @Override
    public void onResume() {
        // Paired with onPause to report this screen's visit to the analytics agent.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
