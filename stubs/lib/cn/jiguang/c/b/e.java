// Stand-in for the unserved JPush/JCore Android SDK: only the members that src/main/java/cn/jiguang/c/d/i.java calls, as plain no-ops, so that it compiles.
package cn.jiguang.c.b;

import android.content.Context;
import android.os.Bundle;

public class e {
    private static final e INSTANCE = new e();

    public static e a() {
        return INSTANCE;
    }

    public static void a(byte[] data, String text, int value) {
    }

    public void a(Context context) {
    }

    public void a(Bundle bundle) {
    }

    public void a(String text, Bundle bundle) {
    }

    public void a(String text, Bundle bundle, String extra) {
    }

    public void b(Bundle bundle) {
    }

    public int b() {
        return 0;
    }

    public void f() {
    }
}
