/*
 * Application subclass that keeps the application context in a static field for app-wide use and
 * initializes the xUtils library once at startup.
 */
package cn.elvotro.qsmm.app;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

/**
 * 应用入口：保存全局Context，初始化xUtils
 */
public class App extends Application {

    public static Context APP_CONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();
        APP_CONTEXT = getApplicationContext();
        x.Ext.init(this);
    }
}
