// Stand-in for the translation service at translate.googleapis.com, which these machines can't
// reach: a small HTTP server on 127.0.0.1 that answers /translate_a/single with the same JSON
// shape, translated by Debian's Apertium (`apertium -u eng-spa`). A pair that Apertium has no
// mode for gets an error status and no JSON.
package translateservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TranslateServer {
    private final HttpServer server;

    /** Starts the server on a free port of 127.0.0.1. */
    public TranslateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/translate_a/single", this::handle);
        server.start();
    }

    /** The address that stands for https://translate.googleapis.com. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String text = query.get("q");
        String translation;
        try {
            translation = apertium(new Locale(query.get("sl")).getISO3Language() + "-"
                    + new Locale(query.get("tl")).getISO3Language(), text);
        } catch (RuntimeException e) {
            translation = null; // a code with no three-letter form
        }
        if (translation == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            // One segment holds all the text; the real service gives one per sentence.
            JSONArray segment = new JSONArray().put(translation).put(text);
            byte[] body = new JSONArray().put(new JSONArray().put(segment)).put(JSONObject.NULL)
                    .put(query.get("sl")).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Apertium's translation of text in the given mode, or null where it has no such mode. */
    private static String apertium(String mode, String text) throws IOException {
        Process process = new ProcessBuilder("apertium", "-u", mode)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return process.waitFor() == 0 ? out.trim() : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
