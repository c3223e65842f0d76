package app.device;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One Instagram account's session on www.instagram.com: login (with two-factor), profiles, the
 * follower lists, follow and like. The session cookies live in the client and are handed to
 * FileCookieStore by its callers.
 */
public class InstagramClient {
    private static final String BASE = "https://www.instagram.com/";
    private static final OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
    private final Map<String, String> cookies = new HashMap<>();
    private String username;
    private String userId;

    public InstagramClient() {
    }

    public InstagramClient(String username, Map<String, String> cookies) {
        this.username = username;
        this.cookies.putAll(cookies);
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    private String cookieHeader() {
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            header.append(header.length() == 0 ? "" : "; ").append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }

    /**
     * Sends the request with the session's cookies and keeps the ones it sets. A failed answer
     * (4xx or 5xx) throws an IOException whose message is the answer's body.
     */
    private String send(Request.Builder request) throws IOException {
        try (Response response = http.newCall(request.header("Cookie", cookieHeader()).build()).execute()) {
            for (String setCookie : response.headers("Set-Cookie")) {
                String pair = setCookie.split(";", 2)[0];
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException(body);
            }
            return body;
        }
    }

    private String post(String path, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return send(new Request.Builder().url(BASE + path).post(form.build()));
    }

    public Map<String, Object> parseResponse(String json) {
        return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    private Map<String, Object> loggedIn(String name, String body) {
        Map<String, Object> result = parseResponse(body);
        if (Boolean.TRUE.equals(result.get("authenticated"))) {
            username = name;
            userId = String.valueOf(result.get("userId"));
        }
        return result;
    }

    /**
     * Logs in with a password. A wrong password or a two-factor request comes back as an
     * IOException carrying Instagram's answer (see ApiResponseHelper and TwoFactorLoginHelper).
     */
    public Map<String, Object> login(String username, String password) throws IOException {
        return loggedIn(username, post("accounts/login/ajax/", "username", username, "password", password));
    }

    /**
     * Finishes a two-factor login with the code that was texted, from the pending session's
     * cookies.
     */
    public Map<String, Object> login(String code, Map<String, String> pendingSession) throws IOException {
        cookies.putAll(pendingSession);
        String name = pendingSession.get("two_factor_username");
        return loggedIn(name, post("accounts/login/ajax/two_factor/", "verificationCode", code,
                "identifier", String.valueOf(pendingSession.get("two_factor_identifier")), "username", name));
    }

    /**
     * The profile of a user ("graphql.user"): id, names, avatars, privacy, counts and posts.
     */
    public JSONObject getUser(String name) throws IOException, JSONException {
        JSONObject user = new JSONObject(send(new Request.Builder().url(BASE + name + "/?__a=1")))
                .getJSONObject("graphql").getJSONObject("user");
        if (name.equals(username)) {
            userId = user.getString("id");
        }
        return user;
    }

    private JSONArray users(String path) throws IOException, JSONException {
        return new JSONObject(send(new Request.Builder().url(BASE + path))).getJSONArray("users");
    }

    public JSONArray getFollowers(String id) throws IOException, JSONException {
        return users("api/v1/friendships/" + id + "/followers/");
    }

    public JSONArray getFollowings(String id) throws IOException, JSONException {
        return users("api/v1/friendships/" + id + "/following/");
    }

    private boolean ok(String path) {
        try {
            return "ok".equals(new JSONObject(post(path)).optString("status"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean follow(String id) {
        return ok("web/friendships/" + id + "/follow/");
    }

    public boolean unfollow(String id) {
        return ok("web/friendships/" + id + "/unfollow/");
    }

    public boolean like(String mediaId) {
        return ok("web/likes/" + mediaId + "/like/");
    }

    public boolean unlike(String mediaId) {
        return ok("web/likes/" + mediaId + "/unlike/");
    }

    /**
     * The user ids of a list as strings.
     */
    public static List<String> ids(JSONArray users) throws JSONException {
        List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            ids.add(users.getJSONObject(i).getString("pk"));
        }
        return ids;
    }
}
