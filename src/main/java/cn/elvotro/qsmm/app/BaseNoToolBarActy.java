/*
 * Lets screens that draw their own title bar extend it under a translucent status bar.
 */
package cn.elvotro.qsmm.app;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.utils.DisplayUtil;

/**
 * 无公共标题栏的Activity基类：标题栏在子布局中（id toolbar，可以没有）。
 * setContentView后依次调用initView()、initData()。
 * 沉浸式状态栏时，标题栏延伸到状态栏下面。
 */
public abstract class BaseNoToolBarActy extends BaseActy {
    protected View toolbar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null && isImmerse() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With the status bar translucent, the layout starts at the top of the screen, so the
            // toolbar's height and top padding grow by the status bar height.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = DisplayUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            // Only a fixed positive height is grown; MATCH_PARENT and WRAP_CONTENT are negative
            // constants and are left alone. For example, a 150 px toolbar under a 60 px status bar
            // becomes 210 px with 60 px more top padding.
            if (lp != null && lp.height > 0) {
                lp.height += statusBarHeight;
                toolbar.setLayoutParams(lp);
            }
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
        initView();
        initData();
    }

    // 是否沉浸式状态栏
    protected boolean isImmerse() {
        return true;
    }

    public abstract void initView();

    public abstract void initData();
}
