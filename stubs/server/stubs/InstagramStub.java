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
 * they name (/media/NAME), a login (/accounts/login/ajax/, two-factor for accounts marked so)
 * whose session cookie opens private accounts' posts, profiles (/NAME/?__a=1), follower lists and
 * follow/like actions that change the in-memory relations.
 */
public final class InstagramStub implements HttpHandler {
    private final Path folder;
    final JsonObject data;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> following = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
    private static final Map<String, String> twoFactorCodes = new ConcurrentHashMap<>();

    /**
     * All accounts, posts, follows, likes and sessions are read from data.json or held in memory.
     * Any follow, like or login is lost when the stub is rebuilt, unlike the real service, which
     * stores them.
     */
    InstagramStub(String folder) throws IOException {
        this.folder = Paths.get(folder);
        this.data = new Gson().fromJson(new String(Files.readAllBytes(this.folder.resolve("data.json")),
                StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement user : data.getAsJsonArray("users")) {
            Set<String> follows = ConcurrentHashMap.newKeySet();
            if (user.getAsJsonObject().has("following")) {
                for (JsonElement name : user.getAsJsonObject().getAsJsonArray("following")) {
                    follows.add(name.getAsString());
                }
            }
            following.put(user.getAsJsonObject().get("username").getAsString(), follows);
        }
        for (JsonElement post : data.getAsJsonArray("posts")) {
            likes.put(post.getAsJsonObject().get("code").getAsString(), ConcurrentHashMap.newKeySet());
        }
    }

    /** Whether this account follows the user with that id, or has liked the post with that code. */
    boolean holds(String username, String target, boolean like) {
        if (like) {
            return likes.containsKey(target) && likes.get(target).contains(username);
        }
        JsonObject other = findUserById(target);
        return other != null && following.containsKey(username) && following.get(username).contains(other.get("username").getAsString());
    }

    /** The two-factor code last texted to this account's owner. */
    public static String twoFactorCode(String username) {
        return twoFactorCodes.get(username);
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
        } else if (path.equals("/accounts/login/ajax/two_factor/") && "POST".equals(exchange.getRequestMethod())) {
            twoFactor(exchange);
        } else if (path.matches("/api/v1/friendships/\\d+/(followers|following)/")) {
            relations(exchange, path.split("/")[4], path.endsWith("/followers/"));
        } else if (path.matches("/web/(friendships|likes)/[^/]+/(follow|unfollow|like|unlike)/")) {
            act(exchange, path.split("/")[3], path.split("/")[4]);
        } else if (path.matches("/[^/]+/") && exchange.getRequestURI().getQuery() != null) {
            profile(exchange, path.split("/")[1]);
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
        answer.addProperty("user", user != null);
        if (!ok) {
            answer.addProperty("authenticated", false);
            answer.addProperty("status", "fail");
            answer.addProperty("error_type", user == null ? "invalid_user" : "bad_password");
            answer.addProperty("message", "The password you entered is incorrect.");
            StubServers.send(exchange, 400, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if (user.has("two_factor") && user.get("two_factor").getAsBoolean()) {
            String identifier = UUID.randomUUID().toString();
            // The two-factor code is only generated here and kept in the static map, where tests
            // read it through twoFactorCode(). Instagram instead sends the code to the account
            // owner's phone. The same map also holds each login identifier mapped to its username.
            twoFactorCodes.put(user.get("username").getAsString(), String.format("%06d", new java.util.Random().nextInt(1000000)));
            twoFactorCodes.put(identifier, user.get("username").getAsString());
            JsonObject info = new JsonObject();
            info.addProperty("two_factor_identifier", identifier);
            info.addProperty("username", user.get("username").getAsString());
            answer.addProperty("two_factor_required", true);
            answer.add("two_factor_info", info);
            answer.addProperty("status", "fail");
            StubServers.send(exchange, 400, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            startSession(exchange, user, answer);
        }
    }

    private void startSession(HttpExchange exchange, JsonObject user, JsonObject answer) throws IOException {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user.get("username").getAsString());
        exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
        answer.addProperty("authenticated", true);
        answer.addProperty("status", "ok");
        answer.addProperty("userId", user.get("id").getAsString());
        StubServers.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void twoFactor(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServers.form(exchange);
        String username = twoFactorCodes.get(String.valueOf(form.get("identifier")));
        JsonObject answer = new JsonObject();
        if (username == null || !String.valueOf(form.get("verificationCode")).equals(twoFactorCodes.get(username))) {
            answer.addProperty("authenticated", false);
            answer.addProperty("status", "fail");
            answer.addProperty("message", "Please check the security code and try again.");
            answer.addProperty("error_type", "sms_code_validation_code_invalid");
            StubServers.send(exchange, 400, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        twoFactorCodes.remove(username);
        startSession(exchange, findUser(username), answer);
    }

    private String sessionUser(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("sessionid=") && sessions.containsKey(cookie.substring(10))) {
                    return sessions.get(cookie.substring(10));
                }
            }
        }
        return null;
    }

    private JsonObject findUserById(String id) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(id)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject brief(JsonObject user) {
        JsonObject brief = new JsonObject();
        brief.addProperty("pk", user.get("id").getAsString());
        brief.addProperty("username", user.get("username").getAsString());
        brief.addProperty("full_name", user.get("full_name").getAsString());
        brief.addProperty("profile_pic_url", "https://www.instagram.com/media/" + user.get("avatar").getAsString());
        return brief;
    }

    private void json(HttpExchange exchange, int code, JsonElement body) throws IOException {
        StubServers.send(exchange, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void relations(HttpExchange exchange, String id, boolean followers) throws IOException {
        JsonObject user = findUserById(id);
        if (sessionUser(exchange) == null || user == null) {
            JsonObject refused = new JsonObject();
            refused.addProperty("message", "login_required");
            refused.addProperty("status", "fail");
            json(exchange, 403, refused);
            return;
        }
        String name = user.get("username").getAsString();
        JsonArray users = new JsonArray();
        for (JsonElement other : data.getAsJsonArray("users")) {
            String otherName = other.getAsJsonObject().get("username").getAsString();
            boolean listed = followers ? following.get(otherName).contains(name) : following.get(name).contains(otherName);
            if (listed) {
                users.add(brief(other.getAsJsonObject()));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        answer.addProperty("status", "ok");
        json(exchange, 200, answer);
    }

    private void act(HttpExchange exchange, String target, String action) throws IOException {
        String me = sessionUser(exchange);
        JsonObject answer = new JsonObject();
        boolean likeAction = action.endsWith("like");
        JsonObject other = likeAction ? null : findUserById(target);
        if (me == null || (likeAction ? !likes.containsKey(target) : other == null)) {
            answer.addProperty("status", "fail");
            answer.addProperty("message", me == null ? "login_required" : "Invalid target user id");
            json(exchange, me == null ? 403 : 400, answer);
            return;
        }
        Set<String> set = likeAction ? likes.get(target) : following.get(me);
        String item = likeAction ? me : other.get("username").getAsString();
        if (action.startsWith("un")) {
            set.remove(item);
        } else {
            set.add(item);
        }
        answer.addProperty("status", "ok");
        json(exchange, 200, answer);
    }

    private void profile(HttpExchange exchange, String name) throws IOException {
        JsonObject user = findUser(name);
        if (user == null) {
            page(exchange, 404, "<html><head><title>Page Not Found • Instagram</title></head>"
                    + "<body>Sorry, this page isn't available.</body></html>");
            return;
        }
        JsonObject info = brief(user);
        JsonObject out = new JsonObject();
        out.addProperty("id", user.get("id").getAsString());
        out.addProperty("username", name);
        out.addProperty("full_name", user.get("full_name").getAsString());
        out.add("profile_pic_url", info.get("profile_pic_url"));
        out.add("profile_pic_url_hd", info.get("profile_pic_url"));
        out.addProperty("is_private", user.has("private") && user.get("private").getAsBoolean());
        int followers = 0;
        for (Set<String> follows : following.values()) {
            followers += follows.contains(name) ? 1 : 0;
        }
        JsonObject count = new JsonObject();
        count.addProperty("count", followers);
        out.add("edge_followed_by", count);
        JsonObject followCount = new JsonObject();
        followCount.addProperty("count", following.get(name).size());
        out.add("edge_follow", followCount);
        JsonArray edges = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("posts")) {
            JsonObject post = element.getAsJsonObject();
            if (post.get("owner").getAsString().equals(name)) {
                JsonObject node = new JsonObject();
                String image = mediaUrl(post.getAsJsonArray("media").get(0).getAsJsonObject(), "image");
                node.addProperty("id", post.get("code").getAsString());
                node.addProperty("shortcode", post.get("code").getAsString());
                node.addProperty("display_url", image);
                node.addProperty("thumbnail_src", image);
                JsonObject liked = new JsonObject();
                liked.addProperty("count", likes.get(post.get("code").getAsString()).size());
                node.add("edge_liked_by", liked);
                JsonObject edge = new JsonObject();
                edge.add("node", node);
                edges.add(edge);
            }
        }
        JsonObject media = new JsonObject();
        media.add("edges", edges);
        out.add("edge_owner_to_timeline_media", media);
        JsonObject graphql = new JsonObject();
        graphql.add("user", out);
        JsonObject root = new JsonObject();
        root.add("graphql", graphql);
        json(exchange, 200, root);
    }

    private boolean isLoggedIn(HttpExchange exchange) {
        return sessionUser(exchange) != null;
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
