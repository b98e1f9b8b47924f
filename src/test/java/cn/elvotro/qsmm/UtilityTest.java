/*
 * Checks the app's shared helpers one by one: MD5 hashing, HttpUtil's POST, GET, sync and
 * multipart calls, the ParamUtil envelope, the TimeUtil order countdown, price formatting,
 * pull-to-refresh setup, failure toasts and DBHelper. Most tests call a helper directly, then read
 * the request recorded for an endpoint name through last(...) to check its method, parameters and
 * token. Token checks rely on shared SPUtil state, so login(USER) has to run before any post that
 * expects a token.
 */
package cn.elvotro.qsmm;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import cn.elvotro.qsmm.amodule.personcenter.activity.AboutUsActivity;
import cn.elvotro.qsmm.bean.JsonResult;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.db.DBHelper;
import cn.elvotro.qsmm.http.HttpUrl;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.MD5Util;
import cn.elvotro.qsmm.utils.ParamUtil;
import cn.elvotro.qsmm.utils.PullUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.TimeUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import org.junit.Test;
import org.xutils.http.RequestParams;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The public utility calls, each through the behaviour the jobs rest on. */
public class UtilityTest extends HttpCallsBase {

    /**
     * Upper-case hex digest that MD5Util must return for "123456"; it is checked there first, so
     * the login check below compares against a verified value.
     */
    private static final String HASH_123456 = "E10ADC3949BA59ABBE56E057F20F883E";

    @Test
    public void postAddsTheTokenExceptForLoginAndSelClass_passwordsGoAsUpperCaseMd5() {
        assertEquals(HASH_123456, MD5Util.getMD5Str("123456"));
        // Empty and null input both give an empty string rather than a digest or an exception.
        assertEquals("", MD5Util.getMD5Str(""));
        assertEquals("", MD5Util.getMD5Str((String) null));

        login(USER);
        // Login sends the hashed password and no token, since login is one of the two endpoints
        // that post leaves without one.
        JSONObject login = last("login").getJSONObject("params");
        assertEquals(HASH_123456, login.getString("passwd"));
        assertFalse(login.containsKey("token"));
        String token = server.user(USER).getString("token");
        // The token the server issued is the one stored under "token" in SPUtil, where later posts
        // read it from.
        assertEquals(token, SPUtil.getString("token", ""));

        Map<String, String> classes = map("startIndex", "0", "pageSize", "10", "categoryId", "1");
        post("http://app-server.example/api/app/appclass/selClass", classes);
        // selClass is the other exempt endpoint: neither the sent parameters nor the caller's map
        // gain a token.
        assertFalse(last("selClass").getJSONObject("params").containsKey("token"));
        assertFalse(classes.containsKey("token"));

        Map<String, String> cart = map("userName", USER, "startIndex", "0", "pageSize", "30");
        // A regular endpoint: post writes the stored token into the request and into the caller's
        // own map, so a map reused for a later call already holds it.
        NewJsonResult listed = JsonUtil.jsontobean(post("http://app.example/api/appindex/selShoppingCart", cart));
        assertEquals("the stand-in accepts the token sent", "C10000", listed.getCode());
        assertEquals(token, last("selShoppingCart").getJSONObject("params").getString("token"));
        assertEquals("the caller's map carries it too", token, cart.get("token"));

        // post(url, callback): no parameters, no token; its reply parsed as the screens do
        Reply r = new Reply();
        HttpUtil.post("http://api.example/app/appclass/selCategory", r);
        NewJsonResult categories = JsonUtil.jsontobean(reply(r));
        assertEquals("POST", last("selCategory").getString("method"));
        assertTrue(last("selCategory").getJSONObject("params").isEmpty());
        // data holds a JSON array as text; json2list turns it into one map per category, the first
        // being "推荐".
        List<Map<String, Object>> rows = JsonUtil.json2list(categories.getData().toString());
        assertEquals("推荐", rows.get(0).get("categoryName"));
    }

