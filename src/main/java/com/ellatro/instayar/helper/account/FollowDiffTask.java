/*
 * Reads the whitelist rows from NewsDatabase, then sorts the given followers and followings into
 * four lists in memory and hands them to the listener on the main thread. Most comparisons use the
 * username held in Account.getId, but exchange matching uses Account.getUserId against the
 * backend's ids. The follower and following objects belong to the caller and are changed in place.
 */
package com.ellatro.instayar.helper.account;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.cache.NewsDatabase;
import app.callback.ProfileListener;
import app.model.Account;

/**
 * Compares the lists: the whitelist, fans (followers not followed back), unfollowers (followed
 * accounts that do not follow back and are not whitelisted) and exchanges (followed accounts that
 * the app had them follow, by the backend's ids). Each row carries its list's view type in
 * viewType (10 fans, 11 to unfollow, 12 whitelisted); exchanges are marked active, since
 * unfollowing them costs gems.
 */
public class FollowDiffTask extends AsyncTask<Void, Void, Void> {
    private final ProfileListener listener;
    private final NewsDatabase database;
    private final List<String> exchangeIds;
    private final List<Account> followers;
    private final List<Account> followings;
    private final List<Account> whitelist = new ArrayList<>();
    private final List<Account> fans = new ArrayList<>();
    private final List<Account> unfollows = new ArrayList<>();
    private final List<Account> exchanges = new ArrayList<>();

    public FollowDiffTask(ProfileListener listener, NewsDatabase database, List<String> exchangeIds,
                          List<Account> followers, List<Account> followings) {
        this.listener = listener;
        this.database = database;
        this.exchangeIds = exchangeIds;
        this.followers = followers;
        this.followings = followings;
    }

    /**
     * Collects getId values, usernames for these rows, into a set so each membership test below is
     * a hash lookup.
     */
    private static Set<String> names(List<Account> accounts) {
        Set<String> names = new HashSet<>();
        for (Account account : accounts) {
            names.add(account.getId());
        }
        return names;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Opened and closed around the cursor, so no connection is held after the whitelist is
        // read.
        database.open();
        Cursor rows = database.getWhitelist();
        while (rows.moveToNext()) {
            Account account = new Account();
            account.setId(rows.getString(rows.getColumnIndex("_username")));
            account.setDescription(rows.getString(rows.getColumnIndex("_desc")));
            account.setImageUrl(rows.getString(rows.getColumnIndex("_img")));
            account.setViewType(12);
            whitelist.add(account);
        }
        rows.close();
        database.close();
        Set<String> followerNames = names(followers);
        Set<String> followingNames = names(followings);
        Set<String> whitelisted = names(whitelist);
        // A follower who is not followed back is a fan; the whitelist plays no part here.
        for (Account follower : followers) {
            if (!followingNames.contains(follower.getId())) {
                follower.setViewType(10);
                fans.add(follower);
            }
        }
        for (Account following : followings) {
            // Set on every following, including those that land in neither list.
            following.setViewType(11);
            // Checked first, so an exchange account never reaches the unfollow list, even if it
            // does not follow back. Example: following "a" whose user id is in exchangeIds goes to
            // exchanges only. "b", who does not follow back and is not whitelisted, goes to
            // unfollows. "c", who follows back, goes nowhere.
            if (exchangeIds.contains(following.getUserId())) {
                following.setActive(true);
                exchanges.add(following);
            } else if (!followerNames.contains(following.getId()) && !whitelisted.contains(following.getId())) {
                unfollows.add(following);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onProfileDetailsLoaded(whitelist, fans, unfollows, exchanges);
    }
}
