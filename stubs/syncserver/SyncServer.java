// Stand-in for the remote cloud sync service, which cannot be reached here: a small HTTP server on
// 127.0.0.1 that answers the SyncApi calls (login, users, users/resetPassword, heartbeat, the
// readings batch, carbs, insulin, users/settings) and keeps what it is sent. The app reaches it when
// the system property cgm.sync.url holds url(); run main(port) to start it on its own.
package syncserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class SyncServer {
    /** One authorised upload: its kind (bloodGlucose, carbs, insulin or settings), user and body. */
    public static final class Upload {
        public final String kind;
        public final String userId;
        public final JsonElement body;

        Upload(String kind, String userId, JsonElement body) {
            this.kind = kind;
            this.userId = userId;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Registered accounts by email, each the registration body with the id given to it. */
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** Tokens handed out at login, to the user id they stand for. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    /** Emails of the accounts whose password reset was asked for. */
    public final List<String> resetRequests = new CopyOnWriteArrayList<>();

    /** Starts listening on 127.0.0.1 at port, or at a free port when port is 0. */
    public SyncServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The base URL to give the app in cgm.sync.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SyncServer syncServer = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-Dcgm.sync.url=" + syncServer.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String[] parts = path.split("/");
        String method = exchange.getRequestMethod();
        JsonElement body;
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            body = text.isEmpty() ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            reply(exchange, 400, null);
            return;
        }
        JsonObject object = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        if (method.equals("POST") && path.equals("login")) {
            login(exchange, object);
        } else if (method.equals("POST") && path.equals("users")) {
            register(exchange, object);
        } else if (method.equals("POST") && path.equals("users/resetPassword")) {
            String email = field(object, "email");
            boolean known = email != null && accounts.containsKey(email);
            if (known) {
                resetRequests.add(email);
            }
            reply(exchange, email == null ? 400 : known ? 200 : 404, null);
        } else if (method.equals("GET") && path.equals("heartbeat")) {
            reply(exchange, userOf(exchange) != null ? 200 : 401, null);
        } else if (method.equals("POST") && parts.length == 3 && parts[0].equals("users") && parts[1].equals("settings")) {
            upload(exchange, "settings", parts[2], body);
        } else if (method.equals("POST") && parts.length == 3 && parts[0].equals("measurements")
                && (parts[1].equals("carbs") || parts[1].equals("insulin"))) {
            upload(exchange, parts[1], parts[2], body);
        } else if (method.equals("POST") && parts.length == 4 && path.startsWith("measurements/bloodGlucose/")
                && parts[3].equals("batch") && body != null && body.isJsonArray()) {
            upload(exchange, "bloodGlucose", parts[2], body);
        } else {
            reply(exchange, 404, null);
        }
    }

    private void register(HttpExchange exchange, JsonObject registration) throws IOException {
        String email = field(registration, "email");
        if (email == null || field(registration, "password") == null) {
            reply(exchange, 400, null);
        } else if (accounts.putIfAbsent(email, registration) != null) {
            reply(exchange, 409, null);
        } else {
            registration.addProperty("id", UUID.randomUUID().toString());
            reply(exchange, 200, null);
        }
    }

    private void login(HttpExchange exchange, JsonObject credentials) throws IOException {
        String email = field(credentials, "email");
        JsonObject account = email == null ? null : accounts.get(email);
        String password = field(credentials, "password");
        if (account == null || password == null || !password.equals(field(account, "password"))) {
            reply(exchange, 401, null);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, field(account, "id"));
        JsonObject user = account.deepCopy();
        user.remove("password");
        exchange.getResponseHeaders().add("X-Auth-Token", token);
        reply(exchange, 200, gson.toJson(user));
    }

    /** Keeps the body when the token is a logged-in user's and the path names that user. */
    private void upload(HttpExchange exchange, String kind, String userId, JsonElement body) throws IOException {
        String user = userOf(exchange);
        if (user == null) {
            reply(exchange, 401, null);
        } else if (!user.equals(userId)) {
            reply(exchange, 403, null);
        } else if (body == null) {
            reply(exchange, 400, null);
        } else {
            uploads.add(new Upload(kind, userId, body));
            reply(exchange, 200, null);
        }
    }

    private String userOf(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
        return token == null ? null : tokens.get(token);
    }

    private static String field(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null) {
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
