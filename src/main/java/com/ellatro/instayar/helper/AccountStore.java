/*
 * Keeps every account as a JSON object inside one JSON array string in SharedPrefs, so each read
 * parses the whole array and each write rewrites all of it. find locates an account by its IP2
 * username, read and write get or set one key of it, and the public getters and setters are thin
 * wrappers over those two. The current account is tracked only by username, so getActiveUserId
 * resolves it through the array. Consecutive setters each load and save the array again.
 */
package com.ellatro.instayar.helper;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.storage.SharedPrefs;

/**
 * The user's Instagram accounts, kept as a JSON array under "UP3", and the current one's username
 * under "UP12". Account keys: IP1 id, IP2 username, IP3 full name, IP4 follower count, IP5 avatar,
 * IP6 HD avatar, IP7 private, IP8 enabled for automatic work, IP10 position.
 */
public class AccountStore {
    private final SharedPrefs prefs;

    public AccountStore(Context context) {
        prefs = new SharedPrefs(context);
    }

    /**
     * A missing key yields "[]" and an unparsable string yields an empty array, so callers get an
     * empty list rather than an error.
     */
    public JSONArray loadAccounts() {
        try {
            return new JSONArray(prefs.getStringOr("UP3", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Replaces the whole stored list; if the string is not a JSON array, loadAccounts will report
     * the list as empty.
     */
    public void saveAccountsJson(String json) {
        prefs.putString("UP3", json);
    }

    /**
     * Null when no account is current, for example after removeAccount.
     */
    public String getActiveUsername() {
        return prefs.getStringOr("UP12", null);
    }

    public void setCurrentUsername(String username) {
        prefs.putString("UP12", username);
    }

    /**
     * Adds the account, or replaces the one with the same username, and makes it current.
     */
    public void addAccount(String id, String username, String fullName) {
        JSONArray accounts = loadAccounts();
        JSONObject account = find(accounts, username);
        try {
            if (account == null) {
                account = new JSONObject();
                // Set only for a new account. Replacing an existing one keeps its automatic-work
                // choice and its other keys, such as IP4 to IP7.
                account.put("IP8", true);
                accounts.put(account);
            }
            account.put("IP1", id);
            account.put("IP2", username);
            account.put("IP3", fullName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        saveAccountsJson(accounts.toString());
        setCurrentUsername(username);
    }

    /**
     * Drops every entry with that username, and any entry that is not an object. It clears the
     * current username even when the removed account was not the current one.
     */
    public void removeAccount(String username) {
        JSONArray accounts = loadAccounts();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account != null && !account.optString("IP2").equals(username)) {
                kept.put(account);
            }
        }
        saveAccountsJson(kept.toString());
        prefs.remove("UP12");
    }

    /**
     * Linear search in which the first match wins. It returns the live object inside the array, so
     * changes to it are saved when that same array is written back.
     */
    private static JSONObject find(JSONArray accounts, String username) {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account != null && account.optString("IP2").equals(username)) {
                return account;
            }
        }
        return null;
    }

    private String read(String username, String key) {
        JSONObject account = find(loadAccounts(), username);
        // Null both when the account is missing and when it lacks the key. Values come back as
        // strings, so a stored true reads as "true".
        return account == null || !account.has(key) ? null : account.optString(key);
    }

    /**
     * Does nothing if no account has that username. Otherwise it puts the value into the account's
     * object and rewrites the whole array.
     */
    private void write(String username, String key, Object value) {
        JSONArray accounts = loadAccounts();
        JSONObject account = find(accounts, username);
        if (account != null) {
            try {
                account.put(key, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            saveAccountsJson(accounts.toString());
        }
    }

    /**
     * Null when no account is current or the current one has no IP1, since find never matches a
     * null username.
     */
    public String getActiveUserId() {
        return read(getActiveUsername(), "IP1");
    }

    /**
     * Copies every key of the account into a new map as a string; an unknown username gives an
     * empty map, not null.
     */
    public Map<String, String> getAccount(String username) {
        Map<String, String> fields = new HashMap<>();
        JSONObject account = find(loadAccounts(), username);
        if (account != null) {
            for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, account.optString(key));
            }
        }
        return fields;
    }

    public void setFollowerCount(String username, String followerCount) {
        write(username, "IP4", followerCount);
    }

    public String getFollowerCount(String username) {
        return read(username, "IP4");
    }

    public void setProfileImage(String username, String url) {
        write(username, "IP5", url);
    }

    public String getProfileImage(String username) {
        return read(username, "IP5");
    }

    public void setAltProfileImage(String username, String url) {
        write(username, "IP6", url);
    }

    /**
     * Prefers the HD URL in IP6 and falls back to IP5 when IP6 was never set.
     */
    public String getAvatarUrl(String username) {
        String hd = read(username, "IP6");
        return hd != null ? hd : getProfileImage(username);
    }

    public void setPrivate(String username, boolean isPrivate) {
        write(username, "IP7", isPrivate);
    }

    public boolean isPrivate(String username) {
        // Boolean.parseBoolean turns a missing value into false, so accounts never marked are
        // treated as public.
        return Boolean.parseBoolean(read(username, "IP7"));
    }
}
