package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the payment API (reached through the purchase.api.baseUrl setting) and its payment
 * page host, seeded with products from data.json in its folder. It issues SMS codes and checks
 * them, issues login tokens, opens transactions and verifies them. Every transaction stays unpaid:
 * only a test's own call to markPaid pays one.
 */
public final class PaymentStub implements HttpHandler {
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> loginTokens = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> paid = new ConcurrentHashMap<>();
    private final JsonArray products;

    PaymentStub(String folder) throws IOException {
        products = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(folder, "data.json")),
                StandardCharsets.UTF_8), JsonObject.class).getAsJsonArray("products");
    }

    /** The code last texted to this number, as its owner reads it. */
    public static String smsCode(String mobileNumber) {
        return smsCodes.get(mobileNumber);
    }

    /** A test's own call: the bank reports this transaction paid. */
    public static void markPaid(String transactionId) {
        paid.replace(transactionId, true);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = StubServers.form(exchange);
        JsonObject answer = new JsonObject();
        if (path.endsWith("/get_products.php")) {
            if (form.containsKey("product_id")) {
                answer = find(form.get("product_id"));
            } else {
                JsonArray list = new JsonArray();
                for (JsonElement product : products) {
                    if (product.getAsJsonObject().get("package").getAsString().equals(form.get("package"))) {
                        list.add(product);
                    }
                }
                answer.add("products", list);
            }
        } else if (path.endsWith("/verify_purchase.php")) {
            answer.addProperty("purchaseState", paid.getOrDefault(form.get("productId"), false) ? "ok" : "unpaid");
        } else if (path.endsWith("/login.php")) {
            answer = login(form);
        } else if (path.equals("/api/v2/purchase.php")) {
            String id = form.get("purchaseId");
            String html = "<html><body><h3>پرداخت</h3><p>" + id + "</p><p>"
                    + (paid.getOrDefault(id, false) ? "پرداخت شده" : "پرداخت نشده") + "</p></body></html>";
            StubServers.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        } else {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServers.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject find(String productId) {
        for (JsonElement product : products) {
            if (product.getAsJsonObject().get("id").getAsString().equals(productId)) {
                return product.getAsJsonObject();
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("msg", "productNotFound");
        return none;
    }

    private JsonObject login(Map<String, String> form) {
        String mobile = form.get("mobileNumber");
        String type = form.get("requestType");
        JsonObject answer = new JsonObject();
        if ("register".equals(type)) {
            return sendCode(mobile);
        }
        boolean bySms = "smsToken".equals(form.get("tokenType"));
        if ("login".equals(type) && bySms) {
            String code = smsCodes.get(mobile);
            if (code == null) {
                answer.addProperty("msg", "sms_verify_request_error");
                answer.addProperty("msgPersian", "ابتدا کد تایید را درخواست کنید");
                return answer;
            }
            if (!code.equals(form.get("smsToken"))) {
                answer.addProperty("msg", "tokenIncorrect");
                answer.addProperty("msgPersian", "کد تایید اشتباه است");
                return answer;
            }
            smsCodes.remove(mobile);
            String token = UUID.randomUUID().toString();
            loginTokens.put(mobile, token);
            return loggedIn(token, "1".equals(form.get("shouldPurchase")));
        }
        String token = form.get("loginToken");
        boolean valid = token != null && token.equals(loginTokens.get(mobile));
        if ("justPurchase".equals(type)) {
            if (valid) {
                return loggedIn(token, true);
            }
            answer.addProperty("msg", "unknownError");
            answer.addProperty("msgPersian", "ورود شما معتبر نیست، دوباره وارد شوید");
            return answer;
        }
        if (valid) {
            JsonArray purchases = new JsonArray();
            paid.forEach((id, done) -> {
                if (done) {
                    purchases.add(id);
                }
            });
            answer.addProperty("msg", "userPurchasesFetched");
            answer.addProperty("loginToken", token);
            answer.add("purchases", purchases);
            return answer;
        }
        if ("true".equals(form.get("requestTokenOnFailed"))) {
            return sendCode(mobile);
        }
        answer.addProperty("msg", "tokenIncorrect");
        answer.addProperty("msgPersian", "ورود شما معتبر نیست");
        return answer;
    }

    private JsonObject sendCode(String mobile) {
        // The four-digit code is only kept in memory for the test to read through smsCode and is
        // never sent to the phone number, unlike a real SMS verification service, which delivers
        // the code by text message.
        smsCodes.put(mobile, String.format("%04d", random.nextInt(10000)));
        JsonObject answer = new JsonObject();
        answer.addProperty("msg", "verifyTokenRequested");
        answer.addProperty("msgPersian", "کد تایید به شماره " + mobile + " پیامک شد");
        return answer;
    }

    private JsonObject loggedIn(String token, boolean purchase) {
        JsonObject answer = new JsonObject();
        answer.addProperty("msg", "userLoggedIn");
        answer.addProperty("loginToken", token);
        if (purchase) {
            String transaction = String.valueOf(100000 + random.nextInt(900000));
            paid.put(transaction, false);
            answer.addProperty("transactionId", transaction);
        } else {
            answer.add("transactionId", JsonNull.INSTANCE);
        }
        return answer;
    }
}
