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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for www.instagram.com, seeded from data.json in its folder: post pages (/p/CODE/) in
 * the form the downloader parses (og meta tags and the window._sharedData script), the media files
 * they name (/media/NAME), and a login (/accounts/login/ajax/) whose session cookie opens private
 * accounts' posts.
 */
public final class InstagramStub implements HttpHandler {
    private final Path folder;
    private final JsonObject data;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    InstagramStub(String folder) throws IOException {
        this.folder = Paths.get(folder);
        this.data = new Gson().fromJson(new String(Files.readAllBytes(this.folder.resolve("data.json")),
                StandardCharsets.UTF_8), JsonObject.class);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            Path file = folder.resolve("media").resolve(Paths.get(path.substring(7)).getFileName());
            if (Files.exists(file)) {
                String type = file.toString().endsWith(".mp4") ? "video/mp4" : "image/png";
                StubServers.send(exchange, 200, type, Files.readAllBytes(file));
            } else {
                StubServers.send(exchange, 404, "text/plain", new byte[0]);
            }
        } else if (path.equals("/accounts/login/ajax/") && "POST".equals(exchange.getRequestMethod())) {
            login(exchange);
        } else if (path.matches("/p/[^/]+/?")) {
            JsonObject post = findPost(path.split("/")[2]);
            if (post == null) {
                page(exchange, 404, "<html><head><title>Page Not Found • Instagram</title></head>"
                        + "<body>Sorry, this page isn't available.</body></html>");
            } else {
                page(exchange, 200, postPage(post, isLoggedIn(exchange)));
            }
        } else {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServers.form(exchange);
        JsonObject answer = new JsonObject();
        JsonObject user = findUser(form.get("username"));
        boolean ok = user != null && user.get("password").getAsString().equals(form.get("password"));
        answer.addProperty("authenticated", ok);
        answer.addProperty("user", user != null);
        answer.addProperty("status", "ok");
        if (ok) {
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions.add(session);
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
            answer.addProperty("userId", user.get("id").getAsString());
        }
        StubServers.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private boolean isLoggedIn(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("sessionid=") && sessions.contains(cookie.substring(10))) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject findUser(String username) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals(username)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findPost(String code) {
        for (JsonElement post : data.getAsJsonArray("posts")) {
            if (post.getAsJsonObject().get("code").getAsString().equals(code)) {
                return post.getAsJsonObject();
            }
        }
        return null;
    }

    private String mediaUrl(JsonObject item, String kind) {
        return "https://www.instagram.com/media/" + item.get(kind).getAsString();
    }

    private String postPage(JsonObject post, boolean loggedIn) {
        JsonObject owner = findUser(post.get("owner").getAsString());
        boolean isPrivate = owner.has("private") && owner.get("private").getAsBoolean();
        JsonArray media = post.getAsJsonArray("media");
        boolean shown = !isPrivate || loggedIn;

        JsonObject ownerJson = new JsonObject();
        ownerJson.addProperty("id", owner.get("id").getAsString());
        ownerJson.addProperty("username", owner.get("username").getAsString());
        ownerJson.addProperty("full_name", owner.get("full_name").getAsString());
        ownerJson.addProperty("is_private", isPrivate);
        JsonObject shortcode = new JsonObject();
        shortcode.addProperty("shortcode", post.get("code").getAsString());
        shortcode.add("owner", ownerJson);
        StringBuilder meta = new StringBuilder();
        if (shown) {
            JsonObject first = media.get(0).getAsJsonObject();
            meta.append("<meta property=\"og:image\" content=\"").append(mediaUrl(first, "image")).append("\" />\n");
            shortcode.addProperty("display_url", mediaUrl(first, "image"));
            if (first.has("video")) {
                meta.append("<meta property=\"og:video\" content=\"").append(mediaUrl(first, "video")).append("\" />\n");
                shortcode.addProperty("video_url", mediaUrl(first, "video"));
            }
            JsonObject caption = new JsonObject();
            caption.addProperty("text", post.get("caption").getAsString());
            JsonObject captionNode = new JsonObject();
            captionNode.add("node", caption);
            JsonArray captionEdges = new JsonArray();
            captionEdges.add(captionNode);
            JsonObject captionList = new JsonObject();
            captionList.add("edges", captionEdges);
            shortcode.add("edge_media_to_caption", captionList);
            if (media.size() > 1) {
                JsonArray edges = new JsonArray();
                for (JsonElement element : media) {
                    JsonObject item = element.getAsJsonObject();
                    JsonObject node = new JsonObject();
                    node.addProperty("display_url", mediaUrl(item, "image"));
                    if (item.has("video")) {
                        node.addProperty("video_url", mediaUrl(item, "video"));
                    }
                    JsonObject edge = new JsonObject();
                    edge.add("node", node);
                    edges.add(edge);
                }
                JsonObject sidecar = new JsonObject();
                sidecar.add("edges", edges);
                shortcode.add("edge_sidecar_to_children", sidecar);
            }
        }
        JsonObject graphql = new JsonObject();
        graphql.add("shortcode_media", shortcode);
        JsonObject postPage = new JsonObject();
        postPage.add("graphql", graphql);
        JsonArray postPages = new JsonArray();
        postPages.add(postPage);
        JsonObject entryData = new JsonObject();
        entryData.add("PostPage", postPages);
        JsonObject config = new JsonObject();
        config.addProperty("csrf_token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject shared = new JsonObject();
        shared.add("config", config);
        shared.add("entry_data", entryData);

        String title = shown ? post.get("caption").getAsString() : "@" + owner.get("username").getAsString();
        return "<html><head><title>" + title + " • Instagram</title>\n" + meta + "</head><body>\n"
                + "<script type=\"text/javascript\">window._sharedData = " + shared + ";</script>\n"
                + (shown ? "" : "<h2>This Account is Private</h2>\n") + "</body></html>";
    }

    private void page(HttpExchange exchange, int code, String html) throws IOException {
        StubServers.send(exchange, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
