/*
 * Opens the URL from the url extra inside a WebView with JavaScript turned on, reusing the HTML
 * page layout and the title extra for the toolbar.
 */
package cn.elvotro.qsmm.amodule.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.app.BaseToolBarActy;

import com.umeng.analytics.MobclickAgent;

/**
 * 打开一个网址（extras: title, url）
 */
public class HtmlUrlActivity extends BaseToolBarActy {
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
        // Scripts are off by default in a WebView, so pages that depend on JavaScript need this.
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        // The settings and WebViewClient are in place before loading, so they already apply to the
        // first page and its redirects.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports foreground time to Umeng analytics, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
