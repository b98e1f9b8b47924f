/*
 * Prints the throwable's stack trace, then toasts the given text or, when it is empty, a default
 * message.
 */
package cn.elvotro.qsmm.utils;

import android.text.TextUtils;

public class ExceptionUtil {
    public static void handleException(Throwable ex, String exstr)   // 异常处理
    {
        ex.printStackTrace();
        ToastUtil.toastShort(TextUtils.isEmpty(exstr) ? "数据加载失败,请稍后重试" : exstr);
    }

}
