// Stand-in for the unserved JPush/JCore Android SDK: only the members that src/main/java/cn/jiguang/c/d/i.java calls, as plain no-ops, so that it compiles.
package cn.jiguang.service;

public class Protocol {
    public static void SendData(long id, byte[] data, int flag) {
    }
}
