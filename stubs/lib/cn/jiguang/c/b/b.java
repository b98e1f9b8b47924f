// Stand-in for the unserved JPush/JCore Android SDK: only the members that src/main/java/cn/jiguang/c/d/i.java calls, as plain no-ops, so that it compiles.
package cn.jiguang.c.b;

public class b {
    public static int a_3;

    public static boolean c() {
        return false;
    }
}
