/*
 * Runs ad fetches and ad reports on the IntentService worker thread, one intent at a time. Callers
 * use the static helpers, which pack extras into an intent with action ACTION_GET_AD or
 * ACTION_SET_VIEWED. For a fetch, the reply's "ad_type" picks the outcome. Either a detail or
 * full-screen activity starts with the whole reply as "AD_JSON", or in-row ads are stored in
 * SharedPrefs under LAST_IN_ROWS and broadcast. Network and JSON failures are only logged.
 */
package com.melledex.Avazegar;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.storage.SharedPrefs;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdService extends IntentService {

    public AdService() {
        // The string names the worker thread.
        super("AdService2");
    }

    public static void requestAd(Context context, String packageName, String deviceModel, String androidApi) {
        Intent intent = new Intent(context, AdService.class);
        intent.setAction("ACTION_GET_AD");
        intent.putExtra("INTENT_PACKAGE", packageName);
        intent.putExtra("INTENT_DEVICE_MODEL", deviceModel);
        intent.putExtra("INTENT_ANDROID_API", androidApi);
        // With IN_ROWS false the fetch omits in_rows, and a "disable" reply leaves the stored row
        // ads untouched.
        intent.putExtra("IN_ROWS", false);
        context.startService(intent);
    }

    public static void requestInRowAds(Context context, String packageName, String deviceModel, String androidApi) {
        Intent intent = new Intent(context, AdService.class);
        intent.setAction("ACTION_GET_AD");
        intent.putExtra("INTENT_PACKAGE", packageName);
        intent.putExtra("INTENT_DEVICE_MODEL", deviceModel);
        intent.putExtra("INTENT_ANDROID_API", androidApi);
        // With IN_ROWS true, a "disable" reply clears the stored row ads.
        intent.putExtra("IN_ROWS", true);
        context.startService(intent);
    }

    /**
     * Posts the shown ad id to the click-report endpoint and ignores the reply. An IOException or
     * NullPointerException is caught and logged, so a failed report does not stop the service.
     */
    private void reportAdViewed(String shownAdId) {
        try {
            AdApiClient.reportAdClicked(shownAdId);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The system may pass a null intent when it restarts the service; such an intent is
        // ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if ("ACTION_GET_AD".equals(action)) {
                final String packageName = intent.getStringExtra("INTENT_PACKAGE");
                final String androidApi = intent.getStringExtra("INTENT_ANDROID_API");
                final String deviceModel = intent.getStringExtra("INTENT_DEVICE_MODEL");
                // Defaults to false when the extra is missing.
                final boolean inRows = intent.getBooleanExtra("IN_ROWS", false);
                fetchAndDispatch(packageName, deviceModel, androidApi, inRows);
            } else if ("ACTION_SET_VIEWED".equals(action)) {
                final String shownAd = intent.getStringExtra("INTENT_SHOWN_AD_ID");
                reportAdViewed(shownAd);
            }
        }
    }

    /**
     * The id goes over as a string because the server receives it as a form text field.
     */
    public static void notifyAdShown(Context context, int adId){
        Intent intent = new Intent(context, AdService.class);
        intent.setAction("ACTION_SET_VIEWED");
        intent.putExtra("INTENT_SHOWN_AD_ID", String.valueOf(adId));
        context.startService(intent);
    }

    void openFullscreenBanner(String adJson) {
        Intent intent = new Intent(this, ActivityAdsFullscreenBanner.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a Service context rather
        // than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AD_JSON", adJson);
        startActivity(intent);
    }

    /**
     * Each reply leads to at most one screen or broadcast. Unknown types, and "server_error", do
     * nothing.
     */
    private void fetchAndDispatch(String packageName, String deviceModel, String androidApi, boolean inRows) {
        try {
            String json = AdApiClient.fetchAds(packageName, deviceModel, androidApi, inRows);
            String adType = new JSONObject(json).getString("ad_type");
            switch (adType) {
                case "app_with_detail": {
                    openAppWithDetail(json);
                    break;
                }
                case "banner_full_screen": {
                    openFullscreenBanner(json);
                    break;
                }
                case "in_rows": {
                    SharedPrefs prefs = new SharedPrefs(AdService.this);
                    // The reply is stored under LAST_IN_ROWS before the broadcast goes out, so the
                    // latest row-ad JSON is in SharedPrefs as well as in the broadcast extra.
                    prefs.putString("LAST_IN_ROWS", json);
                    Intent intent = new Intent();
                    intent.setAction("BROADCAST_IN_ROW");
                    intent.putExtra("BROADCAST_IN_ROW_DATA", json);
                    sendBroadcast(intent);
                    break;
                }
                case "disable": {
                    // The stored rows are cleared only for in-row requests, so a "disable" reply
                    // to a single-ad request keeps them.
                    if (inRows) {
                        SharedPrefs prefs = new SharedPrefs(AdService.this);
                        prefs.putString("LAST_IN_ROWS", "");
                    }
                    break;
                }
                case "server_error": {
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    void openAppWithDetail(String adJson) {
        Intent intent = new Intent(this, ActivityAdsAppWithDetail.class);
        // Same flag as the full-screen banner, for the same reason: the start comes from a Service
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AD_JSON", adJson);
        startActivity(intent);
    }
}
