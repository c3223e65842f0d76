/*
 * Builds an InstagramClient from the current username and its cookies loaded from FileCookieStore,
 * then reads that user's profile as a test request. The client reaches onMediaLoaded only if the
 * request succeeds. onMediaStart comes first, and onMediaEnd covers both a missing current account
 * and a failed request.
 */
package com.ellatro.instayar.helper.account;

import android.content.Context;
import android.os.AsyncTask;

import com.ellatro.instayar.helper.AccountStore;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

import app.callback.MediaListener;
import app.device.FileCookieStore;
import app.device.InstagramClient;

/**
 * Opens the current account's saved Instagram session and checks that it still works. It starts as
 * soon as it is made.
 */
public class LoginLauncher extends AsyncTask<Void, Void, InstagramClient> {
    private final File cacheDir;
    private final AccountStore store;
    private final MediaListener listener;

    public LoginLauncher(File cacheDir, Context context, MediaListener listener) {
        this.cacheDir = cacheDir;
        this.store = new AccountStore(context);
        this.listener = listener;
        // Because the constructor executes the task, it must be built on the main thread and never
        // executed again, as AsyncTask allows one execute per instance.
        execute();
    }

    @Override
    protected void onPreExecute() {
        listener.onMediaStart();
    }

    @Override
    protected InstagramClient doInBackground(Void... voids) {
        String username = store.getActiveUsername();
        if (username == null) {
            return null;
        }
        InstagramClient client = new InstagramClient(username, new FileCookieStore(cacheDir).load(username));
        try {
            client.getUser(username);
            return client;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(InstagramClient client) {
        if (client == null) {
            listener.onMediaEnd();
        } else {
            listener.onMediaLoaded(client);
        }
    }
}
