// Stand-in for the app's API server: the paths the app calls, answered on this machine, users kept in memory.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * A JDK HttpServer on 127.0.0.1 and a free port. Every API path takes a POST of
 * {"user": device fields, ...} and answers HTTP 200 {code, message, systemTimeInMillis, data}
 * (code 0 on success); users are kept by the posted "imei". The server list comes from
 * vpn_list.json beside this class, and the flags it names are served as placeholder PNGs.
 * Payments stay unpaid until a test's own call marks them paid.
 */
public class ApiServer {
    /** A new user's free time. */
    public static final long FREE_MILLIS = 60 * 60 * 1000L;
    /** What one share adds. */
    public static final long SHARE_MILLIS = 30 * 60 * 1000L;
    /** What a paid order adds. */
    public static final long VIP_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private static final String BASIC = "/api/v1/user/basic/data";
    private static final Set<String> PATHS = new HashSet<>(Arrays.asList(BASIC, "/openfinvpnweb" + BASIC,
            "/api/v1/vpn/list", "/api/v1/user/feedback", "/api/v1/pay/submmit", "/api/v1/pay/confirm",
            "/api/v1/payssion/confirm", "/api/v1/log/pay", "/api/v1/user/share"));
    private static ApiServer shared;

    private final String base;
    private final JsonArray servers;
    private final Map<String, JsonObject> users = new HashMap<>();
    /** Orders by payload. */
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Set<String> storePaid = new HashSet<>();
    /** Payssion order id -> PAID (marked by a test) or COMPLETE (confirmed). */
    private final Map<String, String> payssion = new HashMap<>();
    private final Map<String, JsonObject> feedback = new HashMap<>();
    private final List<JsonObject> payLog = new ArrayList<>();
    private final Map<String, Integer> counts = new HashMap<>();

