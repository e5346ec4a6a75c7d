/*
 * Stand-in for the app's backend server, which cannot be had here: a small working server on
 * loopback for every endpoint of ServerApi, keeping its state in memory. SMS codes per phone (no
 * SMS gateway exists, so the code is returned with real 0), login by phone and code, sessions by
 * cookie (in the body, or the clientId cookie it sets), IM tokens, and each user's bound devices.
 * Devices come from data/devices.json; setting-public.json and the APK it points at are served from
 * data/.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    private static final String LOGIN_FIRST = "Login First";
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final File dataDir;
    private final Map<String, String> deviceRoles = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, Object>> usersByPhone = new HashMap<>();
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> bindings = new HashMap<>();
    private HttpServer server;
    private int nextUser = 1;

    public StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        List<Map<String, String>> devices = gson.fromJson(read("devices.json"), new TypeToken<List<Map<String, String>>>() {
        }.getType());
        for (Map<String, String> device : devices) {
            deviceRoles.put(device.get("userId"), device.get("role"));
        }
    }

    /**
     * Listens on loopback at port (0 for any free one) and returns the base URL.
     */
    public String start(int port) throws IOException {
        // Binds only the loopback address, so only the same machine can reach it; port 0 lets the
        // system pick a free port, which baseUrl then reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/baby/", exchange -> {
            try {
                // A RuntimeException from a handler, such as getAsString on a JSON object field,
                // becomes a 500 reply carrying the exception text instead of the JSON envelope.
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/baby/";
    }

    public void stop() {
        server.stop(0);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Synchronized, so requests run one at a time and the plain HashMaps of codes, users, sessions
     * and bindings are never used by two requests at once.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/baby/".length());
        if (path.equals("setting-public.json")) {
            // The ${base} placeholder in the settings file is replaced with this server's own URL,
            // so links in it, such as the APK's, point back here whatever port was chosen.
            send(exchange, 200, "application/json", read(path).replace("${base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("baby.apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(dataDir, path).toPath()));
            return;
        }
        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        if (body == null) body = new JsonObject();
        Object reply;
        switch (path) {
            case "api/sms":
                reply = sms(str(body, "phone"));
                break;
            case "api/login":
                reply = login(exchange, str(body, "phone"), str(body, "verify"));
                break;
            default:
                String cookie = str(body, "cookie");
                if (cookie == null) cookie = headerCookie(exchange);
                // Logging out ends the named session if there is one and succeeds either way.
                if (path.equals("api/logout")) {
                    sessions.remove(cookie);
                    reply = ok(null);
                    break;
                }
                Map<String, Object> session = cookie == null ? null : sessions.get(cookie);
                reply = session == null ? fail(LOGIN_FIRST) : loggedIn(path, session, body);
        }
        // A path that no case matches leaves reply null, which is sent as status 404 with the JSON
        // body null.
        send(exchange, reply == null ? 404 : 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Object loggedIn(String path, Map<String, Object> session, JsonObject body) {
        Map<String, Object> user = usersByPhone.get((String) session.get("phone"));
        Map<String, Map<String, Object>> devices = bindings.computeIfAbsent((String) user.get("userId"), k -> new LinkedHashMap<>());
        switch (path) {
            case "api/login/updateRole":
                user.put("role", str(body, "role"));
                user.put("name", str(body, "name"));
                user.put("portrait", str(body, "portrait"));
                user.put("nickname", str(body, "nickname"));
                return ok(localUser(user, session));
            case "api/token":
                // The IM token is the user id, a dot and a random UUID, the form the RongIMClient
                // stub's connect splits at its last dot: u1.<uuid> connects as u1.
                session.put("imToken", user.get("userId") + "." + UUID.randomUUID());
                return ok(localUser(user, session));
            case "api/contact":
                return ok(new ArrayList<>(devices.values()));
            case "api/contact/add": {
                String target = str(body, "target");
                String timestamp = str(body, "timestamp");
                if (!deviceRoles.containsKey(target)) return fail("设备不存在");
                if (timestamp == null || timestamp.isEmpty()) return fail("二维码已失效");
                Map<String, Object> device = new LinkedHashMap<>();
                device.put("userId", target);
                device.put("role", deviceRoles.get(target));
                device.put("phoneRole", str(body, "role"));
                device.put("nickName", str(body, "nickName"));
                devices.put(target, device);
                return ok(new ArrayList<>(devices.values()));
            }
            case "api/contact/nickname": {
                Map<String, Object> device = devices.get(str(body, "userId"));
                if (device == null) return fail("设备未绑定");
                device.put("nickName", str(body, "nickname"));
                return ok(null);
            }
            case "api/contact/remove":
                if (devices.remove(str(body, "target")) == null) return fail("设备未绑定");
                return ok(new ArrayList<>(devices.values()));
            default:
                return null;
        }
    }

    private Object sms(String phone) {
        if (phone == null || !phone.matches("\\d{5,15}")) return fail("手机号格式错误");
        // Codes are six digits, zero-padded, so a draw of 4217 is sent as 004217.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("real", 0);
        data.put("verify", code);
        data.put("expire", 300);
        return ok(data);
    }

    private Object login(HttpExchange exchange, String phone, String verify) {
        String code = phone == null ? null : codes.get(phone);
        if (code == null || !code.equals(verify)) return fail("验证码错误");
        codes.remove(phone);
        Map<String, Object> user = usersByPhone.get(phone);
        if (user == null) {
            user = new LinkedHashMap<>();
            user.put("userId", "u" + nextUser++);
            user.put("phone", phone);
            user.put("role", "pa");
            usersByPhone.put(phone, user);
        }
        String cookie = UUID.randomUUID().toString();
        Map<String, Object> session = new HashMap<>();
        session.put("phone", phone);
        session.put("cookie", cookie);
        sessions.put(cookie, session);
        exchange.getResponseHeaders().add("Set-Cookie", "clientId=" + cookie + "; Path=/");
        return ok(localUser(user, session));
    }

    private Map<String, Object> localUser(Map<String, Object> user, Map<String, Object> session) {
        Map<String, Object> data = new LinkedHashMap<>(user);
        data.put("cookie", session.get("cookie"));
        data.put("imToken", session.get("imToken"));
        return data;
    }

    private static String headerCookie(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("clientId")) return pair[1];
            }
        }
        return null;
    }

    private static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "ok");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "error");
        reply.put("message", message);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
