/*
 * 商城后台替身（shop backend stand-in，供测试与启动使用）：127.0.0.1 上的小型 HTTP 服务。
 * 状态在内存中，每次启动从 shop-data.json 重新读取一份；各业务区域（StartApi、AccountApi、
 * ShareApi ...）在 register 里登记自己的接口。数据里的 "{base}" 在应答中换成本服务地址。
 */
package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ShopServer {

    /** 一个接口：读请求与状态，返回整个应答（code/result ...），reCode 由核心补上 */
    public interface Api {
        JsonObject call(Req q) throws Exception;
    }

    /** GET 的一个页面：按路径（小写）给出 HTML */
    public interface Page {
        String get(String path) throws Exception;
    }

    static final Charset UTF8 = Charset.forName("UTF-8");
    /** HttpURL.HTTP_LOGIN 与 HttpURL.HTTP_Lsdshare 的路径（小写、去掉末尾斜杠） */
    static final String LOGIN_PATH = "/index.php/index/index/index";
    static final String SHARE_PATH = "/index.php/shop/share/index";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Api> apis = new HashMap<String, Api>();
    private final Map<String, Api> shareApis = new HashMap<String, Api>();
    private final Map<String, Page> pages = new HashMap<String, Page>();
    private final JsonObject data;
    private final OssApi oss;
    final Random random = new Random();
    /** 启动时间（秒），限时抢购等按它计算 */
    final long bootTime = System.currentTimeMillis() / 1000;
    private HttpServer http;
    private ExecutorService pool;

    private ShopServer(JsonObject data) {
        this.data = (JsonObject) steady(data);
        StartApi.register(this);
        AccountApi.register(this);
        ShareApi.register(this);
        oss = OssApi.register(this);
        ShopApi.register(this);
        ContentApi.register(this);
        HostApi.register(this);
        WalletApi.register(this);
        LiveApi.register(this);
        FranchiseApi.register(this);
        CourierApi.register(this);
        BuyApi.register(this);
        SellerApi.register(this);
        BrowseApi.register(this);
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(Integer.getInteger("shop.port", 18318));
        System.out.println("shop stand-in on http://127.0.0.1:" + s.port());
    }

    /** 在 127.0.0.1:port 上启动（port 为 0 时任选空闲端口），数据为数据文件的新副本 */
    public static ShopServer start(int port) throws IOException {
        ShopServer s = new ShopServer(new JsonParser().parse(readData()).getAsJsonObject());
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-stand-in");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** 内存中的全部状态（测试可直接改） */
    public JsonObject data() {
        return data;
    }

    /**
     * 状态的不扩容副本：gson 2.2.3（App 所需的版本）的 JsonObject 在键多到扩容时会找不到原有的键
     * （LinkedHashTreeMap.doubleCapacity 的缺陷，按顺序遍历仍完整），状态里的对象因此固定为 16 个桶，桶内查找不受影响。
     */
    static JsonElement steady(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(steady(x));
            }
            return a;
        }
        if (!e.isJsonObject()) {
            return e;
        }
        JsonObject o = new JsonObject();
        try {
            Field members = JsonObject.class.getDeclaredField("members");
            members.setAccessible(true);
            Field threshold = members.getType().getDeclaredField("threshold");
            threshold.setAccessible(true);
            threshold.setInt(members.get(o), Integer.MAX_VALUE);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            o.add(en.getKey(), steady(en.getValue()));
        }
        return o;
    }

    /** 登记 HTTP_LOGIN 上的接口，名字即请求里的 "interface" */
    void api(String name, Api api) {
        apis.put(name, api);
    }

    /** 登记 HTTP_Lsdshare 上的接口，名字即请求里的 "request" */
    void shareApi(String name, Api api) {
        shareApis.put(name, api);
    }

    /** 登记 GET 页面，按路径前缀匹配 */
    void page(String prefix, Page page) {
        pages.put(prefix, page);
    }

    private static String readData() throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("/shop-data.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/shop-data.json"));
        }
        try {
            return new String(readAll(in), UTF8);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            if ("PUT".equals(ex.getRequestMethod())) {
                boolean stored = oss.put(ex, readAll(ex.getRequestBody()));
                send(ex, stored ? 200 : 403, "text/plain", new byte[0]);
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                for (Map.Entry<String, Page> p : pages.entrySet()) {
                    if (path.startsWith(p.getKey())) {
                        String html;
                        synchronized (this) {
                            html = p.getValue().get(path);
                        }
                        send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF8));
                        return;
                    }
                }
                if (oss.get(ex.getRequestURI().getPath()) != null) {
                    send(ex, 200, "image/jpeg", oss.get(ex.getRequestURI().getPath()));
                } else if (path.startsWith("/download/")) {
                    send(ex, 200, "application/vnd.android.package-archive", apkBytes(path));
                } else if (path.startsWith("/sns/")) {
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(CourierApi.weixin(this, path, ex.getRequestURI().getRawQuery())).replace("{base}", base).getBytes(UTF8));
                } else if (path.startsWith("/img/")) {
                    send(ex, 200, "image/png", pngBytes(path));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(UTF8));
                }
                return;
            }
            boolean share = path.equals(SHARE_PATH);
            if (!share && !path.equals(LOGIN_PATH)) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF8));
                return;
            }
            JsonObject body;
            try {
                body = new JsonParser().parse(new String(readAll(ex.getRequestBody()), UTF8)).getAsJsonObject();
            } catch (Exception e) {
                body = null;
            }
            JsonObject reply;
            Req q = null;
            if (body == null) {
                reply = fail(1002, "请求不是 JSON 对象");
            } else {
                // HTTP_LOGIN 上也有 {"request", "param"} 形式的请求（店铺分类、晒单），与分销接口同样应答
                share = share || body.has("request");
                String name = s(body, share ? "request" : "interface");
                JsonObject params = share && body.has("param") && body.get("param").isJsonObject()
                        ? body.getAsJsonObject("param") : body;
                q = new Req(this, params, base);
                Api api = (share ? shareApis : apis).get(name);
                if (api == null) {
                    System.err.println("shop stand-in: unknown " + (share ? "request " : "interface ") + name);
                    reply = fail(1002, "未知接口: " + name);
                } else if (q.shop == null && !(share && q.uid.equals(""))) { // 店铺分类不带 uid
                    reply = fail(1001, "店铺不存在: " + q.uid);
                } else {
                    synchronized (this) {
                        reply = api.call(q);
                    }
                }
            }
            reply.addProperty("reCode", q != null && !q.str("reCode").equals("") ? q.str("reCode") : hex(16));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).replace("{base}", base).getBytes(UTF8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** 升级包：约 20KB 的占位文件（内容由文件名生成），下载进度可见 */
    private static byte[] apkBytes(String path) {
        byte[] line = ("shop stand-in package " + path + "\n").getBytes(UTF8);
        byte[] bytes = new byte[20 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = line[i % line.length];
        }
        return bytes;
    }

    /** 图片：64x64 的纯色 PNG，颜色由路径决定 */
    private static byte[] pngBytes(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() & 0xffffff).getRGB();
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 一次请求：公共字段（uid 选店铺、version ...）与本接口的字段 */
    public static class Req {
        public final ShopServer server;
        public final JsonObject body;
        /** 本服务地址，如 http://127.0.0.1:18318 */
        public final String base;
        public final String uid;
        /** uid 对应的店铺，没有时为 null */
        public final JsonObject shop;

        Req(ShopServer server, JsonObject body, String base) {
            this.server = server;
            this.body = body;
            this.base = base;
            this.uid = s(body, "uid");
            JsonObject shops = server.data.getAsJsonObject("shops");
            this.shop = shops != null && shops.has(uid) ? shops.getAsJsonObject(uid) : null;
        }

        /** 字段的字符串值，缺少或为 null 时为 "" */
        public String str(String key) {
            return s(body, key);
        }

        public int num(String key, int def) {
            try {
                return (int) Double.parseDouble(str(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** 请求中 token 对应的本店会员，没有时为 null */
        public JsonObject user() {
            String token = str("token");
            if (token.equals("")) {
                return null;
            }
            for (JsonElement e : server.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (token.equals(s(u, "token")) && uid.equals(s(u, "shop"))) {
                    return u;
                }
            }
            return null;
        }
    }

    // ---------------- 状态与应答的小工具 ----------------

    /** 顶层列表（没有就建一个空的） */
    public JsonArray list(String name) {
        return arr(data, name);
    }

    public static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1000);
        o.add("result", result);
        return o;
    }

    public static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** 列表应答：空列表回 1001（无数据） */
    public static JsonObject okList(JsonArray list) {
        return list.size() == 0 ? fail(1001, "暂无数据") : ok(list);
    }

    public static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    public static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (e.isJsonObject() && value.equals(s(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 去掉某一项后的新数组 */
    public static JsonArray without(JsonArray a, JsonElement item) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) {
            if (e != item) {
                out.add(e);
            }
        }
        return out;
    }

    /** 列表中 key 的最大数值 + 1 */
    public static String nextId(JsonArray a, String key) {
        long max = 0;
        for (JsonElement e : a) {
            try {
                max = Math.max(max, Long.parseLong(s(e.getAsJsonObject(), key)));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** 按 keys 复制字段（都转成字符串，App 多按字符串读取） */
    public static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k) && !src.get(k).isJsonNull()) {
                if (src.get(k).isJsonPrimitive()) {
                    o.addProperty(k, s(src, k));
                } else {
                    o.add(k, src.get(k));
                }
            }
        }
        return o;
    }

    /**
     * 微信预支付参数：微信统一下单是外部计费服务，这里只按店铺的微信配置生成并签名（参数串加商户密钥的 MD5），
     * 微信那边不会付款。订单不存在或已支付（unpaid 为假）时 1001。
     */
    static JsonObject wxPrepay(Req q, boolean unpaid) {
        JsonObject wx = q.shop.getAsJsonObject("wechat");
        if (!unpaid || wx == null) {
            return fail(1001, "订单不存在或已支付");
        }
        JsonObject r = new JsonObject();
        r.addProperty("appid", s(wx, "wei_id"));
        r.addProperty("mch_id", s(wx, "mch_id"));
        // The prepay_id is built here from "wx" plus random hex and is never requested from
        // WeChat's unified-order service, which is what issues real prepay ids, so the signed
        // parameters cannot start a real WeChat payment.
        r.addProperty("prepay_id", "wx" + q.server.hex(30));
        r.addProperty("nonce_str", q.server.hex(32));
        r.addProperty("timestamp", now());
        r.addProperty("key", s(wx, "wei_secret"));
        String text = "appid=" + s(r, "appid") + "&noncestr=" + s(r, "nonce_str") + "&package=Sign=WXPay&partnerid="
                + s(r, "mch_id") + "&prepayid=" + s(r, "prepay_id") + "&timestamp=" + s(r, "timestamp") + "&key=" + s(r, "key");
        r.addProperty("sign", md5(text).toUpperCase(Locale.ROOT));
        return ok(r);
    }

    static String md5(String text) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            return String.format("%032x", new BigInteger(1, b));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    String hex(int len) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < len) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }
}
