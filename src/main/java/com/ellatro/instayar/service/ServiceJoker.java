/*
 * Each start command spawns its own thread. It walks the stored accounts in order and requests
 * each profile with that account's saved cookies, logging and skipping any failure so one broken
 * session does not stop the rest.
 */
package com.ellatro.instayar.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellatro.instayar.helper.AccountStore;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;

import app.device.FileCookieStore;
import app.device.InstagramClient;
import app.storage.SharedPrefs;

/**
 * Background check of the saved Instagram sessions: each account's profile is read once with its
 * session, the time is stored under "luc", and the service stops.
 */
public class ServiceJoker extends Service {

    public static void start(Activity activity) {
        activity.startService(new Intent(activity, ServiceJoker.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileCookieStore sessions = new FileCookieStore(getCacheDir());
                JSONArray accounts = new AccountStore(ServiceJoker.this).loadAccounts();
                for (int i = 0; i < accounts.length(); i++) {
                    // optString gives an empty name when IP2 is missing; that account's request is
                    // still made.
                    String name = accounts.optJSONObject(i).optString("IP2");
                    try {
                        new InstagramClient(name, sessions.load(name)).getUser(name);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Stored after every account, whether or not its request failed, so "luc" marks
                // when the last full pass ended, not whether it succeeded.
                new SharedPrefs(ServiceJoker.this).putLong("luc", System.currentTimeMillis());
                // Called from the worker thread once the pass ends; START_NOT_STICKY keeps the
                // system from restarting the service if it is killed.
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
