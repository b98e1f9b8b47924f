/*
 * Stand-in for the shop's backend server (not the real one): a small working replacement on the JDK's
 * com.sun.net.httpserver, state in memory, seeded from /shopserver/seed.json. The app reaches it through the JVM
 * proxy properties (http.proxyHost / http.proxyPort), so requests arrive in proxy form with absolute URIs; the
 * route is the last path segment. The endpoint logic lives in ShopApi.
 */
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ShopServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final ShopApi api;
    private final byte[] png;
    private java.net.ServerSocket front;
    private final java.util.List<JSONObject> log = new java.util.ArrayList<JSONObject>();

    private ShopServer(HttpServer http, ExecutorService pool, ShopApi api, byte[] png) {
        this.http = http;
        this.pool = pool;
        this.api = api;
        this.png = png;
    }

    /** Starts a server with fresh state from the seed on 127.0.0.1; port 0 picks a free port. */
    public static ShopServer start(int port) {
        try {
            String seed = new String(resource("/shopserver/seed.json"), StandardCharsets.UTF_8);
            ShopApi api = new ShopApi(JSON.parseObject(seed));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "shopserver");
                    t.setDaemon(true);
                    return t;
                }
            });
            final ShopServer server = new ShopServer(http, pool, api, resource("/shopserver/placeholder.png"));
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handle(exchange);
                }
            });
            http.setExecutor(pool);
            http.start();
            server.front = new java.net.ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"));
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    server.accept();
                }
            });
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = 8080;
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            }
        }
        ShopServer server = start(port);
        System.out.println("ShopServer listening on 127.0.0.1:" + server.port());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- the front socket

    /*
     * The JDK server finds no context for a proxy-form request line whose URL has an empty path
     * ("GET http://www.baidu.com HTTP/1.1") and answers 404. So the port the app talks to is a small front socket:
     * it gives such a URL its "/", asks for one request per connection (Connection: close, so it never needs to
     * parse a second request line) and passes the bytes on to the JDK server behind it.
     */
    private void accept() {
        while (!front.isClosed()) {
            final java.net.Socket client;
            try {
                client = front.accept();
            } catch (IOException e) {
                return;
            }
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    relay(client);
                }
            });
        }
    }

    private void relay(final java.net.Socket client) {
        try (java.net.Socket back = new java.net.Socket("127.0.0.1", http.getAddress().getPort())) {
            final InputStream in = client.getInputStream();
            final OutputStream out = back.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0 && c != '\n') {
                line.write(c);
            }
            String[] parts = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim().split(" ");
            if (parts.length == 3) {
                parts[1] = parts[1].replaceFirst("^(https?://[^/?#]+)(?=$|[?#])", "$1/");
            }
            out.write((String.join(" ", parts) + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        copy(in, out);
                        back.shutdownOutput();
                    } catch (IOException e) {
                        // the exchange is over
                    }
                }
            });
            copy(back.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // the client or the server went away
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    // ---------------------------------------------------------------- read access for tests

    /** The SMS code last sent to this phone by getCode (null if none is pending). */
    public String smsCode(String phone) {
        synchronized (api) {
            return api.smsCode(phone);
        }
    }

    /** The shipping step: a paid order ("1") becomes shipped ("2") with a carrier and a waybill number. */
    public void ship(String orderId) {
        synchronized (api) {
            api.ship(orderId);
        }
    }

    /** The live root of the state (users, goods, carts, orders, addresses, alipays, movements, reviews, ...). */
    public JSONObject state() {
        return api.state();
    }

    public JSONObject user(String userName) {
        synchronized (api) {
            return api.find("users", "userName", userName);
        }
    }

    public JSONObject product(String productId) {
        synchronized (api) {
            return api.find("goods", "id", productId);
        }
    }

    public JSONObject order(String orderId) {
        synchronized (api) {
            return api.find("orders", "orderId", orderId);
        }
    }

    public String balance(String userName) {
        JSONObject u = user(userName);
        return u == null ? null : u.getString("balance");
    }

    public JSONArray cart(String userName) {
        return select("carts", "userName", userName);
    }

    public JSONArray orders(String userName) {
        return select("orders", "userName", userName);
    }

    public JSONArray addresses(String userName) {
        return select("addresses", "userName", userName);
    }

    public JSONArray alipays(String userName) {
        return select("alipays", "userName", userName);
    }

    public JSONArray movements(String userName) {
        return select("movements", "userName", userName);
    }

    public JSONArray reviews(String productId) {
        return select("reviews", "productId", productId);
    }

    /** The last 50 requests that reached the stand-in, oldest first: method, host, path, params, files. */
    public JSONArray requests() {
        synchronized (log) {
            return new JSONArray(new java.util.ArrayList<Object>(log));
        }
    }

    private JSONArray select(String coll, String key, String value) {
        synchronized (api) {
            return new JSONArray(new java.util.ArrayList<Object>(api.all(coll, key, value)));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) {
                path = "";
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            int files = 0;
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                files = parseMultipart(body, type, params);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            synchronized (log) {
                log.add(ShopApi.obj("method", ex.getRequestMethod(), "host", ex.getRequestHeaders().getFirst("Host"),
                        "path", path, "params", new JSONObject(new HashMap<String, Object>(params)), "files", files));
                if (log.size() > 50) {
                    log.remove(0);
                }
            }
            JSONObject reply;
            synchronized (api) {
                reply = api.call(name, params, files);
            }
            String lower = name.toLowerCase();
            if (reply != null) {
                send(ex, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
            } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
                send(ex, "image/png", png);
            } else {
                String host = ex.getRequestHeaders().getFirst("Host");
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>乐享商城</title></head><body>"
                        + "<h2>乐享商城</h2><p>" + (host == null ? "" : host) + path + "</p></body></html>";
                send(ex, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] msg = ("{\"code\":\"C10001\",\"message\":\"服务器错误\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            ex.getResponseBody().write(msg);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                if (!k.isEmpty()) {
                    params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Minimal multipart/form-data reader: text parts go into params, file parts are only counted. */
    private static int parseMultipart(byte[] body, String type, Map<String, String> params) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return 0;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int files = 0;
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            String name = attr(headers, "name");
            if (name == null) {
                continue;
            }
            if (attr(headers, "filename") != null) {
                files++;
            } else {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return files;
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing class-path resource " + name);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }
}
