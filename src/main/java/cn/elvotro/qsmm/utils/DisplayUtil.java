/*
 * Reads screen metrics from the context's resources: converts dp to pixels, returns the screen
 * size in pixels and looks up the status bar height.
 */
package cn.elvotro.qsmm.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具类
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // 状态栏高度
    public static int getStatusBarHeight(Context context) {
        // Looks the dimension up by name in the android package; an id of 0 means it was not
        // found, and then 0 is returned.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }
}
