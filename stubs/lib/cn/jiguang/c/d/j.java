// Stand-in for the unserved JPush/JCore Android SDK: only the members that src/main/java/cn/jiguang/c/d/i.java calls, as plain no-ops, so that it compiles.
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

public class j implements Runnable {
    public j(i helper, Context context, String action, Bundle bundle, int mode) {
    }

    @Override
    public void run() {
    }
}
