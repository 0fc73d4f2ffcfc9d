/*
 * Stand-in for the maker's backend that WebManager posts to, which can't be had here. It stands
 * for a licence check and so always refuses: isProAccountByAppId answers {"RESULT":"0"}.
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=backend.ProAccountBackend [-Dbackend.port=18089]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses each request body, on any path, as a URL-encoded form and replies with status 200 and a
 * JSON object: RESULT "0" when method is isProAccountByAppId and data parses to a JSON object
 * holding appId, otherwise an ERROR message; main listens on the backend.port property, default
 * 18089.
 */
public class ProAccountBackend {
    /** Serves on this machine's loopback at the given port until stopped. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = answer(readForm(body)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> readForm(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static String answer(Map<String, String> fields) {
        JsonObject answer = new JsonObject();
        if (!"isProAccountByAppId".equals(fields.get("method"))) {
            answer.addProperty("ERROR", "unknown method");
            return answer.toString();
        }
        JsonObject data;
        try {
            data = new Gson().fromJson(fields.get("data"), JsonObject.class);
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null || !data.has("appId")) {
            answer.addProperty("ERROR", "bad data");
        } else {
            answer.addProperty("RESULT", "0");
        }
        return answer.toString();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("backend.port", "18089"));
        start(port);
        System.out.println("backend stand-in on http://localhost:" + port + "/");
    }
}
