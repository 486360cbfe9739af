package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the sign-in/billing api host (BuildConfig.HOST: POST JSON {method, system, params},
 * methods 1-1-2, 1-1-3, 1-1-6, 1-1-9) and the data hosts (GETs of the channel list, appupdate.json
 * and APKs), for tests and the launcher. One MockWebServer on 127.0.0.1; start() points the JVM
 * proxy properties at it, so every host name in the code reaches it unchanged.
 * Replies are built from the request. Billing answers unpaid (code 10016, 1-1-6 refused) unless the
 * caller's own markPaid / markCardValid says otherwise. Notice, images and upgrade lists come from
 * notice.txt, images.txt and upgrade.json in the folder; any GET is served from folder/&lt;path&gt;.
 */
public class HostsStandIn implements Closeable {
    /** The data host that sign-in replies name (server.hosts / server.host). */
    public static final String DATA_HOST = "http://data.example:8080";
    /** The server's reply text for a recharge; the app compares it with R.string.pay_success. */
    public static final String PAY_SUCCESS = "Recharge successful";
    private static final String CONTENT_TAG = "live";
    private static final long DAY = 86400;
    /** Token life in seconds: HeartParser waits (life - 2 min) between heartbeats, here 5 s. */
    private static final long TOKEN_LIFE = 125;

    /** Kept so the level holds: MockWebServer logs two INFO lines per request. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final File folder;
    private final MockWebServer server = new MockWebServer();
    private final Map<String, Long> paidUntil = new ConcurrentHashMap<>();
    private final Map<String, Integer> cards = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile long fileDelay;

    public HostsStandIn(File folder) {
        this.folder = folder;
    }

    public void start() throws IOException {
        SERVER_LOG.setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.clearProperty("http.nonProxyHosts");
    }

    /** Signs this device_id in with code 0 for the next 30 days. */
    public void markPaid(String deviceId) {
        paidUntil.put(deviceId, now() + 30 * DAY);
    }

    /** Lets one 1-1-6 with this card succeed; it adds the days to the paying device. */
    public void markCardValid(String cardSn, String cardPwd, int days) {
        cards.put(cardSn + "\n" + cardPwd, days);
    }

    /** Holds back the body of every file served from the folder, as a slow data host does. */
    public void delayFiles(long millis) {
        fileDelay = millis;
    }

    /** Each request so far: request line, Host/X-Api-key/userid/usertoken headers, body. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void close() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private MockResponse answer(RecordedRequest request) throws IOException {
        String line = request.getRequestLine();
        String body = request.getBody().readUtf8();
        StringBuilder record = new StringBuilder(line);
        for (String name : new String[]{"Host", "X-Api-key", "userid", "usertoken"}) {
            String value = request.getHeader(name);
            if (value != null) record.append('\n').append(name).append(": ").append(value);
        }
        requests.add(record.append('\n').append(body).toString());

        if ("POST".equals(request.getMethod())) {
            JsonObject reply = api(JsonParser.parseString(body).getAsJsonObject());
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(reply.toString());
        }
        // through the proxy the request line holds the absolute url
        String path = URI.create(line.split(" ")[1]).getPath();
        String key = request.getHeader("X-Api-key");
        if (path.equals("/list/ghjnvq5o/cr.json") && (key == null || key.isEmpty())) {
            return new MockResponse().setResponseCode(403);
        }
        File file = new File(folder, path);
        if (!file.isFile()) return new MockResponse().setResponseCode(404);
        return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())))
                .setBodyDelay(fileDelay, TimeUnit.MILLISECONDS);
    }

    private JsonObject api(JsonObject request) throws IOException {
        String method = request.get("method").getAsString();
        JsonObject params = request.getAsJsonObject("params");
        long now = now();
        if (method.equals("1-1-6")) return pay(params, now);
        JsonObject data = new JsonObject();
        if (!method.equals("1-1-2") && !method.equals("1-1-3") && !method.equals("1-1-9")) {
            JsonObject reply = reply(0, "ok", data);
            reply.addProperty("method", method);
            return reply;
        }
        String device = str(params, "device_id");
        Long until = paidUntil.get(device);
        boolean paid = until != null && until > now;
        data.add("client", client(params, device, paid ? until : 0, now));
        data.add("app", app());
        JsonObject host = new JsonObject();
        host.addProperty("url", DATA_HOST);
        JsonArray hosts = new JsonArray();
        hosts.add(host);
        JsonObject server = new JsonObject();
        server.add(method.equals("1-1-9") ? "host" : "hosts", hosts);
        if (!method.equals("1-1-9")) server.addProperty("api", "/api/API_KEY");
        data.add("server", server);
        return paid ? reply(0, "ok", data) : reply(10016, "Device not activated, please recharge", data);
    }

    private JsonObject client(JsonObject params, String device, long until, long now) {
        JsonObject client = new JsonObject();
        String id = str(params, "client_id");
        String password = str(params, "password");
        client.addProperty("client_id", id.isEmpty() ? device.replace(":", "") : id);
        client.addProperty("password", password.isEmpty() ? Integer.toHexString(("pw" + device).hashCode()) : password);
        client.addProperty("time", now);
        if (until > 0) {
            client.addProperty("token", String.format("tk-%d-%x-0-0", now + TOKEN_LIFE, System.nanoTime()));
            client.addProperty("expire_time", until);
            client.addProperty("duration", String.valueOf((until - now + DAY - 1) / DAY));
        }
        return client;
    }

    private JsonObject app() throws IOException {
        JsonObject app = new JsonObject();
        File notice = new File(folder, "notice.txt");
        if (notice.isFile()) {
            JsonObject item = new JsonObject();
            item.addProperty("time", "60");
            item.addProperty("txt", read(notice).trim());
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject tagged = new JsonObject();
            tagged.add(CONTENT_TAG, items);
            app.add("notice", tagged);
        }
        File images = new File(folder, "images.txt");
        if (images.isFile()) {
            JsonArray urls = new JsonArray();
            for (String url : read(images).split("\n")) {
                if (!url.trim().isEmpty()) urls.add(url.trim());
            }
            JsonObject tagged = new JsonObject();
            tagged.add(CONTENT_TAG, urls);
            app.add("img", tagged);
        }
        File upgrade = new File(folder, "upgrade.json");
        app.add("upgrade", upgrade.isFile() ? JsonParser.parseString(read(upgrade)) : new JsonArray());
        return app;
    }

    private JsonObject pay(JsonObject params, long now) {
        Integer days = cards.remove(str(params, "card_sn") + "\n" + str(params, "card_pwd"));
        if (days == null) return reply(1, "Recharge card not valid", new JsonObject());
        paidUntil.merge(str(params, "device_id"), now + days * DAY, (old, added) -> Math.max(old, now) + days * DAY);
        JsonObject client = new JsonObject();
        client.addProperty("recharge_days", String.valueOf(days));
        JsonObject data = new JsonObject();
        data.add("client", client);
        return reply(0, PAY_SUCCESS, data);
    }

    private static JsonObject reply(int code, String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data);
        return reply;
    }

    private static String str(JsonObject params, String name) {
        JsonElement value = params.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
