/*
 * Wraps two POST endpoints of the ad server and picks the density folder for image assets. Both
 * network calls run synchronously and return the raw response body as a string. They must
 * therefore run off the main thread, and AdService calls them from its worker thread.
 */
package com.melledex.Avazegar;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AdApiClient {

    /**
     * Posts the given id as the form field shown_ad_id and returns the reply body. Each call
     * builds a new OkHttpClient. An IOException from the network goes to the caller.
     */
    static public String reportAdClicked(String shownAdId) throws IOException {

        OkHttpClient client = new OkHttpClient();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("shown_ad_id", shownAdId);
        FormBody requestBody = builder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://www.adhost.example/api/ad_clicked.php");
        requestBuilder.post(requestBody);
        Request request = requestBuilder.build();

        return client.newCall(request).execute().body().string();
    }

    /**
     * Both branches send package, android_api, device_model, and the default Locale's language
     * code, such as "en". inRows only adds the field in_rows=actual.
     */
    static public String fetchAds(String packageName, String deviceModel, String androidApi, boolean inRows) throws IOException {

        OkHttpClient client = new OkHttpClient();
        FormBody requestBody;
        if (inRows) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("package", packageName);
            builder.add("android_api", androidApi);
            builder.add("in_rows", "actual");
            builder.add("device_model", deviceModel);
            builder.add("lan", Locale.getDefault().getLanguage());
            requestBody = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("package", packageName);
            builder.add("android_api", androidApi);
            builder.add("device_model", deviceModel);
            builder.add("lan", Locale.getDefault().getLanguage());
            requestBody = builder.build();
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://www.adhost.example/api/get_ads.php");
        requestBuilder.post(requestBody);
        Request request = requestBuilder.build();

        return client.newCall(request).execute().body().string();
    }

    /**
     * Maps screen density to a folder segment with a leading and a trailing slash. Only exact
     * matches choose a smaller folder: 0.75 and 1.0 share "/mdpi/", 1.5 gives "/hdpi/" and 2.0
     * gives "/xhdpi/". Any other value, such as 3.0 or 2.625, gives "/xxhdpi/".
     */
    static public String getDensityFolder(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double density = metrics.density;
        if (density == 0.75) {
            return "/mdpi" + "/";
        } else if (density == 1) {
            return "/mdpi" + "/";
        } else if (density == 1.5) {
            return "/hdpi" + "/";
        } else if (density == 2) {
            return "/xhdpi" + "/";
        } else {
            return "/xxhdpi" + "/";
        }
    }

}
