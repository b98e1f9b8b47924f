/*
 * Shows short or long toasts through the application context; a null message or an unset context
 * is dropped without showing anything.
 */
package cn.elvotro.qsmm.utils;

import android.widget.Toast;

import cn.elvotro.qsmm.app.App;

/**
 * Toast工具类，使用全局Context
 */
public class ToastUtil {

    public static void toastShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void toastLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(String msg, int duration) {
        if (msg == null || App.APP_CONTEXT == null) {
            return;
        }
        Toast.makeText(App.APP_CONTEXT, msg, duration).show();
    }
}
