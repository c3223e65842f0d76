package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the feedback host: /user/api.php keeps each non-empty text with its package name
 * and answers {"status":"ok"}; an empty text gets {"status":"empty"}.
 */
public final class FeedbackStub implements HttpHandler {
    static final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/user/api.php")) {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = StubServers.form(exchange);
        String text = form.getOrDefault("userTxt", "");
        JsonObject answer = new JsonObject();
        if (text.trim().isEmpty()) {
            answer.addProperty("status", "empty");
        } else {
            received.add(form.get("packageName") + ": " + text);
            answer.addProperty("status", "ok");
        }
        StubServers.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
