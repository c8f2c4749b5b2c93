/*
 * Stands for the app's HTTP API server and for the Qiniu storage service, neither of which can be reached here:
 * one JDK HTTP server on 127.0.0.1 doing the real work on its own data (a seed file, kept in memory while it runs).
 *   POST /app/<name>      API call (Api): body DES/CBC/PKCS5Padding over {"head":"<json>","body":"<json>"}; reply the
 *                         same cipher over {"head":{..},"body":{..}}, gzipped before encryption (header isPress: true)
 *                         when the body's text is longer than gzipAbove
 *   GET  /app/<file>.apk  a file of the data folder (the update download)
 *   POST /                Qiniu form upload (multipart token, key, file), the token checked as the service does
 *   GET  /<key>           an uploaded file
 * The seed is -Dlaoyibao.seed or stubs/server/data/seed.json under the working directory.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {

    private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path dataDir;
    private final Api api;
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private volatile int gzipAbove = 1024;

    /** Starts on 127.0.0.1:port (0 = a free port) with the default seed. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("laoyibao.seed", "stubs/server/data/seed.json")));
    }

    public static StubServer start(int port, Path seed) throws IOException {
        return new StubServer(port, seed);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8025);
        System.out.println("[stub] serving " + server.url() + " (text-message codes are printed here)");
    }

    private StubServer(int port, Path seed) throws IOException {
        dataDir = seed.toAbsolutePath().getParent();
        api = new Api(JSON.parseObject(new String(Files.readAllBytes(seed), UTF_8)));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last text-message code issued for that phone, or null. */
    public String lastCode(String phone) {
        return api.lastCode(phone);
    }

    /** The live data (the seed's shape); tests may read or change it. */
    public JSONObject data() {
        return api.data;
    }

    /** Replies whose body text is longer than this many characters are gzipped (0: all, Integer.MAX_VALUE: none). */
    public void gzipAbove(int chars) {
        gzipAbove = chars;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            byte[] in = ex.getRequestBody().readAllBytes();
            if (post && path.startsWith("/app/")) {
                apiCall(ex, path.substring(5), in);
            } else if (!post && path.startsWith("/app/") && path.endsWith(".apk")) {
                Path file = dataDir.resolve(Paths.get(path).getFileName());
                if (Files.isRegularFile(file)) send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
                else send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            } else if (post && "/".equals(path)) {
                upload(ex, in);
            } else if (!post && stored.containsKey(path.substring(1))) {
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, 200, type != null ? type : "application/octet-stream", stored.get(path.substring(1)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void apiCall(HttpExchange ex, String name, byte[] in) throws Exception {
        JSONObject req;
        try {
            req = JSON.parseObject(new String(des(Cipher.DECRYPT_MODE, in), UTF_8));
        } catch (Exception e) {
            send(ex, 400, "text/plain", "undecodable request".getBytes(UTF_8));
            return;
        }
        Integer code = Api.CODES.get(name);
        if (code == null) {
            send(ex, 404, "text/plain", "no such call".getBytes(UTF_8));
            return;
        }
        JSONObject head = JSON.parseObject(req.getString("head"));
        JSONObject body = JSON.parseObject(req.getString("body"));
        String host = ex.getRequestHeaders().getFirst("Host");
        JSONObject out = api.call(name, head == null ? 0 : head.getIntValue("mcd"), body == null ? new JSONObject() : body,
                host != null ? "http://" + host + "/" : url());
        // Non-ASCII is written as \\u escapes, so the app reads it whatever its default charset.
        String bodyText = JSON.toJSONString(out, SerializerFeature.WriteMapNullValue,
                SerializerFeature.BrowserCompatible, SerializerFeature.DisableCircularReferenceDetect);
        boolean press = bodyText.length() > gzipAbove;
        JSONObject rh = new JSONObject(true);
        rh.put("ver", head == null ? 1 : head.getIntValue("ver"));
        rh.put("type", head == null ? 1 : head.getIntValue("type"));
        rh.put("msb", head == null ? 0 : head.getLongValue("msb"));
        rh.put("lsb", head == null ? 0 : head.getLongValue("lsb"));
        rh.put("mcd", code + 100000);
        rh.put("isPress", press);
        byte[] plain = ("{\"head\":" + rh.toJSONString() + ",\"body\":" + bodyText + "}").getBytes(UTF_8);
        if (press) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(plain);
            }
            plain = zipped.toByteArray();
        }
        System.out.println("[stub] " + name + " -> errorCode " + out.get("errorCode") + (press ? " (gzip)" : ""));
        ex.getResponseHeaders().set("isPress", String.valueOf(press));
        send(ex, 200, "application/octet-stream", des(Cipher.ENCRYPT_MODE, plain));
    }

    private byte[] des(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(api.keys().getString("des").getBytes(UTF_8), "DES"), new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }

    // ---- Qiniu form upload: token = <accessKey>:<urlsafe-b64 HMAC-SHA1(secretKey, policy)>:<urlsafe-b64 putPolicy>

    private void upload(HttpExchange ex, byte[] in) throws Exception {
        Map<String, byte[]> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), in);
        JSONObject keys = api.keys();
        String token = form.containsKey("token") ? new String(form.get("token"), UTF_8) : "";
        String[] t = token.split(":");
        JSONObject policy = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(keys.getString("secretKey").getBytes(UTF_8), "HmacSHA1"));
            if (t.length == 3 && t[0].equals(keys.getString("accessKey"))
                    && t[1].equals(Base64.getUrlEncoder().encodeToString(mac.doFinal(t[2].getBytes(UTF_8))))) {
                policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), UTF_8));
            }
        } catch (RuntimeException ignored) {
            // a token that does not decode is a bad token
        }
        byte[] file = form.get("file");
        String scope = policy == null ? null : policy.getString("scope");
        if (scope == null) {
            qiniuReply(ex, 401, "error", "bad token");
        } else if (!scope.split(":", 2)[0].equals(keys.getString("bucket"))) {
            qiniuReply(ex, 401, "error", "no such bucket");
        } else if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            qiniuReply(ex, 401, "error", "expired token");
        } else if (file == null || file.length == 0) {
            qiniuReply(ex, 400, "error", "file is empty");
        } else {
            String hash = etag(file);
            String key = form.containsKey("key") ? new String(form.get("key"), UTF_8) : hash;
            if (scope.contains(":") && !scope.substring(scope.indexOf(':') + 1).equals(key)) {
                qiniuReply(ex, 401, "error", "key doesn't match with scope");
            } else {
                // Uploads live only in memory, so they are lost when the server stops. An upload
                // to a key that already exists simply replaces it in this stub. The service
                // instead refuses an existing key with different content when the scope names only
                // the bucket.
                stored.put(key, file);
                System.out.println("[stub] stored " + key + " (" + file.length + " bytes)");
                // This stub always answers with hash and key. It ignores any returnBody in the put
                // policy, which the service would use to shape the reply. It also ignores the
                // policy's other limits, such as fsizeLimit and mimeLimit, which the service
                // enforces.
                qiniuReply(ex, 200, "hash", hash, "key", key);
            }
        }
    }

    private void qiniuReply(HttpExchange ex, int status, String... pairs) throws IOException {
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) json.put(pairs[i], pairs[i + 1]);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        send(ex, status, "application/json", json.toJSONString().getBytes(UTF_8));
    }

    /** The service's etag: url-safe base64 of 0x16 + SHA-1 (4 MB blocks: 0x96 + SHA-1 of the blocks' SHA-1s). */
    private static String etag(byte[] data) throws Exception {
        int block = 4 << 20;
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (data.length <= block) {
            out.write(0x16);
            out.write(sha1.digest(data));
        } else {
            ByteArrayOutputStream sums = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) sums.write(sha1.digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            out.write(0x96);
            out.write(sha1.digest(sums.toByteArray()));
        }
        return Base64.getUrlEncoder().encodeToString(out.toByteArray());
    }

    private static Map<String, byte[]> multipart(String type, byte[] in) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] sep = ("--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim()).getBytes(ISO_8859_1);
        int at = indexOf(in, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            int next = indexOf(in, sep, start);
            if (next < 0) break;
            String part = new String(in, start, next - start, ISO_8859_1);
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(in, start + headEnd + 4, Math.max(start + headEnd + 4, next - 2)));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
