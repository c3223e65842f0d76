package com.melledex.Avazegar;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.Locale;

import k.a0;
import k.d0;
import k.t;

/**
 * Static helpers. Both requests throw IOException to the caller, which AdService catches.
 */
public class AdApiClient {

    static public String reportAdClicked(String shownAdId) throws IOException {

        a0 client = new a0();

        t.a builder = new t.a();
        builder.a("shown_ad_id", shownAdId);
        t requestBody = builder.a();

        d0.a requestBuilder = new d0.a();
        requestBuilder.b("https://www.adhost.example/api/ad_clicked.php");
        requestBuilder.a(requestBody);
        d0 request = requestBuilder.a();

        return client.a(request).a().a().k();
    }

    static public String fetchAds(String packageName, String deviceModel, String androidApi, boolean inRows) throws IOException {

        a0 client = new a0();
        t requestBody;
        // The two bodies differ only in the extra "in_rows" field, set to "actual".
        if (inRows) {
            t.a builder = new t.a();
            builder.a("package", packageName);
            builder.a("android_api", androidApi);
            builder.a("in_rows", "actual");
            builder.a("device_model", deviceModel);
            // Language code of the default locale, e.g. "en".
            builder.a("lan", Locale.getDefault().getLanguage());
            requestBody = builder.a();
        } else {
            t.a builder = new t.a();
            builder.a("package", packageName);
            builder.a("android_api", androidApi);
            builder.a("device_model", deviceModel);
            builder.a("lan", Locale.getDefault().getLanguage());
            requestBody = builder.a();
        }

        d0.a requestBuilder = new d0.a();
        requestBuilder.b("https://www.adhost.example/api/get_ads.php");
        requestBuilder.a(requestBody);
        d0 request = requestBuilder.a();

        return client.a(request).a().a().k();
    }

    /**
     * Compares density exactly. 0.75 and 1.0 both give "/mdpi/", 1.5 gives "/hdpi/", 2.0 gives
     * "/xhdpi/", and any other value, e.g. 2.625 or 3.0, gives "/xxhdpi/". The result always
     * starts and ends with a slash.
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
