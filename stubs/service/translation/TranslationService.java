// Stand-in for the online translation service, which cannot be reached here. It cannot translate:
// it answers the endpoint that LangJsonParser calls, in the service's format, with the text marked
// with the target code ("[te] Good morning"), and for a one-word query one dictionary entry
// ("noun" with "[te] word"). It listens on 127.0.0.1 and keeps the queries it was sent.
package translation;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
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
import java.util.List;
import java.util.Map;

public class TranslationService {
    public final List<Map<String, String>> queries = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    /** Starts the service on port, or on a free port when port is 0. */
    public TranslationService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate_a/single", this::translate);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
        }
        queries.add(query);
        String text = query.getOrDefault("q", "");
        String mark = "[" + query.get("tl") + "] ";

        JsonArray sentence = new JsonArray();
        sentence.add(mark + text);
        sentence.add(text);
        JsonArray sentences = new JsonArray();
        sentences.add(sentence);
        JsonArray answer = new JsonArray();
        answer.add(sentences);
        String word = text.trim();
        if (!word.isEmpty() && !word.matches(".*\\s.*")) {
            JsonArray terms = new JsonArray();
            terms.add(mark + word);
            JsonArray entry = new JsonArray();
            entry.add("noun");
            entry.add(terms);
            JsonArray dictionary = new JsonArray();
            dictionary.add(entry);
            answer.add(dictionary);
        } else {
            answer.add(JsonNull.INSTANCE);
        }

        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
