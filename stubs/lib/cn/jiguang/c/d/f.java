// Stand-in for the unserved JPush/JCore Android SDK: only the members that src/main/java/cn/jiguang/c/d/i.java calls, as plain no-ops, so that it compiles.
package cn.jiguang.c.d;

import android.content.Context;

public class f {
    private static final f INSTANCE = new f();

    public static f a() {
        return INSTANCE;
    }

    public void a(Context context) {
    }
}
