package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (backend.example/api/), seeded from data.json in its folder:
 * users by phone with their coin and gem wallets, login by a texted code, the dashboard, orders
 * that cost the real amount, earning targets (the Instagram stand-in's other accounts and posts)
 * that pay the real amount, products and purchases that stay unpaid until a test's own call pays
 * them. Every answer is {"status": ..., "data": ...} except settings.php.
 */
public final class BackendStub implements HttpHandler {
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> authCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> authTypes = new ConcurrentHashMap<>();
    /** Each purchase: its user, its product and whether it is paid. */
    private static final Map<String, JsonObject> purchases = new ConcurrentHashMap<>();
    private final JsonObject data;
    private final InstagramStub instagram;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();

    BackendStub(String folder, InstagramStub instagram) throws IOException {
        data = read(folder);
        this.instagram = instagram;
        purchases.clear();
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject copy = user.getAsJsonObject().deepCopy();
            addLists(copy);
            users.put(copy.get("mobile_number").getAsString(), copy);
        }
    }

    /** A user's empty orders, app follows, Instagram accounts and paid actions. */
    private static void addLists(JsonObject user) {
        for (String list : new String[]{"orders", "followed", "accounts", "earned"}) {
            user.add(list, new JsonArray());
        }
    }

    private static JsonObject read(String folder) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(folder, "data.json")),
                StandardCharsets.UTF_8), JsonObject.class);
    }

    /** The code last texted or called to this number, as its owner reads or hears it. */
    public static String authCode(String mobileNumber) {
        return authCodes.get(mobileNumber);
    }

    /** How the last code reached this number: "sms" or "call". */
    public static String authType(String mobileNumber) {
        return authTypes.get(mobileNumber);
    }

    /** A test's own call: the bank reports this purchase paid. */
    public static void markPaid(String purchaseId) {
        if (purchases.containsKey(purchaseId)) {
            purchases.get(purchaseId).addProperty("paid", true);
        }
    }

    private static JsonObject answer(boolean status, JsonElement body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.add("data", body);
        return answer;
    }

    private static JsonObject error(String error, String title) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_title", title);
        return answer(false, body);
    }

    private JsonObject user(Map<String, String> form) {
        for (JsonObject user : users.values()) {
            if (user.get("user_id").getAsString().equals(form.get("user_id")) && user.has("login_token")
                    && user.get("login_token").getAsString().equals(form.get("login_token"))) {
                return user;
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api/", "");
        Map<String, String> form = StubServers.form(exchange);
        JsonElement answer;
        synchronized (this) {
            answer = route(path, form);
        }
        if (answer == null) {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StubServers.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement route(String path, Map<String, String> form) {
        switch (path) {
            case "settings.php":
                return data.get("settings");
            case "request_auth.php":
                return requestAuth(form.get("mobile_number"), "call".equals(form.get("token_type")) ? "call" : "sms");
            case "confirm_auth.php":
                return confirmAuth(form.get("mobile_number"), form.get("token"));
            case "pay.php":
                return new JsonPrimitive("unpaid " + form.get("purchase_id"));
            case "purchase_info.php":
                JsonObject purchase = purchases.get(String.valueOf(form.get("purchase_id")));
                if (purchase == null) {
                    return error("not_found", "خرید پیدا نشد");
                }
                JsonObject state = new JsonObject();
                state.addProperty("payment_state", purchase.get("paid").getAsBoolean() ? "ok" : "unpaid");
                return answer(true, state);
            default:
                break;
        }
        JsonObject user = user(form);
        if (user == null) {
            return error("authentication_failed", "دوباره وارد شوید");
        }
        JsonObject costs = data.getAsJsonObject("earn_cost");
        switch (path) {
            case "dashboard.php":
                recordAccounts(user, form.get("accounts"));
                return dashboard(user);
            case "token.php":
                JsonObject token = new JsonObject();
                token.addProperty("token", UUID.randomUUID().toString());
                return answer(true, token);
            case "order_follower.php":
                return order(user, "follow", "gem", costs.get("follow_cost").getAsInt(), form.get("count"), form.get("target_id"));
            case "order_like.php":
                return order(user, "like", "coin", costs.get("like_cost").getAsInt(), form.get("count"), form.get("media_id"));
            case "orders.php":
                return answer(true, user.getAsJsonArray("orders"));
            case "purchase.php":
                JsonObject product = product(form.get("product_id"));
                if (product == null) {
                    return error("invalid_product", "محصول پیدا نشد");
                }
                String id = String.valueOf(100000 + random.nextInt(900000));
                JsonObject purchase = new JsonObject();
                purchase.add("user_id", user.get("user_id"));
                purchase.add("product", product);
                purchase.addProperty("paid", false);
                purchases.put(id, purchase);
                JsonObject link = new JsonObject();
                link.addProperty("purchase_url", "https://backend.example/api/pay.php?purchase_id=" + id);
                return answer(true, link);
            case "followings.php":
                return answer(true, user.getAsJsonArray("followed"));
            case "joker.php":
                int penalty = Math.min(user.get("gem").getAsInt(), costs.get("follow_earn").getAsInt());
                user.addProperty("gem", user.get("gem").getAsInt() - penalty);
                JsonObject count = new JsonObject();
                count.addProperty("count", penalty);
                return answer(true, count);
            case "targets.php":
                return answer(true, targets(user, "3".equals(form.get("type"))));
            case "earn.php":
                return earn(user, "3".equals(form.get("type")), form.get("target_id"), form.get("username"));
            default:
                return null;
        }
    }

    private JsonObject requestAuth(String mobile, String type) {
        JsonObject user = users.get(mobile);
        if (user != null && user.has("suspended") && user.get("suspended").getAsBoolean()) {
            return error("suspended", "حساب شما مسدود شده است");
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("mobile_number", mobile);
            user.addProperty("user_id", String.valueOf(600 + users.size()));
            for (String wallet : new String[]{"coin", "gem", "red_gem", "green_gem"}) {
                user.addProperty(wallet, 0);
            }
            addLists(user);
            users.put(mobile, user);
        }
        authCodes.put(mobile, String.format("%05d", random.nextInt(100000)));
        authTypes.put(mobile, type);
        JsonObject sent = new JsonObject();
        sent.addProperty("msg", "call".equals(type) ? "کد تایید با تماس به شماره " + mobile + " گفته می‌شود"
                : "کد تایید به شماره " + mobile + " ارسال شد");
        return answer(true, sent);
    }

    private JsonObject confirmAuth(String mobile, String code) {
        JsonObject user = users.get(mobile);
        if (user == null || code == null || !code.equals(authCodes.get(mobile))) {
            return error("invalid_token", "کد تایید اشتباه است");
        }
        authCodes.remove(mobile);
        user.addProperty("login_token", UUID.randomUUID().toString());
        JsonObject body = new JsonObject();
        for (String key : new String[]{"user_id", "login_token", "coin", "gem", "red_gem", "green_gem"}) {
            body.add(key, user.get(key));
        }
        body.addProperty("instagram_accounts", user.getAsJsonArray("accounts").toString());
        return answer(true, body);
    }

    /**
     * The app sends its saved accounts (IP1 ids) with the dashboard request; they become the
     * user's Instagram accounts, in order.
     */
    private void recordAccounts(JsonObject user, String saved) {
        if (saved == null || saved.isEmpty()) {
            return;
        }
        JsonArray accounts = new JsonArray();
        JsonArray list = new Gson().fromJson(saved, JsonArray.class);
        for (int i = 0; i < list.size(); i++) {
            JsonObject account = new JsonObject();
            account.add("ipk", list.get(i).getAsJsonObject().get("IP1"));
            account.add("username", list.get(i).getAsJsonObject().get("IP2"));
            account.addProperty("position", i);
            accounts.add(account);
        }
        user.add("accounts", accounts);
    }

    private JsonObject dashboard(JsonObject user) {
        JsonObject body = new JsonObject();
        for (String key : new String[]{"coin", "gem", "login_token", "mobile_number", "green_gem", "red_gem"}) {
            body.add(key, user.get(key));
        }
        body.addProperty("instagram_accounts", user.getAsJsonArray("accounts").toString());
        body.add("earn_cost", data.get("earn_cost"));
        body.add("setting", data.get("setting"));
        body.add("products", data.get("products"));
        // Messages seeded for the user come with every dashboard; the gift only once, and the
        // wallet takes it as it is sent (the app adds it to the balance shown when it is closed).
        for (String message : new String[]{"gift", "update", "message"}) {
            body.add(message, user.has(message) ? user.get(message) : JsonNull.INSTANCE);
        }
        JsonElement gift = user.remove("gift");
        if (gift != null) {
            for (String wallet : new String[]{"coin", "gem"}) {
                user.addProperty(wallet, user.get(wallet).getAsInt() + gift.getAsJsonObject().get(wallet).getAsInt());
            }
        }
        int paid = 0;
        for (JsonObject purchase : purchases.values()) {
            if (purchase.get("user_id").equals(user.get("user_id")) && purchase.get("paid").getAsBoolean()) {
                paid++;
            }
        }
        body.addProperty("purchase_count", paid);
        return answer(true, body);
    }

    private JsonObject product(String id) {
        for (String type : new String[]{"coin", "gem"}) {
            for (JsonElement product : data.getAsJsonObject("products").getAsJsonArray(type)) {
                if (product.getAsJsonObject().get("bazaar_id").getAsString().equals(id)) {
                    return product.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject order(JsonObject user, String type, String wallet, int cost, String count, String target) {
        int amount;
        try {
            amount = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return error("invalid_count", "تعداد نادرست است");
        }
        if (amount <= 0 || user.get(wallet).getAsInt() < amount * cost) {
            return error("wallet_empty", "موجودی کافی نیست");
        }
        user.addProperty(wallet, user.get(wallet).getAsInt() - amount * cost);
        JsonObject order = new JsonObject();
        order.addProperty("type", type);
        order.addProperty("target", target);
        order.addProperty("image", "");
        order.addProperty("request_date", new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        order.addProperty("remaining", String.valueOf(amount));
        user.getAsJsonArray("orders").add(order);
        JsonObject body = new JsonObject();
        body.addProperty("type", wallet);
        body.addProperty("wallet", user.get(wallet).getAsInt());
        body.addProperty("count", amount);
        return answer(true, body);
    }

    /**
     * The Instagram stand-in's accounts or posts, less the user's own accounts and posts and what
     * one of them already follows or has liked.
     */
    private JsonArray targets(JsonObject user, boolean posts) {
        JsonArray list = new JsonArray();
        for (JsonElement element : instagram.data.getAsJsonArray(posts ? "posts" : "users")) {
            JsonObject item = element.getAsJsonObject();
            String id = item.get(posts ? "code" : "id").getAsString();
            if (taken(user, id, posts ? item.get("owner").getAsString() : item.get("username").getAsString(), posts)) {
                continue;
            }
            JsonObject target = new JsonObject();
            if (posts) {
                target.addProperty("media_id", id);
                target.addProperty("image", "https://www.instagram.com/media/" + item.getAsJsonArray("media").get(0).getAsJsonObject().get("image").getAsString());
            } else {
                target.addProperty("id", id);
                target.addProperty("username", item.get("username").getAsString());
                target.addProperty("image", "https://www.instagram.com/media/" + item.get("avatar").getAsString());
            }
            list.add(target);
        }
        return list;
    }

    private boolean taken(JsonObject user, String id, String owner, boolean post) {
        for (JsonElement account : user.getAsJsonArray("accounts")) {
            String name = account.getAsJsonObject().get("username").getAsString();
            if (name.equals(owner) || instagram.holds(name, id, post)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pays for a follow or like that the Instagram stand-in holds and that was not paid before;
     * anything else is refused.
     */
    private JsonObject earn(JsonObject user, boolean like, String target, String username) {
        JsonPrimitive action = new JsonPrimitive((like ? "like " : "follow ") + username + " " + target);
        if (username == null || !instagram.holds(username, target, like) || user.getAsJsonArray("earned").contains(action)) {
            return like ? error("not_liked", "پست لایک نشد") : error("not_followed", "کاربر فالو نشد");
        }
        user.getAsJsonArray("earned").add(action);
        JsonObject costs = data.getAsJsonObject("earn_cost");
        String wallet = like ? "coin" : "gem";
        int earned = costs.get(like ? "like_earn" : "follow_earn").getAsInt();
        user.addProperty(wallet, user.get(wallet).getAsInt() + earned);
        if (!like) {
            user.getAsJsonArray("followed").add(target);
        }
        JsonObject body = new JsonObject();
        body.addProperty("type", wallet);
        body.addProperty("wallet", user.get(wallet).getAsInt());
        body.addProperty("earned", earned);
        return answer(true, body);
    }
}
