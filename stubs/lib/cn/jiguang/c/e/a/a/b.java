// Stand-in for the unserved JPush/JCore Android SDK: only the members that src/main/java/cn/jiguang/c/d/i.java calls, as plain no-ops, so that it compiles.
package cn.jiguang.c.e.a.a;

public class b {
    public static byte[] a(byte[] data, int mode) {
        return data;
    }
}
