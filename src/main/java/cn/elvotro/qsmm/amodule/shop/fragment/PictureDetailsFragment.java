/*
 * Shows a product's picture-and-text detail page in a WebView. initData reads the product map
 * passed under the "good" argument, posts its id to the server, and loads the page address from
 * the reply into the WebView that onCreateView sets up. A loading dialog is opened before the
 * request, and every callback path closes it.
 */
package cn.elvotro.qsmm.amodule.shop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.main.fragment.BaseFragment;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xutils.common.Callback;

public class PictureDetailsFragment extends BaseFragment {

    WebView h5webview;

    View view;
    HashMap<String, Object> map;

    @Override
    public void initData() {
        showDialog("正在加载");
        // The argument must be a serialized HashMap. The product id may sit under "id" or
        // "productId", and "id" is used when both are present.
        map = (HashMap<String, Object>) getArguments().getSerializable("good");
        Map<String, String> param = new HashMap<>();
        if (map.containsKey("id")) {
            param.put("productId", map.get("id").toString());
        } else {
            param.put("productId", map.get("productId").toString());
        }
        // The request is asynchronous, so the WebView is only touched later, inside onSuccess.
        HttpUtil.post("http://api.shop.example/shop/app/appindex/selImgTextDetail", param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeDialog();
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                // Only C10000 counts as success; any other code shows the server's message as a
                // toast and loads nothing.
                if ("C10000".equals(jsonResult.getCode())) {
                    // This local map shadows the field and holds the reply's data object, not the
                    // product.
                    Map map = JsonUtil.json2map(jsonResult.getData().toString());
                    // The address comes back HTML-escaped, so for example &amp; is turned back
                    // into & before loading. A missing imageTxtPath key loads an empty string.
                    h5webview.loadUrl(StringEscapeUtils.unescapeHtml4(
                            map.containsKey("imageTxtPath") ? map.get("imageTxtPath").toString() : ""));
                } else {
                    ToastUtil.toastShort(jsonResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.toastShort(ex.getMessage());
                closeDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                closeDialog();
            }

            @Override
            public void onFinished() {
                closeDialog();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with no parent, and the root view is returned as the fragment's
        // view.
        view = inflater.inflate(R.layout.fragment_picture, null);
        h5webview = (WebView) view.findViewById(R.id.h5webview);
        h5webview.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings webSettings = h5webview.getSettings();
        // Together with overview mode, a wide viewport lays the page out at its own width and then
        // scales it down to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);//自适应屏幕大小
        webSettings.setSupportZoom(true);
        //设定JavaScript是否允许
        webSettings.setJavaScriptEnabled(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