    @Test
    public void legacyServletGetSendsTheContentBodyInTheQuery() {
        // OrderDetailAdapter: GET .../servlet/Service with ParamUtil.getParam("1002", key, {id})
        Map<String, Object> p = new HashMap<>();
        p.put("id", "1");
        Reply r = new Reply();
        // The three-argument getParam wraps model code, key and parameters into one JSON string
        // under contentBody, and GET sends it as a query parameter.
        HttpUtil.get("http://app.example/servlet/Service", ParamUtil.getParam("1002", "key", p), r);
        JsonResult goods = JsonUtil.json2bean(reply(r));
        JSONObject req = last("Service");
        assertEquals("GET", req.getString("method"));
        // The body is encoded twice: contentBody is itself a JSON string inside the params, hence
        // the second parse.
        JSONObject body = JSON.parseObject(req.getJSONObject("params").getString("contentBody"));
        assertEquals("1002", body.getString("Model"));
        assertEquals("key", body.getString("Key"));
        assertEquals("1", body.getJSONObject("parameters").getString("id"));
        // This older envelope reports success as errorCode 200, while the newer one above uses
        // code "C10000".
        assertEquals(200, goods.getErrorCode());
        assertEquals("婴儿纯棉连体衣", JsonUtil.json2map(goods.getData()).get("productName"));
        // getSync blocks and hands back the decoded reply as a Map, with no callback involved.
        Map sync = HttpUtil.getSync(new RequestParams("http://api.example/app/appclass/selCategory"));
        assertEquals("C10000", sync.get("code"));

        // ChargeActivity's form takes Key from what the login stored
        SPUtil.setString("Key", "key");
        Map<String, Object> amount = new HashMap<>();
        amount.put("total_amount", "10");
        // The two-argument getParam reads Key from SPUtil, which is why it is set just above.
        body = JSON.parseObject(ParamUtil.getParam("2004", amount).get("contentBody"));
        assertEquals("key", body.getString("Key"));
        assertEquals("2004", body.getString("Model"));
        assertEquals("10", body.getJSONObject("parameters").getString("total_amount"));
    }

    @Test
    public void uploadNewFileSendsMultipartFilesWithoutAddingTheToken() throws Exception {
        // FileUtil.upload (the review of an order) puts the token in itself; HttpUtil adds none
        Map<String, File> files = new java.util.LinkedHashMap<>();
        files.put("img0", image("a.png"));
        files.put("img1", image("b.png"));
        Reply r = new Reply();
        // Two files and two form fields go out as one multipart POST; the fields arrive as given
        // and no token is added.
        HttpUtil.uploadNewFile(HttpUrl.ADDEVALUATE, map("orderId", "1", "evaluate", "好"), files, r);
        reply(r);
        JSONObject evaluate = last("addEvaluate");
        assertEquals("POST", evaluate.getString("method"));
        assertEquals(2, evaluate.getIntValue("files"));
        assertEquals("好", evaluate.getJSONObject("params").getString("evaluate"));
        assertFalse(evaluate.getJSONObject("params").containsKey("token"));
    }

