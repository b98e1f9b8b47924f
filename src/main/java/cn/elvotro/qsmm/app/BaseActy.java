/*
 * Base for the app's activities: onCreate reads the stored key and user and registers the activity
 * with ActyUtil, and onDestroy hides the loading bar and unregisters it. showDialog creates one
 * progress bar lazily and reuses it with a new message each time.
 */
package cn.elvotro.qsmm.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.elvotro.qsmm.bean.User;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.views.ZProgressbar;

/**
 * Activity公共基类：读取key/user，登记到Activity栈，提供加载框
 */
public abstract class BaseActy extends AppCompatActivity {
    protected String key;
    protected User user;
    private ZProgressbar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so subclasses can use key and user as soon as their own super
        // call returns.
        key = SPUtil.getString("Key", "");
        user = (User) SPUtil.getInstance().readObject("user");
        ActyUtil.addActivity(this);
    }

    public void showDialog(String msg) {
        if (progressbar == null) {
            progressbar = new ZProgressbar(this);
        }
        progressbar.setMessage(msg);
        progressbar.showBar();
    }

    // 可重复调用
    public void closeDialog() {
        if (progressbar != null) {
            progressbar.hideBar();
        }
    }

    @Override
    protected void onDestroy() {
        closeDialog();
        ActyUtil.removeActivity(this);
        super.onDestroy();
    }
}
