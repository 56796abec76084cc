// Stand-in for the donation backend that ApiManager calls (a remote server that can't be had).
// It serves the app's three calls on 127.0.0.1 only, for tests and runs that start it:
//   GET  /boss/key?key=...                      -> the key stored under that name
//   GET  /donation/status?deviceId=&appName=    -> effectiveTime 0: never donated, always
//   POST /donation/submit (form fields)         -> stores the form, answers ok
// Uses the JDK's com.sun.net.httpserver, so it runs on the JVM (not on a device).
package donate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DonationBackend {

    private final HttpServer server;
    private final Map<String, String> keys = new HashMap<>();
    private final List<Map<String, String>> submissions = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public DonationBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/boss/key", this::key);
        server.createContext("/donation/status", this::status);
        server.createContext("/donation/submit", this::submit);
    }

    /** Sets the value served for a key name (e.g. the QQ group key). */
    public DonationBackend putKey(String name, String value) {
        keys.put(name, value);
        return this;
    }

    public DonationBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The submitted forms, in arrival order. */
    public List<Map<String, String>> getSubmissions() {
        return new ArrayList<>(submissions);
    }

    private void key(HttpExchange exchange) throws IOException {
        String value = keys.get(parse(exchange.getRequestURI().getRawQuery()).get("key"));
        answer(exchange, value == null ? "{\"code\":0,\"msg\":\"no such key\",\"data\":null}"
                : "{\"code\":1,\"msg\":\"ok\",\"data\":\"" + value + "\"}");
    }

    private void status(HttpExchange exchange) throws IOException {
        answer(exchange, "{\"code\":1,\"msg\":\"ok\",\"data\":{\"effectiveTime\":0}}");
    }

    private void submit(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        submissions.add(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        answer(exchange, "{\"code\":1,\"msg\":\"ok\",\"data\":\"ok\"}");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
