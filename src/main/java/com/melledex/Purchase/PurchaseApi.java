/*
 * Sends form-encoded POST requests to a payment backend and returns each raw response body as a
 * string. All instances share one statically configured OkHttpClient. Each instance fixes the
 * caller identifier, app package name, product id and source string that go into its requests.
 * Every call blocks on execute(), so it must run off Android's main thread, and network failures
 * or timeouts surface as IOException.
 */
package com.melledex.Purchase;

import android.content.Context;

import app.util.AppUtils;
import app.util.StringIds;
import app.storage.SharedPrefs;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PurchaseApi {

    /**
     * Built once in the static block below and reused by every instance, so its connection pool
     * and timeouts are shared.
     */
    private static OkHttpClient client;
    public static String defaultBaseUrl = "http://192.168.1.3/payment-api/";
    // The system property "purchase.api.baseUrl" points the API at another server.
    public static String baseUrl = System.getProperty("purchase.api.baseUrl", "http://192.168.1.3/payment-api/");
    /**
     * Computed once when the class loads, so reassigning baseUrl afterwards changes neither this
     * nor the other endpoint URLs.
     */
    public static final String productsUrl = baseUrl + "get_products.php";
    public static final String verifyUrl = baseUrl + "verify_purchase.php";
    public static final String loginUrl = baseUrl + "login.php";
    private String identifier;
    private String packageName;
    private String productId;
    private String source;
    private String deviceKeyPrimary = AppUtils.getSdkVersion();
    private String deviceKeySecondary = AppUtils.getDeviceName();

    static {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Connect and read wait up to 30 s and write up to 10 s; retryOnConnectionFailure lets
        // OkHttp retry some connection-level failures on its own.
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
    }

    public PurchaseApi(Context context, String identifier, String productId) {
        SharedPrefs storage = new SharedPrefs(context);
        storage.getString("PURCHASE_TOKEN_LOGIN");
        storage.getString("PURCHASE_MOBILE_NUMBER");

        this.identifier = identifier;
        // packageName comes from the running app and source from a string resource, so both stay
        // fixed for the lifetime of the instance.
        this.packageName = context.getPackageName();
        this.productId = productId;
        this.source = context.getString(StringIds.purchase_source);

    }

    public String getProducts() throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.add("package", packageName);
        FormBody requestBody = body.build();
        Request.Builder builder = new Request.Builder();
        builder.url(productsUrl);
        builder.post(requestBody);
        Request request = builder.build();
        // The status code is not checked, so an error response's body is returned the same way as
        // a successful one. string() reads the whole body into memory.
        return client.newCall(request).execute().body().string();
    }

    public String getProductInfo() throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.add("product_id", productId);
        FormBody requestBody = body.build();
        Request.Builder builder = new Request.Builder();
        // Posts to the same endpoint as getProducts; only the form field differs, with product_id
        // here instead of package.
        builder.url(productsUrl);
        builder.post(requestBody);
        Request request = builder.build();
        return client.newCall(request).execute().body().string();
    }

    public String verifyPurchase(String mobileNumber, String productId) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.add("mobileNumber", mobileNumber);
        // Sends the productId argument, not the product id given to the constructor.
        body.add("productId", productId);
        FormBody requestBody = body.build();
        Request.Builder builder = new Request.Builder();
        builder.url(verifyUrl);
        builder.post(requestBody);
        Request request = builder.build();
        return client.newCall(request).execute().body().string();
    }

    /**
     * shouldPurchase is passed through as the caller's string. OkHttp's FormBody.Builder.add
     * rejects null values, so every argument must be non-null.
     */
    public String loginWithSms(String mobileNumber, String smsToken, String shouldPurchase) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // requestType and tokenType together select the operation on the shared login endpoint,
        // which here is a login with an SMS code.
        body.add("requestType", "login");
        body.add("tokenType", "smsToken");
        body.add("mobileNumber", mobileNumber);
        body.add("smsToken", smsToken);
        body.add("shouldPurchase", shouldPurchase);
        body.add("productId", productId);
        body.add("packageName", packageName);
        body.add("i3", AppUtils.getSdkVersion());
        body.add("i4", AppUtils.getDeviceName());
        body.add("identifier", identifier);
        body.add("source", source);
        FormBody requestBody = body.build();
        Request.Builder builder = new Request.Builder();
        builder.url(loginUrl);
        builder.post(requestBody);
        Request request = builder.build();
        return client.newCall(request).execute().body().string();
    }

    public String registerUser(String mobileNumber, String tokenType) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // Also posts to loginUrl, marked by requestType "register"; the caller chooses tokenType
        // instead of it being fixed.
        body.add("requestType", "register");
        body.add("tokenType", tokenType);
        body.add("mobileNumber", mobileNumber);
        body.add("productId", productId);
        body.add("packageName", packageName);
        body.add("identifier", identifier);
        body.add("i3", deviceKeySecondary);
        body.add("i4", deviceKeyPrimary);
        body.add("source", source);
        FormBody requestBody = body.build();
        Request.Builder builder = new Request.Builder();
        builder.url(loginUrl);
        builder.post(requestBody);
        Request request = builder.build();
        return client.newCall(request).execute().body().string();
    }

    public String loginWithToken(String mobileNumber, String loginToken, boolean requestTokenOnFailed) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.add("requestType", "login");
        body.add("tokenType", "loginToken");
        body.add("mobileNumber", mobileNumber);
        body.add("loginToken", loginToken);
        body.add("packageName", packageName);
        body.add("productId", productId);
        // String.valueOf turns the flag into "true" or "false" in the form.
        body.add("requestTokenOnFailed", String.valueOf(requestTokenOnFailed));
        body.add("i3", AppUtils.getSdkVersion());
        body.add("i4", AppUtils.getDeviceName());
        body.add("identifier", identifier);
        body.add("source", source);
        FormBody requestBody = body.build();
        Request.Builder builder = new Request.Builder();
        builder.url(loginUrl);
        builder.post(requestBody);
        Request request = builder.build();
        return client.newCall(request).execute().body().string();
    }

    /**
     * Takes the login token first and the mobile number second, the reverse of loginWithToken's
     * order, and sends requestType "justPurchase" to the login endpoint.
     */
    public String purchaseWithToken(String loginToken, String mobileNumber) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.add("requestType", "justPurchase");
        body.add("mobileNumber", mobileNumber);
        body.add("loginToken", loginToken);
        body.add("productId", productId);
        body.add("packageName", packageName);
        body.add("i3", AppUtils.getSdkVersion());
        body.add("i4", AppUtils.getDeviceName());
        body.add("identifier", identifier);
        body.add("source", source);
        FormBody requestBody = body.build();
        Request.Builder builder = new Request.Builder();
        builder.url(loginUrl);
        builder.post(requestBody);
        Request request = builder.build();
        return client.newCall(request).execute().body().string();
    }


}
