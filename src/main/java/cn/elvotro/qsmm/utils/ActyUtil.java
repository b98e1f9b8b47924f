/*
 * Keeps a static list of live activities and wraps screen starts. Activities register through
 * addActivity and removeActivity, and finishActivityWithOutLogin walks that list to close every
 * screen that is not a LoginActivity. Every startActivity overload builds an Intent and funnels
 * into the (Context, Class, Intent) form, which sets the target and adds a new-task flag for
 * non-activity contexts; checkLogin reuses it to open LoginActivity with an action extra.
 */
package cn.elvotro.qsmm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.elvotro.qsmm.amodule.login.LoginActivity;
import cn.elvotro.qsmm.bean.JsonResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity跳转工具类，并维护Activity栈
 */
public class ActyUtil {

    /**
     * Shared by all callers and holds references to the activities, so one stays listed until
     * removeActivity runs for it; calling addActivity twice lists it twice.
     */
    private static List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // List.remove drops only the first matching entry and does nothing when the activity is
        // absent.
        activityList.remove(activity);
    }

    // 关闭除登录页以外的所有Activity
    public static void finishActivityWithOutLogin() {
        // Iterates a copy so the loop is not disturbed if the shared list changes while screens
        // finish.
        List<Activity> list = new ArrayList<>(activityList);
        for (Activity activity : list) {
            if (!(activity instanceof LoginActivity)) {
                activity.finish();
            }
        }
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, new Intent());
    }

    public static void startActivity(Context context, Class<?> cls, Intent intent) {
        // The passed intent is changed in place: its extras are kept and any component already set
        // is replaced.
        intent.setClass(context, cls);
        // Starting a screen from a non-activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android refuses the start with an exception.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> cls, String key, String value) {
        Intent intent = new Intent();
        intent.putExtra(key, value);
        startActivity(context, cls, intent);
    }

    public static void startActivity(Context context, Class<?> cls, String key, int value) {
        Intent intent = new Intent();
        intent.putExtra(key, value);
        startActivity(context, cls, intent);
    }

    public static void startActivity(Context context, Class<?> cls, String key, Serializable value) {
        Intent intent = new Intent();
        intent.putExtra(key, value);
        startActivity(context, cls, intent);
    }

    public static void startActivity(Context context, Class<?> cls, String key, Bundle value) {
        Intent intent = new Intent();
        intent.putExtra(key, value);
        startActivity(context, cls, intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, String key, String value) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, value);
        activity.startActivityForResult(intent, requestCode);
    }

    // 登录过期，重新登录，登录成功后发送该页面的刷新广播（如 BalanceActivity → Balance_Refresh）
    public static void checkLogin(Activity activity) {
        // For BalanceActivity the name becomes Balance_Refresh; replace removes every occurrence,
        // so a class named ActivityListActivity would give List_Refresh.
        String action = activity.getClass().getSimpleName().replace("Activity", "") + "_Refresh";
        startActivity(activity, LoginActivity.class, "action", action);
    }

    // 重新登录，登录成功后发送action广播
    public static void checkLogin(Activity activity, JsonResult jsonResult, String action) {
        startActivity(activity, LoginActivity.class, "action", action);
    }

    // 调用系统分享
    public static void showShare(Context context, String url, String title, String text, String imageUrl) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // The title goes in as the subject and the URL is appended to the text after one space, so
        // apps that read only EXTRA_TEXT still get the link.
        send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
