/*
 * Drives the push service through a lazily created singleton that captures the application context
 * and process facts once. The public a(Context, String, Bundle) always hands the request to a
 * queued j task. b(Context, String, Bundle) first requires JCoreInterface.init, then either queues
 * the task or starts PushService directly, depending on cn.jiguang.c.b.b.c(). A separate static
 * dispatcher matches incoming actions against the string table z and routes their bundles onward;
 * log texts and action names all come from z.
 */
package cn.jiguang.c.d;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.c.a_2;
import cn.jiguang.service.Protocol;
import cn.jpush.android.service.PushService;

/**
 * 启动push service并分发动作的帮助类
 */
public final class i {

    /**
     * The single instance returned by a(), created lazily under the lock c.
     */
    private static i d_3;
    // 解码后的字符串表
    static final String[] z;
    private static Object c;
    /**
     * Set after the first run of b(Context), so the setup there runs at most once per instance.
     */
    private boolean a_3;

    Context b_3;
    private boolean e_3;
    /**
     * True only when e_3 is true and cn.jiguang.f.a.q also accepts the context; when false, setup
     * calls f.a().a(context).
     */
    private boolean f_2;
    /**
     * True when the current process's name equals the package name, meaning the app is running in
     * its default main process.
     */
    boolean g_2;

    static {
        String[] strings = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", ""};
        // 每个字符与5字节循环密钥异或
        for (int n = 0; n < strings.length; n++) {
            char[] chars = strings[n].toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 94;
                        break;
                    case 2:
                        key = 3;
                        break;
                    case 3:
                        key = 95;
                        break;
                    default:
                        key = 125;
                        break;
                }
                chars[pos] = (char) (key ^ chars[pos]);
                pos++;
            } while (pos < chars.length);
            strings[n] = new String(chars).intern();
        }
        z = strings;
        c = new Object();
    }

    /**
     * Runs one-time setup if needed and reports the e_3 flag computed there.
     */
    public final boolean a(Context context) {
        b(context);
        return e_3;
    }

    /**
     * The null check and the creation both happen while holding c, so concurrent first callers end
     * up sharing one instance.
     */
    public static i a() {
        synchronized (c) {
            if (d_3 == null) {
                d_3 = new i();
            }
        }
        return d_3;
    }

    // 按动作分发处理
    static void access$3100(i helper, String action, Bundle bundle) {
        cn.jiguang.d.d.c(z[0], z[6] + action + z[1] + bundle);
        cn.jiguang.c.b.e.a().a(helper.b_3);
        if (action.equals(z[11])) {
            // A zero value here leads to f() instead of action-specific work; the next branch
            // applies the same check before sending.
            if (cn.jiguang.c.b.g.a_3.get() == 0L) {
                cn.jiguang.c.b.e.a().f();
            }
        } else if (action.equals(z[10])) {
            if (cn.jiguang.c.b.g.a_3.get() == 0L) {
                cn.jiguang.c.b.e.a().f();
            } else {
                // With a non-zero value, the bundle's byte array is transformed and sent through
                // Protocol.SendData together with that value and the bundle's int flag.
                byte[] data = cn.jiguang.c.e.a.a.b.a(bundle.getByteArray(z[2]), 1);
                int flag = bundle.getInt(z[4]);
                Protocol.SendData(cn.jiguang.c.b.g.a_3.get(), data, flag);
            }
        } else if (z[7].equals(action)) {
            cn.jiguang.c.b.e.a().b(bundle);
        } else if (z[12].equals(action)) {
            cn.jiguang.c.b.e.a().a(bundle);
        } else if (action.equals(z[5])) {
            String text = bundle.getString(z[13]);
            a.a();
            a.a(helper.b_3, text, cn.jiguang.c.b.g.a_3.get(), bundle, cn.jiguang.c.b.e.a().b());
        } else if (action.equals(z[3])) {
            String text = bundle.getString(z[13]);
            cn.jiguang.c.b.e.a().a(text, bundle, a_2.f);
        } else if (action.equals(z[9])) {
            String text = bundle.getString(z[13]);
            cn.jiguang.c.b.e manager = cn.jiguang.c.b.e.a();
            String ignoredValue = a_2.f;
            manager.a(text, bundle);
        } else if (action.equals(z[15])) {
            byte[] payload = bundle.getByteArray(z[2]);
            int intValue = bundle.getInt(z[14]);
            String text = bundle.getString(z[13]);
            cn.jiguang.c.b.e.a();
            cn.jiguang.c.b.e.a(payload, text, intValue);
        } else {
            cn.jiguang.d.d.g(z[0], z[8] + action);
        }
    }

    static boolean access$3300(i helper, Context context, String action, Bundle bundle) {
        return c(context, action, bundle);
    }

    private void b(Context context) {
        if (!a_3) {
                b_3 = context.getApplicationContext();

                // When p rejects the context, cn.jiguang.c.b.b.a_3 is reset to 0.
                e_3 = cn.jiguang.f.a.p(context);
                if (!e_3) {
                    cn.jiguang.c.b.b.a_3 = 0;
                }

                f_2 = e_3 && cn.jiguang.f.a.q(context);

                if (!f_2) {
                    f.a().a(context);
                }
                //获得当前进程的名字
                String processName = "";
                //获得当前进程的id
                int pid = android.os.Process.myPid();
                //获得ActivityManager对象
                ActivityManager mActivityManager = (ActivityManager) b_3.getSystemService(z[19]);
                for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                    //根据进程的id找到相应的名字
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName;
                        break;
                    }
                }
                String packageName = b_3.getPackageName();
                if (processName != null && packageName != null && b_3.getPackageName().equals(processName)) {
                    g_2 = true;
                } else {
                    g_2 = false;
                }

            a_3 = true;
        }
    }

    /**
     * 唤醒push service
     */
    static boolean c(Context context, String action, Bundle bundle) {
        // Returns false only for a SecurityException from startService; any other exception
        // propagates to the caller.
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(action);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startService(intent);
            return true;
        } catch (SecurityException e) {
            cn.jiguang.d.d.h(z[0], z[16] + e.getMessage());
            return false;
        }
    }

    /**
     * 提交执行动作
     */
    public final void a(final Context context, final String action, final Bundle bundle) {
        cn.jiguang.d.d.c(z[0], z[18] + action + z[1] + (bundle == null ? z[17] : bundle.toString()));
        b(context);

        if (b_3 == null) {
            b_3 = context.getApplicationContext();
        }
        // Queued with a final argument of 1, whereas b(Context, String, Bundle) queues the same
        // task type with 0.
        cn.jiguang.c.f.d.a().a(new j(this, context, action, bundle, 1));
    }

    /**
     * 开始执行动作
     */
    public final void b(Context context, String action, Bundle bundle) {
        cn.jiguang.d.d.c(z[0], z[22] + action + z[1] + (bundle == null ? z[17] : bundle.toString()));
        // Stops after logging z[20] when JCoreInterface.init reports failure, so nothing is queued
        // or started.
        if (!JCoreInterface.init(context, false)) {
            cn.jiguang.d.d.g(z[0], z[20]);
            return;
        }
        b(context);
        if (context == null) {
            cn.jiguang.d.d.g(z[0], z[21]);
            return;
        }
        // When cn.jiguang.c.b.b.c() is false, the request is deferred to a queued j task;
        // otherwise the service is started at once on the calling thread.
        if (!cn.jiguang.c.b.b.c()) {
            cn.jiguang.c.f.d.a().a(new j(this, context, action, bundle, 0));
        } else {
            c(context, action, bundle);
        }
    }
}
