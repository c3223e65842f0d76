package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the update host, seeded from data.json in its folder: json_update.php answers an
 * app's code name with a list holding its latest release (empty for an unknown app).
 */
public final class UpdateStub implements HttpHandler {
    private final JsonObject apps;

    UpdateStub(String folder) throws IOException {
        apps = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(folder, "data.json")),
                StandardCharsets.UTF_8), JsonObject.class).getAsJsonObject("apps");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/developer/json_update.php")) {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String app = StubServers.form(exchange).get("t");
        JsonArray answer = new JsonArray();
        if (app != null && apps.has(app)) {
            answer.add(apps.get(app));
        }
        StubServers.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
