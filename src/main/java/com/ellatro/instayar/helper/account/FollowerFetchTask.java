/*
 * Fetches followings, then followers, for the user id on a background thread and converts each raw
 * user with toAccounts. Both lists go to onFollowersLoaded together, so the listener never sees
 * one without the other.
 */
package com.ellatro.instayar.helper.account;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.callback.ProfileListener;
import app.device.InstagramClient;
import app.model.Account;

/**
 * Loads the account's followings and followers (error 1 when Instagram refuses).
 */
public class FollowerFetchTask extends AsyncTask<Void, Void, Boolean> {
    private final InstagramClient client;
    private final String userId;
    private final ProfileListener listener;
    private final List<Account> followings = new ArrayList<>();
    private final List<Account> followers = new ArrayList<>();

    public FollowerFetchTask(InstagramClient client, String userId, ProfileListener listener) {
        this.client = client;
        this.userId = userId;
        this.listener = listener;
    }

    /**
     * A list row: username in id, avatar in imageUrl, full name in description, user id in userId.
     */
    static List<Account> toAccounts(JSONArray users, List<Account> into) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            Account account = new Account();
            account.setId(user.getString("username"));
            account.setImageUrl(user.optString("profile_pic_url"));
            account.setDescription(user.optString("full_name"));
            account.setUserId(user.getString("pk"));
            into.add(account);
        }
        return into;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            toAccounts(client.getFollowings(userId), followings);
            toAccounts(client.getFollowers(userId), followers);
            return true;
        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok) {
            listener.onFollowersLoaded(followings, followers);
        } else {
            listener.onProfileError(1);
        }
    }
}
