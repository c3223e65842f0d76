/*
 * Asks a remote endpoint whether a newer app version exists and, if so, opens ActivityUpdate with
 * the new version's details. The work runs on the IntentService worker thread, where the blocking
 * HTTP call is allowed. Failures are only logged.
 */
package com.melledex.Update;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends IntentService {

    private OkHttpClient client = new OkHttpClient();

    public UpdateService() {
        super("UpdateCheck");
    }

    private String fetchUpdateInfo(String appCodeName) throws IOException {

        FormBody.Builder body = new FormBody.Builder();
        body.add("t", appCodeName);
        FormBody requestBody = body.build();

        Request.Builder builder = new Request.Builder();
        builder.url("https://www.vendor.example/developer/json_update.php");
        builder.post(requestBody);
        Request request = builder.build();

        // Posts the app code name as field "t" and returns the raw response text, which is read as
        // a JSON array.
        return client.newCall(request).execute().body().string();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String appCodeName = intent.getStringExtra("APP_CODE_NAME");
            // Defaults to -1 when missing, so any non-negative version_code from the server counts
            // as newer.
            int currentCode = intent.getIntExtra("CURRENT_VERSION_CODE", -1);
            String result = fetchUpdateInfo(appCodeName);

            JSONArray jsonArray = new JSONArray(result);
            // Only the first array element is read; an empty array throws JSONException, which is
            // caught below.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            int versionCode = jsonObject.getInt("version_code");
            // Example: with current code 12, a server version_code of 13 opens the prompt, while
            // 13 as the current code against 13 does nothing.
            if (currentCode < versionCode) {
                Intent updateIntent = new Intent(UpdateService.this, ActivityUpdate.class);
                // Every key is read before the launch, so a missing one throws JSONException and
                // no prompt appears.
                updateIntent.putExtra("INTENT_NEW_VERSION_NAME", jsonObject.getString("version_name"));
                updateIntent.putExtra("INTENT_UPDATE_DESC", jsonObject.getString("description"));
                updateIntent.putExtra("INTENT_UPDATE_DL_LINK", jsonObject.getString("download_link"));
                updateIntent.putExtra("INTENT_UPDATE_IS_FORCED", jsonObject.getInt("is_forced"));
                // NEW_TASK is required to start an activity from a service context.
                updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(updateIntent);
            }


        } catch (IOException | JSONException e) {
            // Other runtime exceptions, such as FormBody rejecting a null app code name, are not
            // caught here.
            Log.e("update_service", "Error in parsing JSON update : " + e.getMessage());
            e.printStackTrace();
        }
        stopSelf();
    }


}