    /**
     * Writes a tiny file in the cache directory; it only has to exist, not be a real image.
     */
    private static File image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write("png " + name);
        }
        return f;
    }

    @Test
    public void orderCountdownIsThirtyMinutesFromA24HourTime() throws Exception {
        // HH is the 24-hour field, which the noon case below depends on.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Ten minutes ago leaves 20:00 of the 30-minute window; 19:59 is accepted in case a second
        // boundary passes before the call.
        String left = TimeUtil.timeDiff(f.format(now - 10 * 60 * 1000));
        assertTrue(left, left.equals("20:00") || left.equals("19:59"));
        // Forty minutes ago is past the window and clamps to 00:00, and a date with no time part
        // also gives 00:00.
        assertEquals("00:00", TimeUtil.timeDiff(f.format(now - 40 * 60 * 1000)));
        assertEquals("00:00", TimeUtil.timeDiff("2024-03-01"));

        // an afternoon time: 12:05 is five past noon, not past midnight
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 5);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        // If 12:05 today has passed, tomorrow's 12:05 is used, so the countdown is still running;
        // at 09:00, for example, the end is 12:35 and about 12900 seconds remain.
        if (noon.getTimeInMillis() < now) {
            noon.add(Calendar.DATE, 1);
        }
        long end = noon.getTimeInMillis() + 30 * 60 * 1000;
        long before = System.currentTimeMillis();
        String shown = TimeUtil.timeDiff(f.format(noon.getTime()));
        long after = System.currentTimeMillis();
        String[] ms = shown.split(":");
        // Turns the shown mm:ss back into seconds and brackets it by the time left measured just
        // before and just after the call, with one second of slack for truncation.
        long secs = Long.parseLong(ms[0]) * 60 + Long.parseLong(ms[1]);
        assertTrue(shown, secs >= (end - after) / 1000 - 1 && secs <= (end - before) / 1000);
    }

    @Test
    public void priceDropsOnlyTrailingZeroDecimals() {
        // Only an all-zero decimal part is dropped: "12.50" keeps ".5", "12.05" keeps both digits,
        // and "100" has nothing to drop.
        assertEquals("59", Constants.getPrice("59.00"));
        assertEquals("12.5", Constants.getPrice("12.50"));
        assertEquals("12.05", Constants.getPrice("12.05"));
        assertEquals("100", Constants.getPrice("100"));
    }

    @Test
    public void pullListsOfferBothDirectionsWithTheirLabels() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        PullToRefreshListView list = new PullToRefreshListView(c);
        // setPullPro must give both the list and the scroll view Mode.BOTH and the labels checked
        // below.
        PullUtil.setPullPro(list);
        PullToRefreshScrollView scroll = new PullToRefreshScrollView(c);
        PullUtil.setPullPro(scroll);
        for (PullToRefreshBase<?> v : new PullToRefreshBase<?>[]{list, scroll}) {
            assertEquals(PullToRefreshBase.Mode.BOTH, v.getMode());
            // Header and footer layouts are reached by reflection through PullToRefreshBase's
            // non-public getters.
            LoadingLayout down = layout(v, "getHeaderLayout");
            LoadingLayout up = layout(v, "getFooterLayout");
            down.reset();
            assertEquals("下拉刷新...", label(down));
            down.releaseToRefresh();
            // Once released, the header and the footer show the same text.
            assertEquals("松开加载更多...", label(down));
            up.reset();
            assertEquals("上拉加载...", label(up));
            up.releaseToRefresh();
            assertEquals("松开加载更多...", label(up));
            up.refreshing();
            assertEquals("正在加载...", label(up));
        }
    }

    private static String label(LoadingLayout l) {
        // Looks up the library's own text view id inside the loading layout.
        return ((TextView) l.findViewById(com.handmark.pulltorefresh.library.R.id.pull_to_refresh_text)).getText().toString();
    }

    private static LoadingLayout layout(PullToRefreshBase<?> v, String getter) throws Exception {
        Method m = PullToRefreshBase.class.getDeclaredMethod(getter);
        m.setAccessible(true);
        return (LoadingLayout) m.invoke(v);
    }

    @Test
    public void failedRequestsToastTheGivenOrTheDefaultMessage() throws Exception {
        // AboutUsActivity with the server unreachable: its onError hands an empty message to ExceptionUtil
        int dead;
        // Binding port 0 yields a free port; closing the socket leaves nothing listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        // With the proxy port pointed at that closed port, AboutUsActivity's request fails and its
        // onError passes an empty message, so the default toast appears.
        System.setProperty("http.proxyPort", String.valueOf(dead));
        Robolectric.buildActivity(AboutUsActivity.class).setup();
        waitForToast("数据加载失败,请稍后重试");

        // When a message is passed, it is toasted in place of the default.
        ExceptionUtil.handleException(new RuntimeException("timeout"), "查询明细失败");
        assertEquals("查询明细失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dbHelperRunsStatementsAndQueries() {
        Context c = RuntimeEnvironment.getApplication();
        DBHelper db = new DBHelper(c, "qsmm.db", null, 1);
        // execSQLStr returns true when the statement runs and false when it throws, such as on a
        // missing table, with or without bind arguments.
        assertTrue(db.execSQLStr("create table record(id integer primary key, name text)"));
        assertTrue(db.execSQLStr("insert into record(name) values('奶粉')"));
        assertTrue(db.execSQLStr("insert into record(name) values(?)", new Object[]{"尿不湿"}));
        assertFalse(db.execSQLStr("insert into nothing values(1)"));
        assertFalse(db.execSQLStr("insert into nothing values(?)", new Object[]{1}));
        // execQuery returns an open cursor that the caller closes, and returns null instead of
        // throwing when the query fails, as the nothing table shows.
        Cursor cur = db.execQuery("select name from record where name <> ? order by id", new String[]{"x"});
        assertNotNull(cur);
        assertTrue(cur.moveToFirst());
        assertEquals("奶粉", cur.getString(0));
        assertTrue(cur.moveToNext());
        assertEquals("尿不湿", cur.getString(0));
        cur.close();
        assertNull(db.execQuery("select * from nothing", null));
        db.close();

        // checkPath: when the default path of the name is not where the database opened, the file found at the
        // default path is copied over it (FileUtil.copyFile) and used
        File shipped = new File(c.getCacheDir(), "shipped/qsmm.db");
        shipped.getParentFile().mkdirs();
        SQLiteDatabase seed = SQLiteDatabase.openOrCreateDatabase(shipped, null);
        seed.execSQL("create table record(id integer primary key, name text)");
        seed.execSQL("insert into record(name) values('奶瓶')");
        seed.close();
        final File opened = new File(c.getFilesDir(), "work/qsmm.db");
        opened.getParentFile().mkdirs();
        // Its first getDatabasePath call returns opened and every later call returns shipped, so
        // the path DBHelper opens differs from the default path it checks afterwards.
        Context moved = new ContextWrapper(c) {
            int calls;

            @Override
            public File getDatabasePath(String name) {
                return calls++ == 0 ? opened : shipped;
            }
        };
        db = new DBHelper(moved, "qsmm.db", null, 1);
        // The row read is "奶瓶" from the shipped file, which shows that checkPath copied it over
        // the opened database.
        cur = db.execQuery("select name from record", null);
        assertTrue(cur.moveToFirst());
        assertEquals("奶瓶", cur.getString(0));
        cur.close();
        db.close();
    }
}
