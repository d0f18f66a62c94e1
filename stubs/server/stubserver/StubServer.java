/*
 * Stand-in for the vendor's servers, listening on 127.0.0.1 (the hosts file of the tests maps
 * the app's hosts there):
 * - https on port 443, with the key of target/stub.p12 (password stubpass), which the build makes:
 *   GET /Design/getbanben: the newest <version>.zip of the bundle folder, GET /files/<name>: a file
 *   of that folder;
 * - http on port 80, /signalr: SignalR over long polling (negotiate, connect, poll, send, abort)
 *   with the hubs "stockchongmai" (regGroup, outGroup) and "ServerHumChat" (sendMsg, echoed to
 *   every connection as receivesendMsg);
 * - POST /signalr/push?group=<g>&method=<m>: the vendor's sender, delivering the body to group g.
 * Run: java stubserver.StubServer <bundle folder>
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final String MARKET = "stockchongmai";
    private static final String CHAT = "ServerHumChat";
    private static final JSONObject RELEASE = new JSONObject();

    /** Every hub method called, as its name followed by its arguments, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final File bundles;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;
    private final HttpsServer secure;
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> groups = new ConcurrentHashMap<>();

    private static class Connection {
        final String id = UUID.randomUUID().toString();
        final String hub;
        final LinkedBlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();
        int cursor;

        Connection(String hub) {
            this.hub = hub;
        }
    }

    public StubServer(File bundles) throws Exception {
        this.bundles = bundles;
        HttpHandler handler = exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, String.valueOf(e));
            }
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        server.setExecutor(executor);
        server.createContext("/signalr", handler);
        server.start();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub.p12")) {
            keys.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, "stubpass".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        secure.setExecutor(executor);
        secure.createContext("/", handler);
        secure.start();
    }

    public static void main(String[] args) throws Exception {
        new StubServer(new File(args.length > 0 ? args[0] : "."));
    }

    public void stop() {
        server.stop(0);
        secure.stop(0);
        executor.shutdownNow();
    }

    /** Delivers payload as method of hub stockchongmai to each connection of group; returns how many. */
    public int push(String group, String method, String payload) {
        int delivered = 0;
        for (String id : groups.getOrDefault(group, Collections.<String>emptySet())) {
            for (Connection connection : connections.values()) {
                if (connection.id.equals(id)) {
                    connection.messages.add(message(MARKET, method, new JSONArray().put(payload)));
                    delivered++;
                }
            }
        }
        return delivered;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        if (path.equals("/Design/getbanben")) {
            File newest = null;
            File[] zips = bundles.listFiles((dir, name) -> name.endsWith(".zip"));
            for (File zip : zips == null ? new File[0] : zips) {
                if (newest == null || zip.lastModified() > newest.lastModified()) newest = zip;
            }
            if (newest == null) {
                reply(exchange, 404, "no bundle");
                return;
            }
            String version = newest.getName().replaceFirst("\\.zip$", "");
            String host = exchange.getRequestHeaders().getFirst("Host");
            reply(exchange, 200, new JSONObject().put("state", true).put("message", version)
                    .put("ob", "https://" + host + "/files/" + newest.getName()).toString());
        } else if (path.startsWith("/files/")) {
            File file = new File(bundles, path.substring("/files/".length()));
            if (!file.isFile()) {
                reply(exchange, 404, "no file");
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            OutputStream out = exchange.getResponseBody();
            Files.copy(file.toPath(), out);
            out.close();
        } else if (path.equals("/signalr/push")) {
            reply(exchange, 200, String.valueOf(push(params.get("group"), params.get("method"), body)));
        } else if (path.equals("/signalr/negotiate")) {
            // Only the first hub in connectionData is kept, so each connection here belongs to one
            // hub. A SignalR server serves every hub the client lists.
            String hub = new JSONArray(params.get("connectionData")).getJSONObject(0).getString("name");
            Connection connection = new Connection(hub);
            String token = UUID.randomUUID().toString();
            connections.put(token, connection);
            // Only ConnectionId and ConnectionToken are sent. A SignalR negotiate answer also
            // carries other fields, such as the protocol version and timeouts.
            reply(exchange, 200, new JSONObject().put("ConnectionId", connection.id)
                    .put("ConnectionToken", token).toString());
        } else if (path.startsWith("/signalr/")) {
            Connection connection = connections.get(String.valueOf(params.get("connectionToken")));
            if (connection == null) {
                reply(exchange, 403, "unknown connection");
                return;
            }
            signalr(exchange, path.substring("/signalr/".length()), connection, params.get("connectionToken"), form(body));
        } else {
            reply(exchange, 404, "not found");
        }
    }

    private void signalr(HttpExchange exchange, String action, Connection connection, String token, Map<String, String> form) throws Exception {
        switch (action) {
            case "connect":
                reply(exchange, 200, "{\"C\":\"0\",\"S\":1,\"M\":[]}");
                break;
            case "poll":
                JSONArray batch = new JSONArray();
                JSONObject first = connection.messages.poll(5, TimeUnit.SECONDS);
                List<JSONObject> taken = new ArrayList<>();
                if (first != null) taken.add(first);
                connection.messages.drainTo(taken);
                for (JSONObject message : taken) {
                    if (message != RELEASE) batch.put(message);
                }
                connection.cursor += batch.length();
                reply(exchange, 200, new JSONObject().put("C", String.valueOf(connection.cursor)).put("M", batch).toString());
                break;
            case "send":
                JSONObject data = new JSONObject(form.get("data"));
                String hub = data.getString("H");
                String method = data.getString("M");
                JSONArray args = data.getJSONArray("A");
                calls.add(method + args);
                JSONObject answer = new JSONObject().put("I", data.getString("I"));
                // Method names are compared case-sensitively here, while SignalR matches hub
                // method names regardless of case.
                if (hub.equalsIgnoreCase(MARKET) && method.equals("regGroup")) {
                    groups.computeIfAbsent(args.getString(0), g -> ConcurrentHashMap.newKeySet()).add(args.getString(1));
                } else if (hub.equalsIgnoreCase(MARKET) && method.equals("outGroup")) {
                    groups.getOrDefault(args.getString(0), new HashSet<String>()).remove(args.getString(1));
                } else if (hub.equalsIgnoreCase(CHAT) && method.equals("sendMsg")) {
                    for (Connection each : connections.values()) {
                        if (each.hub.equalsIgnoreCase(CHAT)) each.messages.add(message(CHAT, "receivesendMsg", args));
                    }
                } else {
                    answer.put("E", "Hub " + hub + " has no method " + method);
                }
                reply(exchange, 200, answer.toString());
                break;
            case "abort":
                connections.remove(token);
                for (Set<String> members : groups.values()) members.remove(connection.id);
                connection.messages.add(RELEASE);
                reply(exchange, 200, "");
                break;
            default:
                reply(exchange, 404, "not found");
        }
    }

    private static JSONObject message(String hub, String method, JSONArray args) {
        try {
            return new JSONObject().put("H", hub).put("M", method).put("A", args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) fields.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
