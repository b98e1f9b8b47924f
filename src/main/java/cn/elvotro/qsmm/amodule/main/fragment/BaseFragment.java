/*
 * Gives the main-page fragments the stored login key and user plus a shared loading dialog;
 * because onCreate runs before onActivityCreated, subclasses can rely on key and user inside
 * initData.
 */
package cn.elvotro.qsmm.amodule.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cn.elvotro.qsmm.bean.User;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.views.ZProgressbar;

/**
 * Fragment基类：context在onAttach中赋值，key/user在onCreate中从SP读取，initData在onActivityCreated中调用
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected String key;
    protected User user;
    private ZProgressbar progressbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields an empty string, not null.
        key = SPUtil.getString("Key", "");
        user = (User) SPUtil.getInstance().readObject("user");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract void initData();

    public void showDialog(String msg) {
        if (progressbar == null) {
            // The cast assumes the host context is an Activity; the bar is created once and reused
            // on later calls, with only the message changing.
            progressbar = new ZProgressbar((Activity) context);
        }
        progressbar.setMessage(msg);
        progressbar.showBar();
    }

    public void closeDialog() {
        if (progressbar != null) {
            progressbar.hideBar();
        }
    }

    @Override
    public void onDestroy() {
        // Hides any visible dialog before the fragment goes away; nothing happens if none was ever
        // shown.
        closeDialog();
        super.onDestroy();
    }
}
