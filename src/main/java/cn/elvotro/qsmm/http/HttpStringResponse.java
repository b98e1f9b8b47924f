/*
 * Adds an empty, overridable onStart hook to the xUtils string CommonCallback, leaving its
 * callback methods abstract.
 */
package cn.elvotro.qsmm.http;

import org.xutils.common.Callback;

/**
 * 字符串结果的网络回调，HttpUtil在发出请求前调用onStart()
 */
public abstract class HttpStringResponse implements Callback.CommonCallback<String> {

    public void onStart() {
    }
}
