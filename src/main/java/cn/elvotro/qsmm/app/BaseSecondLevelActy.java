/*
 * Adds the back arrow icon to the toolbar's left button once the content view is set.
 */
package cn.elvotro.qsmm.app;

import cn.elvotro.qsmm.R;

/**
 * 二级页面：标题栏左侧为返回按钮，点击关闭页面
 */
public abstract class BaseSecondLevelActy extends BaseToolBarActy {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
    }
}
