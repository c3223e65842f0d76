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

    private static OkHttpClient client;
    public static String defaultBaseUrl = "http://192.168.1.3/payment-api/";
    public static String baseUrl = "http://192.168.1.3/payment-api/";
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
        OkHttpClient.Builder builder = new OkHttpClient().s();
        builder.a(true);
        builder.a(30, TimeUnit.SECONDS);
        builder.c(10, TimeUnit.SECONDS);
        builder.b(30, TimeUnit.SECONDS);
        client = builder.a();
    }

    public PurchaseApi(Context context, String identifier, String productId) {
        SharedPrefs storage = new SharedPrefs(context);
        storage.getString("PURCHASE_TOKEN_LOGIN");
        storage.getString("PURCHASE_MOBILE_NUMBER");

        this.identifier = identifier;
        this.packageName = context.getPackageName();
        this.productId = productId;
        this.source = context.getString(StringIds.purchase_source);

    }

    public String getProducts() throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.a("package", packageName);
        FormBody files = body.a();
        Request.Builder builder = new Request.Builder();
        builder.b(productsUrl);
        builder.a(files);
        Request request = builder.a();
        return client.newCall(request).a().a().k();
    }

    public String getProductInfo() throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.a("product_id", productId);
        FormBody files = body.a();
        Request.Builder builder = new Request.Builder();
        builder.b(productsUrl);
        builder.a(files);
        Request request = builder.a();
        return client.newCall(request).a().a().k();
    }

    public String verifyPurchase(String mobileNumber, String productId) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.a("mobileNumber", mobileNumber);
        body.a("productId", productId);
        FormBody files = body.a();
        Request.Builder builder = new Request.Builder();
        builder.b(verifyUrl);
        builder.a(files);
        Request request = builder.a();
        return client.newCall(request).a().a().k();
    }

    public String loginWithSms(String mobileNumber, String smsToken, String shouldPurchase) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.a("requestType", "login");
        body.a("tokenType", "smsToken");
        body.a("mobileNumber", mobileNumber);
        body.a("smsToken", smsToken);
        body.a("shouldPurchase", shouldPurchase);
        body.a("productId", productId);
        body.a("packageName", packageName);
        body.a("i3", AppUtils.getSdkVersion());
        body.a("i4", AppUtils.getDeviceName());
        body.a("identifier", identifier);
        body.a("source", source);
        FormBody files = body.a();
        Request.Builder builder = new Request.Builder();
        builder.b(loginUrl);
        builder.a(files);
        Request request = builder.a();
        return client.newCall(request).a().a().k();
    }

    public String registerUser(String mobileNumber, String tokenType) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.a("requestType", "register");
        body.a("tokenType", tokenType);
        body.a("mobileNumber", mobileNumber);
        body.a("productId", productId);
        body.a("packageName", packageName);
        body.a("identifier", identifier);
        body.a("i3", deviceKeySecondary);
        body.a("i4", deviceKeyPrimary);
        body.a("source", source);
        FormBody files = body.a();
        Request.Builder builder = new Request.Builder();
        builder.b(loginUrl);
        builder.a(files);
        Request request = builder.a();
        return client.newCall(request).a().a().k();
    }

    public String loginWithToken(String mobileNumber, String loginToken, boolean requestTokenOnFailed) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.a("requestType", "login");
        body.a("tokenType", "loginToken");
        body.a("mobileNumber", mobileNumber);
        body.a("loginToken", loginToken);
        body.a("packageName", packageName);
        body.a("productId", productId);
        body.a("requestTokenOnFailed", String.valueOf(requestTokenOnFailed));
        body.a("i3", AppUtils.getSdkVersion());
        body.a("i4", AppUtils.getDeviceName());
        body.a("identifier", identifier);
        body.a("source", source);
        FormBody files = body.a();
        Request.Builder builder = new Request.Builder();
        builder.b(loginUrl);
        builder.a(files);
        Request request = builder.a();
        return client.newCall(request).a().a().k();
    }

    public String purchaseWithToken(String loginToken, String mobileNumber) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.a("requestType", "justPurchase");
        body.a("mobileNumber", mobileNumber);
        body.a("loginToken", loginToken);
        body.a("productId", productId);
        body.a("packageName", packageName);
        body.a("i3", AppUtils.getSdkVersion());
        body.a("i4", AppUtils.getDeviceName());
        body.a("identifier", identifier);
        body.a("source", source);
        FormBody files = body.a();
        Request.Builder builder = new Request.Builder();
        builder.b(loginUrl);
        builder.a(files);
        Request request = builder.a();
        return client.newCall(request).a().a().k();
    }


}
