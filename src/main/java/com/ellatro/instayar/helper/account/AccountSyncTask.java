/*
 * Loads the current account's Instagram profile on a background thread, using the cookies
 * FileCookieStore saved for it. Each timeline post becomes an Order through
 * SavedListLoader.toOrder, and the raw edges are written to SavedListLoader.FILE for the next
 * start. The listener hears onCheckoutStart first. It then gets either onCheckoutDone with the
 * client, profile fields, posts, follower count and private flag, or onCheckoutStep(1).
 */
package com.ellatro.instayar.helper.account;

import android.os.AsyncTask;

import com.ellatro.instayar.helper.AccountStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.callback.CheckoutListener;
import app.device.FileCookieStore;
import app.device.InstagramClient;
import app.model.Order;

/**
 * Reads the current account's profile and posts from Instagram with its saved session, keeps the
 * posts for SavedListLoader, and reports them (or error 1).
 */
public class AccountSyncTask extends AsyncTask<Void, Void, JSONObject> {
    private final AccountStore store;
    private final File cacheDir;
    private final CheckoutListener listener;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the main
     * thread.
     */
    private InstagramClient client;
    private final List<Order> posts = new ArrayList<>();

    public AccountSyncTask(AccountStore store, File cacheDir, CheckoutListener listener) {
        this.store = store;
        this.cacheDir = cacheDir;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onCheckoutStart();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        String username = store.getActiveUsername();
        // No current account is reported as the same error 1 as a failed request.
        if (username == null) {
            return null;
        }
        client = new InstagramClient(username, new FileCookieStore(cacheDir).load(username));
        try {
            JSONObject user = client.getUser(username);
            JSONArray edges = user.getJSONObject("edge_owner_to_timeline_media").getJSONArray("edges");
            for (int i = 0; i < edges.length(); i++) {
                posts.add(SavedListLoader.toOrder(edges.getJSONObject(i).getJSONObject("node")));
            }
            // Reached only after every post parsed, so a parse failure leaves the previous cache
            // file unchanged.
            try (FileWriter out = new FileWriter(new File(cacheDir, SavedListLoader.FILE))) {
                out.write(edges.toString());
            }
            return user;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject user) {
        if (user == null) {
            listener.onCheckoutStep(1);
            return;
        }
        // The picture URLs become null when Instagram omits them.
        listener.onCheckoutDone(client, user.optString("username"), user.optString("profile_pic_url", null),
                user.optString("profile_pic_url_hd", null), posts,
                user.optJSONObject("edge_followed_by").optInt("count"), user.optBoolean("is_private"));
    }
}
