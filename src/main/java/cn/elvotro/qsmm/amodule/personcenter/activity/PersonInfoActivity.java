/*
 * Profile screen that shows the saved user's photo and name, opens the change-password screen, and
 * logs out. Logging out clears the stored preferences, sends a local PersonCenterFragment_Refresh
 * broadcast so listeners can update, and closes this screen.
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.login.ChangePasswordActivity;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.SPUtil;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人信息：头像、用户名、修改密码、退出登录
 */
public class PersonInfoActivity extends BaseToolBarActy implements View.OnClickListener {
    ImageView photo;
    TextView name;
    View changePassword;
    Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("个人信息");
        initView();
        initData();
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    private void initView() {
        photo = (ImageView) findViewById(R.id.photo);
        name = (TextView) findViewById(R.id.name);
        changePassword = findViewById(R.id.change_password);
        // Both clickable views share this activity as their listener and are told apart by id in
        // onClick.
        changePassword.setOnClickListener(this);
        btnLogout = (Button) findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
    }

    private void initData() {
        // user was read by BaseActy.onCreate before this runs; when it is null, the photo and name
        // keep their layout defaults.
        if (user != null) {
            // Glide loads the profile picture asynchronously and shows the nopicture drawable if
            // the load fails.
            Glide.with(this).load(user.getUser_profile()).error(R.drawable.nopicture).into(photo);
            name.setText(user.getUser_name());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password:
                ActyUtil.startActivity(this, ChangePasswordActivity.class);
                break;
            case R.id.btn_logout:
                // Stored data is cleared before the broadcast, so receivers that reload already
                // see the logged-out state.
                SPUtil.getInstance().clear();
                Intent intent = new Intent();
                intent.setAction("PersonCenterFragment_Refresh");
                // LocalBroadcastManager delivers only inside this app's process, to receivers
                // registered for that action.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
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
