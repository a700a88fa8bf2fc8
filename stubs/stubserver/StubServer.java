/*
 * Stands in for the shop's server (API hosts, the cut-out server, the CDN and its upload host):
 * one in-memory HTTP server on the JDK's com.sun.net.httpserver, listening on 127.0.0.1.
 * It sends SMS codes to its log, keeps users, tokens (expiring access, refresh), orders priced
 * from its own config, uploaded files, and cuts the person out of a photo. Payments stay unpaid:
 * only a test calling setOrderStatus moves an order on.
 * Run alone: java -cp fastjson-1.2.83.jar:<classes> stubserver.StubServer [port]
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {
    /** The app config the launcher stores; prices in cents. Order amounts use the same prices. */
    static final JSONObject CFG = JSON.parseObject("{\"initPrice\":1000,\"stepPrice\":500,"
            + "\"postPrice\":1200,\"cutPrice\":500,\"refund\":true,\"wx\":\"idphoto-service\"}");
    static final int EXPORT_PRICE = 200;       // cents, export paid by Alipay/WeChat
    static final int EXPORT_SCORE = 200;       // points, export paid by score
    static final long ACCESS_MS = 2 * 3600 * 1000L;
    static final String TEST_PHONE = "13800000000";
    static final String BUCKET = "idphoto", ACCESS_KEY = "stub-access-key";
    static final String ALIPAY_APP_ID = "2021000000000000", WX_APP_ID = "wx0000000000000000", WX_PARTNER = "1900000000";

    record Session(long userId, String access, String refresh, long expires) {}

    static final class Fail extends Exception {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final String secret = UUID.randomUUID().toString();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, JSONObject> users = new HashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>(), exports = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long nextUserId = 10001;
    private int orderSeq = 1000;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server listening on " + s.url());
    }

    /** Test hook: the last SMS code sent to phone, or null. */
    public synchronized String codeFor(String phone) { return codes.get(phone); }

    /** Test hook: the only way an order becomes paid (1) or moves on (2, 3, 4, -1, -2). */
    public synchronized void setOrderStatus(String orderId, int status) {
        JSONObject o = orders.containsKey(orderId) ? orders.get(orderId) : exports.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.put("status", status);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (ex.getRequestMethod().equals("GET") && path.startsWith("/cdn/")) {
                    byte[] file = files.get(path.substring(5));
                    if (file == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
                } else if (path.equals("/")) {
                    upload(ex, body);
                } else if (path.equals("/api")) {
                    cutout(ex, body);
                } else {
                    api(ex, path, body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, "服务器错误: " + e, null);
            } catch (IOException ignored) {
                // the reply was already under way
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void reply(HttpExchange ex, int code, String msg, Object data) throws IOException {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        sendJson(ex, 200, r);
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        try {
            JSONObject in = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            if (path.equals("/sdk/api/oauth2/refreshToken")) {
                Session s = byRefresh.get(in.getString("refreshToken"));
                if (s == null || s.userId() != in.getLongValue("userId")) throw new Fail(1011, "登录已失效，请重新登录");
                reply(ex, 200, "ok", issue(s.userId(), s.refresh()));
                return;
            }
            checkSign(ex);
            reply(ex, 200, "ok", route(ex, path, in));
        } catch (Fail f) {
            reply(ex, f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "服务器错误: " + e, null);
        }
    }

    private void checkSign(HttpExchange ex) throws Fail {
        var h = ex.getRequestHeaders();
        String sign = h.getFirst("sign");
        String expected = md5(h.getFirst("userId") + "&" + h.getFirst("token") + "&" + h.getFirst("nonce") + "&" + h.getFirst("timestamp"));
        if (!expected.equals(sign)) throw new Fail(1001, "签名错误");
    }

    /** The signed-in user of this request, or 1010 when the token is unknown or expired. */
    private JSONObject user(HttpExchange ex) throws Fail {
        Session s = byAccess.get(ex.getRequestHeaders().getFirst("token"));
        if (s == null || s.expires() < System.currentTimeMillis()
                || !String.valueOf(s.userId()).equals(ex.getRequestHeaders().getFirst("userId"))
                || !users.containsKey(s.userId())) {
            throw new Fail(1010, "token已失效");
        }
        return users.get(s.userId());
    }

    // ---- API ----

    private Object route(HttpExchange ex, String path, JSONObject in) throws Exception {
        switch (path) {
            case "/sdk/api/appcfg": {
                JSONObject appCfg = new JSONObject();
                appCfg.put("cfg", CFG);
                appCfg.put("upd", new JSONObject());
                return appCfg;
            }
            case "/sdk/api/phone/checkcode":
                return sendCode(in.getString("phone"));
            case "/sdk/api/login":
                return login(in);
            case "/sdk/api/phone/bindcode": {
                JSONObject u = user(ex);
                JSONObject owner = userByPhone(in.getString("phone"));
                if (owner != null && owner != u) throw new Fail(511, "该手机号已被绑定");
                return sendCode(in.getString("phone"));
            }
            case "/idphoto/api/user/bindphone": {
                JSONObject u = user(ex);
                String phone = in.getString("phone");
                if (in.getString("code") == null || !in.getString("code").equals(codes.get(phone))) throw new Fail(512, "验证码错误");
                JSONObject owner = userByPhone(phone);
                if (owner != null && owner != u) throw new Fail(511, "该手机号已被绑定");
                u.put("phone", phone);
                u.put("score", u.getLongValue("score") + in.getLongValue("scoreValue"));
                return u;
            }
            case "/sdk/api/user/del": {
                long id = user(ex).getLongValue("id");
                users.remove(id);
                byAccess.values().removeIf(s -> s.userId() == id);
                byRefresh.values().removeIf(s -> s.userId() == id);
                return null;
            }
            case "/sdk/api/cdntoken": {
                user(ex);
                JSONObject policy = new JSONObject();
                policy.put("scope", BUCKET);
                policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
                String encoded = b64url(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
                JSONObject r = new JSONObject();
                r.put("cdnToken", ACCESS_KEY + ":" + b64url(hmac(encoded)) + ":" + encoded);
                return r;
            }
            case "/idphoto/api/order/list": {
                long id = user(ex).getLongValue("id");
                JSONArray list = new JSONArray();
                for (JSONObject o : orders.values()) {
                    if (o.getLongValue("userId") == id) list.add(0, o);   // newest first
                }
                return list;
            }
            case "/idphoto/api/scorepay/createExportOrder": {
                JSONObject u = user(ex);
                if (u.getLongValue("score") < EXPORT_SCORE) throw new Fail(522, "积分余额不足");
                u.put("score", u.getLongValue("score") - EXPORT_SCORE);
                JSONObject r = new JSONObject();
                r.put("user", u);
                return r;
            }
        }
        String[] p = path.split("/");   // "", zuimei, api, alipay|wxpay, action[, id]
        if (p.length >= 5 && p[1].equals("zuimei") && (p[3].equals("alipay") || p[3].equals("wxpay"))) {
            JSONObject u = user(ex);
            switch (p[4]) {
                case "createOrder":
                    return payData(p[3], createOrder(u, p[3], in));
                case "createExportOrder": {
                    JSONObject o = newOrder(u, p[3], 1, EXPORT_PRICE);
                    o.put("productId", in.getString("productId"));
                    exports.put(o.getString("id"), o);
                    return payData(p[3], o);
                }
                case "continueOrder": {
                    JSONObject o = ownOrder(u, p.length > 5 ? p[5] : null);
                    if (o.getIntValue("status") != 0) throw new Fail(400, "订单已支付或已关闭");
                    o.put("payType", p[3]);
                    return payData(p[3], o);
                }
                case "refundOrder": {
                    JSONObject o = ownOrder(u, p.length > 5 ? p[5] : null);
                    if (o.getIntValue("status") != 1) throw new Fail(400, "订单当前状态不能退款");
                    o.put("status", -2);
                    return o;
                }
            }
        }
        if (p.length == 5 && path.startsWith("/idphoto/api/order/")) {
            return ownOrder(user(ex), p[4]);
        }
        throw new Fail(404, "接口不存在: " + path);
    }

    private Object sendCode(String phone) throws Fail {
        if (phone == null || phone.isEmpty()) throw new Fail(400, "手机号码错误");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return null;
    }

    private JSONObject login(JSONObject in) throws Fail {
        String phone = in.getString("phone");
        String code = in.getString("code");
        if (!TEST_PHONE.equals(phone) && (code == null || !code.equals(codes.get(phone)))) throw new Fail(512, "验证码错误");
        JSONObject u = userByPhone(phone);
        if (u == null) {
            u = new JSONObject();
            u.put("id", nextUserId++);
            u.put("score", 0L);
            u.put("phone", phone);
            users.put(u.getLongValue("id"), u);
        }
        JSONObject r = new JSONObject();
        r.put("user", u);
        r.put("token", issue(u.getLongValue("id"), null));
        return r;
    }

    private JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (phone != null && phone.equals(u.getString("phone"))) return u;
        }
        return null;
    }

    /** A new access token; a new refresh token too unless refresh is given. */
    private JSONObject issue(long userId, String refresh) {
        Session s = new Session(userId, UUID.randomUUID().toString(),
                refresh != null ? refresh : UUID.randomUUID().toString(), System.currentTimeMillis() + ACCESS_MS);
        byAccess.put(s.access(), s);
        byRefresh.put(s.refresh(), s);
        JSONObject t = new JSONObject();
        t.put("userId", userId);
        t.put("accessToken", s.access());
        t.put("refreshToken", s.refresh());
        t.put("expiresIn", ACCESS_MS / 1000);
        return t;
    }

    /** Same rule as the cart total: first photo initPrice, each further one stepPrice, plus the chosen options. */
    private JSONObject createOrder(JSONObject u, String payType, JSONObject in) {
        JSONArray photos = in.getJSONArray("photoList") != null ? in.getJSONArray("photoList") : new JSONArray();
        int num = 0;
        for (int i = 0; i < photos.size(); i++) num += photos.getJSONObject(i).getIntValue("num");
        int post = in.getIntValue("postPrice") > 0 ? CFG.getIntValue("postPrice") : 0;
        int cut = in.getIntValue("cutPrice") > 0 ? CFG.getIntValue("cutPrice") : 0;
        int amount = num == 0 ? 0 : CFG.getIntValue("initPrice") + (num - 1) * CFG.getIntValue("stepPrice") + post + cut;
        JSONObject o = newOrder(u, payType, num, amount);
        o.put("address", in.getJSONObject("address"));
        o.put("photoList", photos);
        o.put("postPrice", post);
        o.put("cutPrice", cut);
        orders.put(o.getString("id"), o);
        return o;
    }

    private JSONObject newOrder(JSONObject u, String payType, int num, int amount) {
        Date now = new Date();
        JSONObject o = new JSONObject();
        o.put("id", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + (++orderSeq));
        o.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        o.put("userId", u.getLongValue("id"));
        o.put("num", num);
        o.put("amount", amount);
        o.put("status", 0);
        o.put("payType", payType);
        return o;
    }

    private JSONObject ownOrder(JSONObject u, String id) throws Fail {
        JSONObject o = id == null ? null : orders.get(id);
        if (o == null || o.getLongValue("userId") != u.getLongValue("id")) throw new Fail(404, "订单不存在");
        return o;
    }

    /** Alipay: the order string PayTask.payV2 takes; WeChat: the fields of its pay request. */
    private Object payData(String payType, JSONObject o) {
        int amount = o.getIntValue("amount");
        TreeMap<String, String> m = new TreeMap<>();
        if (payType.equals("alipay")) {
            JSONObject biz = new JSONObject();
            biz.put("out_trade_no", o.getString("id"));
            biz.put("total_amount", String.format("%d.%02d", amount / 100, amount % 100));
            biz.put("subject", "证件照订单 " + o.getString("id"));
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            m.put("app_id", ALIPAY_APP_ID);
            m.put("biz_content", biz.toJSONString());
            m.put("charset", "utf-8");
            m.put("method", "alipay.trade.app.pay");
            m.put("sign_type", "MD5");
            m.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            m.put("version", "1.0");
            StringBuilder plain = new StringBuilder(), encoded = new StringBuilder();
            for (Map.Entry<String, String> e : m.entrySet()) {
                plain.append(plain.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
                encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
            }
            return encoded.append("sign=").append(md5(plain + secret)).toString();
        }
        m.put("appid", WX_APP_ID);
        m.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        m.put("package", "Sign=WXPay");
        m.put("partnerid", WX_PARTNER);
        m.put("prepayid", "wx" + o.getString("id") + Integer.toHexString(random.nextInt()));
        m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
        JSONObject r = new JSONObject();
        r.put("appId", m.get("appid"));
        r.put("partnerId", m.get("partnerid"));
        r.put("prepayId", m.get("prepayid"));
        r.put("packageValue", m.get("package"));
        r.put("nonceStr", m.get("noncestr"));
        r.put("timeStamp", m.get("timestamp"));
        r.put("sign", md5(plain + "key=" + secret).toUpperCase());
        return r;
    }

    // ---- CDN upload (form upload as the upload SDK sends it) ----

    private void upload(HttpExchange ex, byte[] body) throws Exception {
        Map<String, byte[]> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        byte[] file = form.get("file");
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "";
        String[] t = token.split(":");
        String error = null;
        if (t.length != 3 || !t[1].equals(b64url(hmac(t[2])))) {
            error = "bad token";
        } else if (JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8))
                .getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            error = "expired token";
        } else if (file == null) {
            error = "file is missing";
        }
        JSONObject r = new JSONObject();
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        if (error != null) {
            r.put("error", error);
            sendJson(ex, error.equals("file is missing") ? 400 : 401, r);
            return;
        }
        // Qiniu's form upload returns its own etag, a URL-safe Base64 string, as hash. It also
        // uses that etag as the key when neither the form nor the upload policy names one. This
        // stub instead gives the file's SHA-1 in lowercase hex for both hash and key.
        String hash = hex(MessageDigest.getInstance("SHA-1").digest(file));
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
        files.put(key, file);
        r.put("key", key);
        r.put("hash", hash);
        sendJson(ex, 200, r);
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return parts;
        String s = new String(body, StandardCharsets.ISO_8859_1);   // byte-for-byte
        for (String part : s.split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.endsWith("\r\n")) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (name.find()) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    // ---- cut-out: pixels close to the top-left corner's colour become transparent ----

    private void cutout(HttpExchange ex, byte[] body) throws IOException {
        JSONObject in = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        String img = in == null ? null : in.getString("img");
        BufferedImage src = img == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(img)));
        if (src == null) {
            reply(ex, 400, "图片无法识别", null);
            return;
        }
        int w = src.getWidth(), h = src.getHeight(), bg = src.getRGB(0, 0);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = src.getRGB(x, y);
                boolean near = Math.abs((c >> 16 & 0xff) - (bg >> 16 & 0xff)) < 40
                        && Math.abs((c >> 8 & 0xff) - (bg >> 8 & 0xff)) < 40
                        && Math.abs((c & 0xff) - (bg & 0xff)) < 40;
                out.setRGB(x, y, near ? c & 0x00ffffff : c | 0xff000000);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        reply(ex, 200, "ok", Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    // ---- helpers ----

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64url(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
