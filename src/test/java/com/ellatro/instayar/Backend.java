/*
 * Puts the app in the state a user reaches after logging in, by talking to the backend and the
 * Instagram client directly instead of going through the screens, and storing what they return
 * where the app reads it. post sends a form to the backend and returns the body text; storeUser
 * runs the two-step phone login through post; storeAccount logs an Instagram account in and saves
 * its cookies and its entry. openScreen then starts the main activity on a chosen fragment.
 */
package com.ellatro.instayar;

import android.content.Context;

import com.ellatro.instayar.helper.AccountStore;

import org.json.JSONObject;

import app.device.FileCookieStore;
import app.device.InstagramClient;
import app.storage.SharedPrefs;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.BackendStub;

/**
 * What a user did before a test starts: logged in by phone at the backend, and into an Instagram
 * account, stored as the app stores them.
 */
final class Backend {
    /**
     * fields hold a name and a value in turn; an odd count makes fields[i + 1] run past the end of
     * the array.
     */
    static String post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return new OkHttpClient().newCall(new Request.Builder().url("https://backend.example/api/" + path)
                .post(form.build()).build()).execute().body().string();
    }

    static JSONObject storeUser(Context context, String mobile) throws Exception {
        post("request_auth.php", "mobile_number", mobile);
        // The code is read back from BackendStub after request_auth.php has issued it.
        JSONObject user = new JSONObject(post("confirm_auth.php", "mobile_number", mobile, "token", BackendStub.authCode(mobile)))
                .getJSONObject("data");
        SharedPrefs prefs = new SharedPrefs(context);
        prefs.putString("UP1", user.getString("login_token"));
        prefs.putString("UP2", user.getString("user_id"));
        return user;
    }

    static void storeAccount(Context context, String username, String password) throws Exception {
        InstagramClient client = new InstagramClient();
        client.login(username, password);
        // Cookies are saved under the username in the cache folder, and the account is listed with
        // its user id and the username twice.
        new FileCookieStore(context.getCacheDir()).save(username, client.getCookies());
        new AccountStore(context).addAccount(client.getUserId(), username, username);
    }

    /** Starts the main app from its launcher intent and shows the given screen in it. */
    static com.ellatro.instayar.activity.ActivityMain openScreen(Context app, androidx.fragment.app.Fragment screen) {
        com.ellatro.instayar.activity.ActivityMain activity = org.robolectric.Robolectric.buildActivity(
                com.ellatro.instayar.activity.ActivityMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        activity.replaceFragment(screen);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }
}
