/*
 * Shows HTML text passed in the intent: the toolbar gets the title extra, and the contents extra
 * is entity-unescaped and rendered in a WebView.
 */
package cn.elvotro.qsmm.amodule.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.app.BaseToolBarActy;

import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 显示一段 HTML 内容（extras: title, contents）
 */
public class HtmlActivity extends BaseToolBarActy {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolbarTitle(getIntent().getStringExtra("title"));
        initView();
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webview);
        String contents = getIntent().getStringExtra("contents");
        // unescapeHtml4 turns entity-escaped markup such as &lt;b&gt;hi&lt;/b&gt; back into
        // <b>hi</b>, so the WebView renders it as markup instead of showing the entities as text.
        webView.loadDataWithBaseURL(null, StringEscapeUtils.unescapeHtml4(contents), "text/html", "utf-8", null);
    }

    @Override
    public void onResume() {
        // Paired with onPause so Umeng analytics records how long this page is in the foreground.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
