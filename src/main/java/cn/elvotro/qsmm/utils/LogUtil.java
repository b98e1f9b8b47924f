/*
 * Writes debug and info lines under one fixed tag and renders a throwable's full stack trace as
 * text; SPUtil logs its failures through this.
 */
package cn.elvotro.qsmm.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志工具类
 */
public class LogUtil {

    private static final String TAG = "qsmm";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    // 异常堆栈转字符串
    public static String ExceptionToString(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
