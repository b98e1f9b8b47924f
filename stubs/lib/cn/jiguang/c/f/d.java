// Stand-in for the unserved JPush/JCore Android SDK: only the members that src/main/java/cn/jiguang/c/d/i.java calls, as plain no-ops, so that it compiles.
package cn.jiguang.c.f;

public class d {
    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public void a(Runnable runnable) {
    }
}