    /** Starts the server once; every call points the app's setting (property "api.base.url") at it. */
    public static synchronized ApiServer shared() {
        if (shared == null) {
            try {
                shared = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("api.base.url", shared.base);
        return shared;
    }

    private ApiServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        servers = JsonParser.parseString(read(ApiServer.class.getResourceAsStream("vpn_list.json")))
                .getAsJsonObject().getAsJsonArray("servers");
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] body;
        synchronized (this) {
            counts.merge(path, 1, Integer::sum);
        }
        try {
            if (path.startsWith("/flags/")) {
                body = flag(path);
                type = "image/png";
            } else {
                JsonObject answer = PATHS.contains(path)
                        ? answer(path, exchange.getRequestMethod(), read(exchange.getRequestBody())) : null;
                body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            body = envelope(1, "bad request: " + e, null).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private synchronized JsonObject answer(String path, String method, String text) {
        JsonObject request = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        JsonElement posted = request.get("user");
        String imei = posted != null && posted.isJsonObject() ? text(posted.getAsJsonObject(), "imei") : "";
        if (!"POST".equals(method) || imei.isEmpty()) {
            return envelope(1, "a POST with the user's device id is needed", null);
        }
        long now = System.currentTimeMillis();
        JsonObject user = user(imei, posted.getAsJsonObject());
        user.addProperty("lastActiveTime", now);
        String sku = text(request, "sku");
        String payload = text(request, "payload");
        JsonElement data;
        switch (path) {
            case "/api/v1/vpn/list":
                data = serverList();
                break;
            case "/api/v1/user/feedback":
                String email = text(request, "email");
                if (!email.isEmpty()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", text(request, "type"));
                    item.addProperty("content", text(request, "content"));
                    item.addProperty("email", email);
                    feedback.put(imei, item);
                }
                data = new JsonPrimitive(!email.isEmpty());
                break;
            case "/api/v1/pay/submmit":
                if (sku.isEmpty()) {
                    return envelope(1, "no sku", null);
                }
                JsonObject order = new JsonObject();
                order.addProperty("imei", imei);
                order.addProperty("sku", sku);
                order.addProperty("payPlatform", text(request, "payPlatform"));
                payload = UUID.randomUUID().toString();
                orders.put(payload, order);
                data = new JsonPrimitive(payload);
                break;
            case "/api/v1/pay/confirm":
                JsonObject paid = orders.get(payload);
                boolean ok = paid != null && storePaid.contains(payload)
                        && imei.equals(text(paid, "imei")) && sku.equals(text(paid, "sku"));
                if (ok && !paid.has("confirmed")) {
                    paid.addProperty("confirmed", now);
                    vip(user, sku);
                }
                data = new JsonPrimitive(ok);
                break;
            case "/api/v1/payssion/confirm":
                if ("PAID".equals(payssion.get(payload))) {
                    payssion.put(payload, "COMPLETE");
                    vip(user, sku);
                }
                JsonObject status = new JsonObject();
                status.addProperty("statusType", payssion.containsKey(payload) ? "COMPLETE" : "INIT");
                data = status;
                break;
            case "/api/v1/log/pay":
                JsonObject entry = new JsonObject();
                entry.addProperty("imei", imei);
                entry.addProperty("result", text(request, "result"));
                entry.addProperty("sku", sku);
                payLog.add(entry);
                data = new JsonPrimitive(true);
                break;
            case "/api/v1/user/share":
                user.addProperty("lastInternetTime",
                        Math.max(now, user.get("lastInternetTime").getAsLong()) + SHARE_MILLIS);
                data = user;
                break;
            default:
                data = user;
        }
        return envelope(0, "ok", data);
    }

    /** The user by device id; a new one gets the free time and type GENERAL. */
    private JsonObject user(String imei, JsonObject posted) {
        JsonObject user = users.get(imei);
        if (user == null) {
            long now = System.currentTimeMillis();
            user = posted == null ? new JsonObject() : posted.deepCopy();
            user.addProperty("id", users.size() + 1);
            user.addProperty("imei", imei);
            user.addProperty("registerTime", now);
            user.addProperty("lastActiveTime", now);
            user.addProperty("lastInternetTime", now + FREE_MILLIS);
            user.addProperty("userType", "GENERAL");
            users.put(imei, user);
        }
        return user;
    }

    private static void vip(JsonObject user, String productId) {
        user.addProperty("userType", "VIP");
        user.addProperty("effectiveProductId", productId);
        user.addProperty("lastInternetTime",
                Math.max(System.currentTimeMillis(), user.get("lastInternetTime").getAsLong()) + VIP_MILLIS);
    }

    /** The data file's servers with absolute flag URLs, led by the recommended entry: the free server with the best signal below full (4). */
    private JsonArray serverList() {
        JsonArray list = new JsonArray();
        JsonObject best = null;
        for (JsonElement element : servers) {
            JsonObject server = element.getAsJsonObject().deepCopy();
            if (server.has("iconUrl")) {
                server.addProperty("iconUrl", base + text(server, "iconUrl"));
            }
            int signal = server.get("signal").getAsInt();
            if (!"VIP".equals(text(server, "connectType")) && signal < 4
                    && (best == null || signal < best.get("signal").getAsInt())) {
                best = server;
            }
            list.add(server);
        }
        if (best != null) {
            JsonObject recommended = best.deepCopy();
            recommended.addProperty("id", Integer.MAX_VALUE);
            recommended.remove("iconUrl");
            JsonArray withBest = new JsonArray();
            withBest.add(recommended);
            withBest.addAll(list);
            return withBest;
        }
        return list;
    }

    /** A two-striped PNG for each flag the data file names; null (404) for any other. */
    private byte[] flag(String path) throws IOException {
        for (JsonElement server : servers) {
            if (path.equals(text(server.getAsJsonObject(), "iconUrl"))) {
                BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
                int color = path.hashCode() | 0x404040;
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 24; x++) {
                        image.setRGB(x, y, y < 8 ? color : ~color);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return out.toByteArray();
            }
        }
        return null;
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.addProperty("systemTimeInMillis", System.currentTimeMillis());
        answer.add("data", data);
        return answer;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // Test hooks: a test's own call stands for what the store, Payssion or time would say.

    /** The store says the order with this payload is paid, so /api/v1/pay/confirm can succeed. */
    public synchronized void markStorePaid(String payload) {
        storePaid.add(payload);
    }

    /** Payssion says this order is paid: its next /api/v1/payssion/confirm completes. */
    public synchronized void markPayssionPaid(String orderId) {
        payssion.putIfAbsent(orderId, "PAID");
    }

    public synchronized void setLastInternetTime(String imei, long millis) {
        user(imei, null).addProperty("lastInternetTime", millis);
    }

    /** Makes the user VIP with this product (userType VIP, effectiveProductId). */
    public synchronized void setVip(String imei, String productId) {
        vip(user(imei, null), productId);
    }

    /** The user's last stored feedback {type, content, email}, or null. */
    public synchronized JsonObject lastFeedback(String imei) {
        return feedback.get(imei);
    }

    /** Requests seen on this path, any method. */
    public synchronized int requestCount(String path) {
        return counts.getOrDefault(path, 0);
    }
}
