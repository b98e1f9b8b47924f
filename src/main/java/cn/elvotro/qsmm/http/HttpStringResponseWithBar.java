/*
 * Adds an optional progress bar to HttpStringResponse: onStart shows it with a message and
 * onFinished hides it. onError toasts the exception's message, while success and cancellation do
 * nothing. A bar is created only when an Activity is passed.
 */
package cn.elvotro.qsmm.http;

import android.app.Activity;

import cn.elvotro.qsmm.utils.ToastUtil;
import cn.elvotro.qsmm.views.ZProgressbar;

import org.xutils.common.Callback;

public class HttpStringResponseWithBar extends HttpStringResponse {

    private ZProgressbar proBar;
    private int successCode;//网络加载成功后的状态码
    private String barMsg;

    /**
     * Delegating with a null Activity leaves proBar null, so an object built this way never shows
     * a bar.
     */
    public HttpStringResponseWithBar(int successCode) {
        this(null, null);
        this.successCode = successCode;
    }

    public HttpStringResponseWithBar(Activity barActy) {
        this(barActy, null);
    }

    public HttpStringResponseWithBar(Activity barActy, String barMsg) {
        if (barActy != null) {
            proBar = new ZProgressbar(barActy);
            this.barMsg = barMsg;
        }
    }

    @Override
    public void onStart() {
        if (proBar != null) {
            proBar.showBar();
            proBar.setMessage(barMsg);
        }
    }

    @Override
    public void onFinished() {
        if (proBar != null) {
            proBar.hideBar();
            // Because the message is cleared, a second onStart on the same object shows a null
            // message.
            barMsg = null;
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        ToastUtil.toastShort(ex.getMessage());
    }
}
