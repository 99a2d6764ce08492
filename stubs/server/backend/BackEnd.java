/*
 * Stand-in for the JH back end: its HTTP services and its message center; not the real one.
 * The HTTP server binds 127.0.0.1 and is reached through the JVM proxy properties
 * (http.proxyHost=127.0.0.1, http.proxyPort=httpPort()), so requests arrive with absolute URIs whatever host the app
 * names. They are dispatched on the tail of the path: ".../Jinher.AMP.CBC.SV.UserSV.svc/Login" -> "UserSV/Login",
 * ".../FileManage/GetFile?fileURL=..." -> "FileManage/GetFile". Unknown keys answer 404.
 * The message center (MessageServer) binds 127.0.0.1 too; the native stand-in reaches it through JNI_SOCKET_HOST and
 * JNI_SOCKET_PORT. State is in memory. Standalone: java backend.BackEnd [httpPort messagePort].
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackEnd {

    /** Gson for requests and replies (field names as the app's DTOs have them). */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An endpoint answering with JSON (UTF-8); null answers 404. */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    /** An endpoint answering with raw bytes; null answers 404. */
    public interface RawHandler {
        byte[] handle(Request request) throws Exception;
    }

    /** What a handler gets: the body, the query parameters and the headers of the request. */
    public static class Request {
        private final String key;
        private final byte[] body;
        private final Map<String, String> query;
        private final Headers headers;

        Request(String key, byte[] body, Map<String, String> query, Headers headers) {
            this.key = key;
            this.body = body;
            this.query = query;
            this.headers = headers;
        }

        /** The dispatch key, e.g. "UserSV/Login". */
        public String key() {
            return key;
        }

        /** The body as UTF-8 text. */
        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public byte[] bodyBytes() {
            return body;
        }

        /** The body as a JSON object; empty when the body is not one. */
        public JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body());
                if (element.isJsonObject()) {
                    return element.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                // not JSON
            }
            return new JsonObject();
        }

        /** A decoded query parameter, or null. */
        public String query(String name) {
            return query.get(name);
        }

        public Map<String, String> query() {
            return query;
        }

        /** A request header, or null. */
        public String header(String name) {
            return headers.getFirst(name);
        }

        /** The caller's user id from its ApplicationContext header, or null. */
        public String userId() {
            return userIdOf(header("ApplicationContext"));
        }
    }

    private record Route(String contentType, RawHandler handler) {
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final MessageServer messageCenter = new MessageServer();
    private final UserCentre userCentre;
    private final int wantedHttpPort;
    private final int wantedMessagePort;
    private HttpServer http;
    private ExecutorService pool;

    /** A back end on free ports. */
    public BackEnd() {
        this(0, 0);
    }

    /** A back end on the given ports (0: a free one). */
    public BackEnd(int httpPort, int messagePort) {
        this.wantedHttpPort = httpPort;
        this.wantedMessagePort = messagePort;
        userCentre = new UserCentre(this);
        new FileServer(this);
        new AppCentre(this);
        new SettingsCentre(this);
        new MessageExtras(this);
        new MessageCentre(this);
        new ContactCentre(this);
    }

    /** Adds or replaces the JSON endpoint for a key such as "UserSV/Login". */
    public void register(String key, Handler handler) {
        routes.put(key, new Route("application/json; charset=utf-8", request -> {
            String reply = handler.handle(request);
            return reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
        }));
    }

    /** Adds or replaces an endpoint answering with raw bytes. */
    public void registerRaw(String key, RawHandler handler) {
        routes.put(key, new Route("application/octet-stream", handler));
    }

    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        messageCenter.start(loopback, wantedMessagePort);
        http = HttpServer.create(new InetSocketAddress(loopback, wantedHttpPort), 0);
        pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "back-end-http");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        pool.shutdownNow();
        messageCenter.stop();
        http = null;
    }

    public synchronized int httpPort() {
        return http.getAddress().getPort();
    }

    public int messagePort() {
        return messageCenter.port();
    }

    public MessageServer messageCenter() {
        return messageCenter;
    }

    public UserCentre userCentre() {
        return userCentre;
    }

    /**
     * The dispatch key of a request path: "&lt;Service&gt;/&lt;Method&gt;", the service being the segment before the
     * method without ".svc" and without what comes before its last '.'.
     */
    public static String keyOf(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        if (segments.isEmpty()) {
            return "";
        }
        String method = segments.get(segments.size() - 1);
        if (segments.size() == 1) {
            return method;
        }
        String service = segments.get(segments.size() - 2);
        if (service.endsWith(".svc")) {
            service = service.substring(0, service.length() - 4);
        }
        return service.substring(service.lastIndexOf('.') + 1) + "/" + method;
    }

    /** The ContextDTO in an ApplicationContext header (Base64 of the login reply JSON), or null. */
    public static JsonObject contextOf(String applicationContext) {
        if (applicationContext == null || applicationContext.isEmpty()) {
            return null;
        }
        try {
            String json = new String(Base64.getMimeDecoder().decode(applicationContext), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("ContextDTO");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The user id in an ApplicationContext header, or null. */
    public static String userIdOf(String applicationContext) {
        JsonObject context = contextOf(applicationContext);
        JsonElement userId = context == null ? null : context.get("UserId");
        return userId == null || userId.isJsonNull() ? null : userId.getAsString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String key = keyOf(exchange.getRequestURI().getPath());
            byte[] body = exchange.getRequestBody().readAllBytes();
            Route route = routes.get(key);
            byte[] reply = null;
            if (route != null) {
                Request request = new Request(key, body, parseQuery(exchange.getRequestURI().getRawQuery()),
                        exchange.getRequestHeaders());
                try {
                    reply = route.handler().handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    respond(exchange, 500, "text/plain; charset=utf-8",
                            String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            if (reply == null) {
                respond(exchange, 404, "text/plain; charset=utf-8",
                        ("no endpoint " + key).getBytes(StandardCharsets.UTF_8));
            } else {
                respond(exchange, 200, route.contentType(), reply);
            }
        } finally {
            exchange.close();
        }
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        if (rawQuery == null || rawQuery.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    public static void main(String[] args) throws Exception {
        BackEnd backEnd = args.length >= 2
                ? new BackEnd(Integer.parseInt(args[0]), Integer.parseInt(args[1]))
                : new BackEnd();
        backEnd.start();
        System.out.println("back end: http 127.0.0.1:" + backEnd.httpPort()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + backEnd.httpPort() + "), message center 127.0.0.1:"
                + backEnd.messagePort() + " (JNI_SOCKET_HOST=127.0.0.1 JNI_SOCKET_PORT=" + backEnd.messagePort() + ")");
        Thread.currentThread().join();
    }
}
