/*
 * 商城后台替身（shop backend stand-in）：阿里云 OSS 的替身。User/getOSS 按后台的 OSS 配置（状态里的
 * "ossAccount"，启动时为本 OSS 替身的账号）发给 App 上传配置；endpoint 用主机名 localhost 访问本服务：
 * OSS SDK 把非阿里云、非 IP 的主机名当作绑定了 bucket 的自定义域名，按 PUT /object 上传（IP 地址的
 * endpoint 要 App 另设 Host 头，App 未设）。上传须带本 OSS 账号的 accessKeyId，否则拒绝（403）。
 * 存下的图片按 /object 与 App 拼出的 endpoint/bucket/object 两种路径都可 GET 取回。
 */
package shopstub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import shopstub.ShopServer.Req;

import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.pick;

class OssApi {

    /** 已上传的对象：上传时的路径 -> 内容 */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
    /** 发出过的 bucket */
    private final Set<String> buckets = ConcurrentHashMap.newKeySet();
    private final String accessKeyId;
    private final String accessKeySecret;

    private OssApi(ShopServer s) {
        accessKeyId = s.hex(16);
        accessKeySecret = s.hex(30);
        JsonObject conf = new JsonObject();
        conf.addProperty("accessKeyId", accessKeyId);
        conf.addProperty("accessKeySecret", accessKeySecret);
        // 键名不用 "oss"：Gson 2.2.3 的 LinkedHashTreeMap 在状态里加入 "oss" 后再也查不到 "categories"
        s.data().add("ossAccount", conf);
    }

    static OssApi register(ShopServer s) {
        final OssApi oss = new OssApi(s);
        s.api("User/getOSS", q -> oss.config(q));
        return oss;
    }

    /** 上传配置：endpoint、后台配置的密钥与本店的 bucket */
    JsonObject config(Req q) {
        JsonObject result = pick(q.server.data().getAsJsonObject("ossAccount"), "accessKeyId", "accessKeySecret");
        result.addProperty("endpoint", "http://localhost:" + q.server.port());
        result.addProperty("bucket", "shop" + q.uid);
        buckets.add("shop" + q.uid);
        return ok(result);
    }

    /** PUT：签名头须带本服务发出的 accessKeyId（"OSS id:签名"），否则 403 */
    boolean put(HttpExchange ex, byte[] body) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS " + accessKeyId + ":")) {
            return false;
        }
        objects.put(ex.getRequestURI().getPath(), body);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
        ex.getResponseHeaders().set("ETag", "\"" + String.format("%032X", new BigInteger(1, md5)) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        return true;
    }

    /** 已上传对象的内容（路径可带 bucket），没有时为 null */
    byte[] get(String path) {
        int i = path.indexOf('/', 1);
        if (!objects.containsKey(path) && i > 0 && buckets.contains(path.substring(1, i))) {
            path = path.substring(i);
        }
        return objects.get(path);
    }
}
