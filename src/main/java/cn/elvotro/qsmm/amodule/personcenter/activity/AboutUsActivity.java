/*
 * Shows server-supplied HTML in a WebView, fetched when the screen is created. It also sets up a
 * toolbar back button and pairs analytics page tracking with resume and pause.
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xutils.common.Callback;

public class AboutUsActivity extends BaseToolBarActy {
    WebView logoView;
    String aboutUsHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle("关于我们");
        initView();
        initData();
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    private void initView() {
        logoView = (WebView) findViewById(R.id.logo);
        // The request starts from initView, so the web view must be looked up first; the callback
        // writes into it.
        HttpUtil.post("http://shop.example/MotherInHand/app/personal/aboutus", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult njr = JsonUtil.jsontobean(result);
                // Any other response code leaves the web view blank and shows no message.
                if ("C10000".equals(njr.getCode())) {
                    // Data must be a JSON object whose img field holds entity-escaped HTML.
                    // unescapeHtml4 restores the markup before it is rendered with no base URL.
                    Map<String, String> map = JsonUtil.json2map(njr.getData().toString());
                    aboutUsHtml = map.get("img");
                    logoView.loadDataWithBaseURL(null, StringEscapeUtils.unescapeHtml4(aboutUsHtml), "text/html", "utf-8", null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ExceptionUtil.handleException(ex, "");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics agent records the time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
