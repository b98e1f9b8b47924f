/*
 * Base for screens with the shared toolbar: setContentView installs the toolbar layout, inflates
 * the screen's own layout into its content area, and wires the toolbar buttons to overridable
 * hooks. The setters change the title, colors and buttons, so they only work after setContentView
 * has run.
 */
package cn.elvotro.qsmm.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elvotro.qsmm.R;

/**
 * 带标题栏的Activity基类：setContentView把子布局放在标题栏下面。
 * 右侧按钮默认隐藏，设置文字/背景/图标后显示。
 */
public abstract class BaseToolBarActy extends BaseActy {
    private View toolbarView;
    private TextView leftBtn;
    private TextView titleView;
    private TextView rightBtn;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_toolbar);
        toolbarView = findViewById(R.id.toolbar);
        leftBtn = (TextView) findViewById(R.id.base_toolbar_left);
        titleView = (TextView) findViewById(R.id.base_toolbar_title);
        rightBtn = (TextView) findViewById(R.id.base_toolbar_right);
        ViewGroup content = (ViewGroup) findViewById(R.id.base_content);
        // Inflated straight into base_content with attachToRoot true, so the screen's layout gets
        // its layout params from that parent.
        LayoutInflater.from(this).inflate(layoutResID, content, true);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolBarLeftBtnClick();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolBarRightBtnClick();
            }
        });
        // Returning true consumes the long press, so a long press doesn't also fire
        // onToolBarRightBtnClick.
        rightBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onToolBarRightBtnLongClick();
                return true;
            }
        });
    }

    public void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    public void setToolBarBackBroundColor(int color) {
        toolbarView.setBackgroundColor(color);
    }

    public void setToolbarLeftBtnBackground(int resId) {
        leftBtn.setBackgroundResource(resId);
    }

    /**
     * Places resId as the left drawable with no top, right or bottom drawable; passing 0 removes
     * it.
     */
    public void setToolbarLeftBtnCompoundDrawableLeft(int resId) {
        leftBtn.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    // 可传drawable或color资源
    public void setToolBarRightBtnBackground(int resId) {
        rightBtn.setBackgroundResource(resId);
        rightBtn.setVisibility(View.VISIBLE);
    }

    public void setToolbarRightBtnText(String text) {
        rightBtn.setText(text);
        rightBtn.setVisibility(View.VISIBLE);
    }

    public void setToolbarRightBtnCompoundDrawableLeft(int resId) {
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        rightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The default left action closes the screen; the screens shown here override it to call
     * onBackPressed instead.
     */
    protected void onToolBarLeftBtnClick() {
        finish();
    }

    /**
     * Both right-button hooks do nothing unless overridden.
     */
    protected void onToolBarRightBtnClick() {
    }

    protected void onToolBarRightBtnLongClick() {
    }
}
