/*
 * Demonstrates the app's toolbar, HTTP and dialog helpers on one screen. On creation it sets the
 * layout, title and right toolbar icon, then fires a GET whose body is only logged. A tap on the
 * right button shows a toast. A long press sends a GET through a progress-bar response wrapper; on
 * success it shows the body in an alert whose submit action opens a second dialog with its own
 * submit and cancel handlers. Failures of that request are shown as a toast of the exception text.
 */
package cn.elvotro.qsmm;

import android.os.Bundle;
import android.widget.ImageView;

import org.xutils.common.Callback;

import cn.elvotro.qsmm.app.BaseSecondLevelActy;
import cn.elvotro.qsmm.http.HttpStringResponseWithBar;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.LogUtil;
import cn.elvotro.qsmm.utils.ToastUtil;
import cn.elvotro.qsmm.views.ZAlert;
import cn.elvotro.qsmm.views.ZCommDlg;
import cn.elvotro.qsmm.views.ZDlg;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen whose toolbar comes from BaseSecondLevelActy; it overrides the base class's right-button
 * click and long-click hooks.
 */
public class DemoActivity extends BaseSecondLevelActy {
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        setToolbarTitle("Demo");

        // 设置右方图标
        setToolBarRightBtnBackground(R.drawable.ic_launcher);
        // The map is passed empty, so the request carries no extra parameters.
        Map<String, String> params = new HashMap<>();
        // Only success does anything: the body goes to the log, while the error, cancel and finish
        // callbacks below have empty bodies.
        HttpUtil.get("", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    @Override
    protected void onToolBarRightBtnClick() {
        ToastUtil.toastShort("");
    }

    @Override
    protected void onToolBarRightBtnLongClick() {
        //提交网络请求
        HttpUtil.get("http://www.baidu.com", new HttpStringResponseWithBar(this, "正在请求……") {
            //请求成功要做的事
            @Override
            public void onSuccess(String result) {
                // Runs the wrapper's own success handling first, then builds the dialog on
                // DemoActivity.this, because inside the anonymous class plain this is the callback
                // rather than a Context.
                super.onSuccess(result);
                ZAlert dlg = new ZAlert(DemoActivity.this);
                dlg
                        .setMessage(result)
                        .addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                            @Override
                            public boolean submit() {
                                // This second dialog is created only when the first alert's submit
                                // listener runs, so it appears after the user confirms the shown
                                // result.
                                ZCommDlg commDlg = new ZCommDlg(DemoActivity.this);
                                commDlg.setTitle("")
                                        .setMessage("")
                                        .addSubmitListener(
                                                new ZDlg.ZDialogSubmitInterface() {
                                                    @Override
                                                    public boolean submit() {
                                                        ToastUtil.toastShort("");
                                                        return false;
                                                    }
                                                }
                                        )
                                        .addCancelListener(
                                                new ZDlg.ZDialogCancelInterface(){
                                                    @Override
                                                    public boolean cancel() {
                                                        ToastUtil.toastShort("");
                                                        return true;
                                                    }
                                                }
                                        )
                                        .show();
                                return true;
                            }
                        })
                        .show();
            }

            //请求失败做的事
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Turns the exception into text via LogUtil so the user sees the failure reason
                // directly.
                ToastUtil.toastShort(LogUtil.ExceptionToString(ex));
            }
        });
    }
}
