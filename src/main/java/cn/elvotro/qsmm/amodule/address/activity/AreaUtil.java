/*
 * Collects screens in a static list; finishAll finishes each one in the order added, then empties
 * the list so the next pick starts fresh.
 */
package cn.elvotro.qsmm.amodule.address.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录省、市、区选择页，选完区后一起关闭
 */
public class AreaUtil {
    private static List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
