/*
 * Static helpers send GET, POST and file upload requests through the xUtils x.http() client. The
 * URL and map overloads build RequestParams, copying each map entry in as a body parameter, and
 * then delegate to the RequestParams overload. That overload calls onStart when the callback is an
 * HttpStringResponse and then hands the request to the client. The map POST also adds the stored
 * token unless the URL contains "login" or "selClass", and both uploads go through the
 * RequestParams POST. getSync blocks the calling thread and parses the reply into a Map.
 */
package cn.elvotro.qsmm.http;

import android.util.Log;

import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.SPUtil;

import java.io.File;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Http工具类
 */
public class HttpUtil {

    public static void get(String url, Callback.CommonCallback<?> response) {
        RequestParams params = new RequestParams(url);
        get(params, response);
    }

    public static void get(String url, Map<String, String> contentParams, Callback.CommonCallback<?> response) {
        RequestParams params = new RequestParams(url);
        for (Map.Entry<String, String> entry : contentParams.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        get(params, response);
    }

    public static void get(RequestParams params, Callback.CommonCallback<?> response) {
        // onStart runs here on the caller's thread before the request is queued, which is what
        // shows the bar of HttpStringResponseWithBar; callbacks of other types get no such call.
        if (response != null && response instanceof HttpStringResponse) {
            ((HttpStringResponse) response).onStart();
        }
        x.http().get(params, response);
    }

    public static Map getSync(RequestParams params) {
        Map result = null;
        try {
            // Any failure, whether in the network call or in parsing, is caught and printed,
            // leaving the result null, so callers must check for null.
            result = JsonUtil.json2map(x.http().getSync(params, String.class));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    public static void post(String url, Callback.CommonCallback<?> response) {
        RequestParams params = new RequestParams(url);
        post(params, response);
    }

    public static void post(String url, Map<String, String> contentParams, Callback.CommonCallback<?> response) {
        // 只记录参数名，不记录参数值（可能含密码）
        Log.i("参数", String.valueOf(contentParams == null ? null : contentParams.keySet()));
        // The test is a case-sensitive substring match on the whole URL: LOGIN matches "login" and
        // SELCLASS matches "selClass", but SELCATEGORY matches neither.
        if (url.contains("login") || url.contains("selClass")) {
            //登录及分类接口不带token
        } else {
            SPUtil.getInstance();
            // The token is written into the caller's own map, so the caller sees it afterwards,
            // and an unmodifiable map would throw here. A missing token is sent as an empty
            // string.
            contentParams.put("token", SPUtil.getString("token", ""));
        }
        RequestParams params = new RequestParams(url);
        for (Map.Entry<String, String> entry : contentParams.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        post(params, response);
    }

    public static void post(RequestParams params, Callback.CommonCallback<?> response) {
        if (response != null && response instanceof HttpStringResponse) {
            ((HttpStringResponse) response).onStart();
        }
        x.http().post(params, response);
    }

    public static void uploadFile(String url, Map<String, String> contentParams, String fileParam, File file, Callback.CommonCallback<?> response) {
        RequestParams params = new RequestParams(url);
        for (Map.Entry<String, String> entry : contentParams.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        // The file is sent as a part with a generic binary content type; unlike uploadNewFile,
        // this method does not set multipart explicitly.
        params.addBodyParameter(fileParam, file, "application/octet-stream");
        post(params, response);
    }

    public static void uploadNewFile(String url, Map<String, String> contentParams, Map<String, File> contentFile, Callback.CommonCallback<?> response) {
        RequestParams params = new RequestParams(url);
        // Multipart is forced so that each entry of contentFile goes out as its own file part
        // alongside the text fields.
        params.setMultipart(true);
        for (Map.Entry<String, String> entry : contentParams.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : contentFile.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue(), "application/octet-stream");
        }

        post(params, response);
    }


    /**
     * Unlike the other helpers, this is an instance method, and it returns new params for the URL
     * with no headers added.
     */
    public RequestParams getConstHeader(String url) {
        return new RequestParams(url);
    }

    /**
     * Returns the same object unchanged.
     */
    public RequestParams getConstHeader(RequestParams params) {
        return params;
    }
}
