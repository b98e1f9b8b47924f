// Stand-in for the unserved JPush/JCore Android SDK: only the members that src/main/java/cn/jiguang/c/d/i.java calls, as plain no-ops, so that it compiles.
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

public class a {
    public static void a() {
    }

    public static void a(Context context, String text, long id, Bundle bundle, int value) {
    }
}
