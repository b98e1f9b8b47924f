package cn.elvotro.qsmm;


import cn.elvotro.qsmm.http.HttpStringResponse;
import cn.elvotro.qsmm.http.HttpUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;


import java.util.HashMap;
import java.util.Map;

/** Helpers for the tests that call the app's HttpUtil: log in through the app, wait for a reply, read what reached the stand-in. */
abstract class HttpCallsBase extends AppTestBase {

    static final String USER = "13800000000";

    /** A callback that keeps the reply text (or "onError: ..."); wait with {@link #reply}. */
    protected static class Reply extends HttpStringResponse {
        volatile String text;

        @Override
        public void onSuccess(String result) {
            text = result;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            text = "onError: " + ex;
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    protected String reply(final Reply r) {
        waitFor(() -> r.text != null);
        return r.text;
    }

    protected String post(String url, Map<String, String> params) {
        Reply r = new Reply();
        HttpUtil.post(url, params, r);
        return reply(r);
    }

    /** The parameters of the last request whose path ends with the given route name. */
    protected JSONObject last(String route) {
        JSONArray all = server.requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getString("path").endsWith("/" + route)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError(route + " never reached the stand-in: " + all);
    }

    protected static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
