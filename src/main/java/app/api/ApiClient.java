package app.api;

import android.content.Context;

import com.ellatro.instayar.helper.AccountStore;

import okhttp3.FormBody;
import okhttp3.Request;

import app.storage.SharedPrefs;

/**
 * Builds the backend requests that UploadTask runs. Every request is a form POST carrying the
 * stored user (UP2) and login token (UP1), and the current Instagram account where there is one.
 */
public class ApiClient {
    public static final String BASE_URL = "https://backend.example/api/";
    private final SharedPrefs prefs;
    private final AccountStore accounts;

    public ApiClient(Context context) {
        prefs = new SharedPrefs(context);
        accounts = new AccountStore(context);
    }

    private Request post(String path, String... fields) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("user_id", prefs.getString("UP2"));
        body.add("login_token", prefs.getString("UP1"));
        String account = accounts.getActiveUserId();
        if (account != null) {
            body.add("account_id", account);
        }
        for (int i = 0; i + 1 < fields.length; i += 2) {
            body.add(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        return new Request.Builder().url(BASE_URL + path).post(body.build()).build();
    }

    public Request getPurchaseInfo(String purchaseId) {
        return post("purchase_info.php", "purchase_id", purchaseId);
    }

    public Request getPrimarySettings() {
        return post("settings.php");
    }

    public Request getDashboard() {
        return post("dashboard.php", "accounts", prefs.getString("UP3"));
    }

    public Request getToken() {
        return post("token.php");
    }

    public Request orderFollowers(String accountId, String count) {
        return post("order_follower.php", "target_id", accountId, "count", count);
    }

    public Request orderLikes(String mediaId, String code, String count) {
        return post("order_like.php", "media_id", mediaId, "code", code, "count", count);
    }

    public Request requestAuth(String mobileNumber, String tokenType) {
        return post("request_auth.php", "mobile_number", mobileNumber, "token_type", tokenType);
    }

    public Request confirmAuth(String mobileNumber, String token, String pushToken, String source) {
        return post("confirm_auth.php", "mobile_number", mobileNumber, "token", token,
                "push_token", pushToken, "source", source);
    }

    public Request getOrders() {
        return post("orders.php");
    }

    public Request purchase(String productId) {
        return post("purchase.php", "product_id", productId);
    }

    public Request getFollowings() {
        return post("followings.php");
    }

    public Request requestJoker(String targetId) {
        return post("joker.php", "target_id", targetId);
    }

    public Request getTargets(int type) {
        return post("targets.php", "type", String.valueOf(type));
    }

    public Request reportAction(int type, String targetId, String username) {
        return post("earn.php", "type", String.valueOf(type), "target_id", targetId, "username", username);
    }
}
