package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the house-ad host, seeded from data.json in its folder. get_ads.php answers an
 * in-rows request with the first "in_rows" ad for the asking package (or "disable" when there is
 * none) and any other request with that package's full-screen ads in turn; ad_clicked.php counts
 * clicks per ad; /api/assets/ serves the ad images whatever density folder the path names.
 */
public final class AdStub implements HttpHandler {
    private final Path folder;
    private final JsonArray ads;
    private int next;
    final Map<Integer, Integer> clicks = new ConcurrentHashMap<>();

    AdStub(String folder) throws IOException {
        this.folder = Paths.get(folder);
        this.ads = new Gson().fromJson(new String(Files.readAllBytes(this.folder.resolve("data.json")),
                StandardCharsets.UTF_8), JsonObject.class).getAsJsonArray("ads");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        if (path.equals("/api/get_ads.php")) {
            Map<String, String> form = StubServers.form(exchange);
            json(exchange, chooseAd(form.containsKey("in_rows"), form.get("package")));
        } else if (path.equals("/api/ad_clicked.php")) {
            int id = Integer.parseInt(StubServers.form(exchange).get("shown_ad_id"));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "ok");
            answer.addProperty("clicks", clicks.merge(id, 1, Integer::sum));
            json(exchange, answer);
        } else if (path.startsWith("/api/assets/")) {
            Path file = folder.resolve("assets").resolve(Paths.get(path).getFileName());
            if (Files.exists(file)) {
                StubServers.send(exchange, 200, "image/png", Files.readAllBytes(file));
            } else {
                StubServers.send(exchange, 404, "text/plain", new byte[0]);
            }
        } else {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private synchronized JsonObject chooseAd(boolean inRows, String packageName) {
        for (int i = 0; i < ads.size(); i++) {
            JsonObject ad = ads.get(inRows ? i : (next + i) % ads.size()).getAsJsonObject();
            if ("in_rows".equals(ad.get("ad_type").getAsString()) == inRows
                    && ad.get("package").getAsString().equals(packageName)) {
                if (!inRows) {
                    next = (next + i + 1) % ads.size();
                }
                return ad;
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("ad_type", "disable");
        return none;
    }

    private void json(HttpExchange exchange, JsonElement body) throws IOException {
        StubServers.send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
