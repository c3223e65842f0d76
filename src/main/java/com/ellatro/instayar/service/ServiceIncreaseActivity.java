package com.ellatro.instayar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellatro.instayar.R;
import com.ellatro.instayar.helper.AccountStore;
import com.ellatro.instayar.notification.NotificationFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.api.ApiClient;
import app.device.FileCookieStore;
import app.device.InstagramClient;
import app.storage.SharedPrefs;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Automatic earning in the background: follows (mode 2) or likes (mode 3) the backend's targets
 * from every enabled account, up to the follow or like limit, waiting delayMs between targets, and
 * tells the earn screen through the "BSLF" broadcast as its receiver reads it: each target (15 with
 * "ipk", 16 with "media_id", and "image"), each reward the backend paid (13 with "ipk", 14 with
 * "mediaId", and "count"), each refusal (-16, -15) and the end (2). Its notification shows the
 * progress and carries the stop action. Once stopped (stopService, or a start with "force_stop",
 * which the earn screen sends after leaving automatic mode itself) it follows, likes, reports and
 * notifies no more. parseConfig reads the run from the start intent.
 */
public class ServiceIncreaseActivity extends Service {
    protected int mode;
    protected SharedPrefs prefs;
    protected int followLimit;
    protected int likeLimit;
    protected int delayMs;
    protected String activityType;
    private volatile boolean stopped;
    private volatile boolean quiet;

    /**
     * The "json" extra's "type" (2 follow, 3 like) and the limits the dashboard stored.
     */
    public boolean parseConfig(Intent intent) {
        try {
            mode = new JSONObject(intent.getStringExtra("json")).getInt("type");
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        followLimit = prefs.getIntOrZero("STP8");
        likeLimit = prefs.getIntOrZero("STP9");
        delayMs = prefs.getIntOrZero("STP7");
        activityType = mode == 2 ? "auto_follow" : "auto_like";
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = new SharedPrefs(this);
        if (intent == null || intent.getBooleanExtra("force_stop", false) || !parseConfig(intent)) {
            stopped = true;
            quiet = true;
            stopSelf();
            return START_NOT_STICKY;
        }
        startForeground(32, progress(0));
        stopped = false;
        new Thread(this::run).start();
        return START_NOT_STICKY;
    }

    private android.app.Notification progress(int done) {
        String title = getString(mode == 2 ? R.string.auto_follow : R.string.auto_like);
        return NotificationFactory.buildFollowNotification(this, title,
                done + " / " + (mode == 2 ? followLimit : likeLimit), mode == 2 ? "follow_page" : "like_page").build();
    }

    private Intent broadcast(int code, String key, String value) {
        return new Intent("BSLF").putExtra("code", code).putExtra(key, value);
    }

    private void run() {
        OkHttpClient http = new OkHttpClient();
        FileCookieStore sessions = new FileCookieStore(getCacheDir());
        JSONArray accounts = new AccountStore(this).loadAccounts();
        int limit = mode == 2 ? followLimit : likeLimit;
        android.app.NotificationManager notifications = getSystemService(android.app.NotificationManager.class);
        try (Response response = http.newCall(new ApiClient(this).getTargets(mode)).execute()) {
            JSONArray targets = new JSONObject(response.body().string()).getJSONArray("data");
            for (int i = 0; i < targets.length() && i < limit && !stopped; i++) {
                JSONObject target = targets.getJSONObject(i);
                String item = target.getString(mode == 3 ? "media_id" : "id");
                sendBroadcast(broadcast(mode == 3 ? 16 : 15, mode == 3 ? "media_id" : "ipk", item)
                        .putExtra("image", target.optString("image")));
                for (int a = 0; a < accounts.length() && !stopped; a++) {
                    JSONObject account = accounts.getJSONObject(a);
                    if (!account.optBoolean("IP8", true)) {
                        continue;
                    }
                    String name = account.getString("IP2");
                    InstagramClient client = new InstagramClient(name, sessions.load(name));
                    JSONObject answer = null;
                    if ((mode == 3 ? client.like(item) : client.follow(item)) && !stopped) {
                        try (Response report = http.newCall(new ApiClient(this).reportAction(mode, item, name)).execute()) {
                            answer = new JSONObject(report.body().string());
                        }
                    }
                    if (answer != null && answer.getBoolean("status")) {
                        sendBroadcast(broadcast(mode == 3 ? 14 : 13, mode == 3 ? "mediaId" : "ipk", item)
                                .putExtra("count", answer.getJSONObject("data").getInt("earned")));
                    } else if (!stopped) {
                        sendBroadcast(broadcast(mode == 3 ? -15 : -16, "ipk", item));
                    }
                }
                if (!stopped) {
                    notifications.notify(32, progress(i + 1));
                }
                Thread.sleep(delayMs);
            }
        } catch (IOException | JSONException | InterruptedException e) {
            e.printStackTrace();
        }
        if (!quiet) {
            sendBroadcast(new Intent("BSLF").putExtra("code", 2));
        }
        stopForeground(false);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
