/*
 * Copies the fragment's pendingUnfollows at construction, so later edits to that list do not
 * affect the run. On a background thread it unfollows by user id in list order and publishes each
 * success to onProfileLoaded. The first failure, or a null client, stops the loop and leaves the
 * remaining accounts untouched.
 */
package com.ellatro.instayar.helper.account;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.callback.ProfileListener;
import app.device.InstagramClient;
import app.model.Account;
import app.ui.fragment.UnfollowFragment;

/**
 * Unfollows the accounts the user picked, one at a time, reporting each (by username); error 2
 * when Instagram refuses one.
 */
public class FollowTask extends AsyncTask<Void, String, Boolean> {
    /**
     * Static so other code can see a run in progress; set on the main thread before the work and
     * cleared after it.
     */
    public static boolean running;
    private final List<Account> pending;
    private final InstagramClient client;
    private final ProfileListener listener;

    public FollowTask(UnfollowFragment fragment, InstagramClient client, ProfileListener listener) {
        this.pending = new ArrayList<>(fragment.pendingUnfollows);
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        running = true;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        for (Account account : pending) {
            if (client == null || !client.unfollow(account.getUserId())) {
                return false;
            }
            publishProgress(account.getId());
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(String... usernames) {
        listener.onProfileLoaded(usernames[0]);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        running = false;
        if (!ok) {
            listener.onProfileError(2);
        }
    }
}
