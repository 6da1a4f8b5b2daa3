// Stand-in of the taxi backend, for the tests and the start command; not part of the app.
// This file: the server: routing, start and stop, main().
package eu.syrelio.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in of the taxi backend, for the tests and the start command; it is not part of the app.
 * A small HTTP server on 127.0.0.1 (JDK HttpServer) that keeps its state in memory and answers
 * every call of the app's TaxiBackendApi from the request and that state, plus the Google
 * geocoding and directions calls the app makes (under /maps/api/).
 *
 * By itself (after a build): java -cp target/test-classes eu.syrelio.stubs.backend.StubBackend [port]
 * From a test: StubBackend backend = StubBackend.start(); ... backend.url() ... backend.stop();
 *
 * Errors are answered with the backend's error body {"error_text": ..., "error_nr": ...}. A
 * sign-in or registration answer hands out a session token in the X-Session-Token header; calls
 * for a signed-in user send it back as "Authorization: Bearer <token>".
 */
public final class StubBackend {

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private volatile boolean verbose;
    private volatile Failure refusal;

    final Accounts accounts;
    final Catalogue catalogue;
    final Orders orders;
    final Payments payments;
    final Places places;

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        accounts = new Accounts(this);
        catalogue = new Catalogue(this);
        orders = new Orders(this);
        payments = new Payments(this);
        places = new Places(this);
        new Google(this);
        new CardPage(this);
    }

    /** Starts a backend on a free port. */
    public static StubBackend start() throws IOException {
        return start(0);
    }

    public static StubBackend start(int port) throws IOException {
        StubBackend backend = new StubBackend(port);
        backend.server.start();
        return backend;
    }

    /** The base URL, ending with a slash: the app's server URL setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** From now on every call is refused with 426: this client has to be updated first. */
    public void requireUpdate() {
        refusal = new Failure(426, 5, "Please update the app.");
    }

    /** From now on every call is refused with 503 and this text: the server blocks its clients. */
    public void block(String text) {
        refusal = new Failure(503, 6, text);
    }

    /** While {@code failing} the products call alone is answered with 500, as a backend that fails on it. */
    public void failProducts(boolean failing) {
        catalogue.productsFailing = failing;
    }

    /** While {@code failing} the call for one order (GET auftraege/{id}) is answered with 500, as a backend that fails on it. */
    public void failOrder(boolean failing) {
        orders.orderFailing = failing;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        backend.verbose = true;
        System.out.println("Stub backend running at " + backend.url() + " (stop with Ctrl+C)");
    }

    /** Things a real backend would send by SMS or e-mail, and each call when run by itself. */
    void log(String message) {
        if (verbose) {
            System.out.println(message);
        }
    }

    // Routing

    interface Handler {
        /** Returns the JSON value to answer with; null answers 204 No Content. */
        Object handle(Call call);
    }

    /** An HTML page instead of JSON. */
    static final class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    /** Ends a call with an HTTP error and the backend's error body. */
    static final class Failure extends RuntimeException {
        final int status;
        final int code;

        Failure(int status, int code, String text) {
            super(text);
            this.status = status;
            this.code = code;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(String method, String[] path, Map<String, String> parameters) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return false;
            }
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    parameters.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    parameters.clear();
                    return false;
                }
            }
            return true;
        }
    }

    /** Routes are tried in the order they are added, so a fixed path goes before a pattern. */
    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** One request: its path and query parameters, its JSON body and the signed-in account. */
    static final class Call {
        final Map<String, String> path = new HashMap<>();
        final Map<String, String> query;
        final Object body;
        final Accounts.Account account;
        final Map<String, String> responseHeaders = new LinkedHashMap<>();

        Call(Map<String, String> query, Object body, Accounts.Account account) {
            this.query = query;
            this.body = body;
            this.account = account;
        }

        Accounts.Account user() {
            if (account == null) {
                throw new Failure(401, 1, "Please sign in.");
            }
            return account;
        }

        String path(String name) {
            return path.get(name);
        }

        String query(String name) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        int query(String name, int fallback) {
            String value = query(name);
            try {
                return value == null ? fallback : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new Failure(400, 2, "Not a number: " + name);
            }
        }

        double number(String name) {
            try {
                return Double.parseDouble(query.get(name));
            } catch (NullPointerException | NumberFormatException e) {
                throw new Failure(400, 2, "Not a number: " + name);
            }
        }

        Map<String, Object> body() {
            return map(body, "body");
        }
    }

    // Plain JSON values

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value, String name) {
        if (!(value instanceof Map)) {
            throw new Failure(400, 3, "An object is expected: " + name);
        }
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value, String name) {
        if (value == null) {
            return new ArrayList<>();
        }
        if (!(value instanceof List)) {
            throw new Failure(400, 3, "A list is expected: " + name);
        }
        return (List<Object>) value;
    }

    static String string(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null || value.toString().trim().isEmpty() ? null : value.toString().trim();
    }

    static String required(Map<String, Object> map, String key) {
        String value = string(map, key);
        if (value == null) {
            throw new Failure(400, 4, "Missing: " + key);
        }
        return value;
    }

    static double number(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (!(value instanceof Number)) {
            throw new Failure(400, 2, "Not a number: " + key);
        }
        return ((Number) value).doubleValue();
    }

    static boolean flag(Map<String, Object> map, String key, boolean fallback) {
        Object value = map.get(key);
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // HTTP

    private void exchange(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        int status = 200;
        String type = "application/json; charset=utf-8";
        String text;
        Map<String, String> headers = new LinkedHashMap<>();
        try {
            if (refusal != null) {
                throw refusal;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String bodyText = read(exchange.getRequestBody());
            Object body;
            try {
                body = bodyText.trim().isEmpty() ? null : Json.parse(bodyText);
            } catch (IllegalArgumentException e) {
                throw new Failure(400, 3, "The body is not JSON: " + e.getMessage());
            }
            Object result;
            synchronized (this) {
                Call call = new Call(query, body, accounts.bySession(exchange.getRequestHeaders().getFirst("Authorization")));
                result = route(method, path, call);
                headers.putAll(call.responseHeaders);
            }
            if (result == null) {
                status = 204;
                text = null;
            } else if (result instanceof Page) {
                type = "text/html; charset=utf-8";
                text = ((Page) result).html;
            } else {
                text = Json.write(result);
            }
        } catch (Failure failure) {
            status = failure.status;
            text = Json.write(Json.object("error_text", failure.getMessage(), "error_nr", failure.code));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            text = Json.write(Json.object("error_text", "Internal error: " + e, "error_nr", 500));
        }
        log(method + " /" + path + " -> " + status);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (text == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Object route(String method, String path, Call call) {
        String[] segments = path.split("/");
        for (Route route : routes) {
            if (route.matches(method, segments, call.path)) {
                return route.handler.handle(call);
            }
        }
        throw new Failure(404, 404, "Unknown call: " + method + " /" + path);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The account of this e-mail address is (or is no longer) a business member: has_business. */
    public synchronized void setBusiness(String email, boolean business) {
        accounts.byEmail(email).business = business;
    }

    /** The taxi of this order reports (or no longer reports) its connection with its position. */
    public synchronized void setTaxiConnected(String orderId, boolean connected) {
        orders.find(orderId).taxiConnected = connected;
    }
}
