package com.ellatro.instayar.helper;

import android.content.Context;

import app.storage.SharedPrefs;

/**
 * The wallet and the order costs as the dashboard stored them: gems (UP5) and coins (UP4), and the
 * cost of one follower (EC1) and of one like (EC3).
 */
public class ActionLimits {
    private final SharedPrefs prefs;

    public ActionLimits(Context context) {
        prefs = new SharedPrefs(context);
    }

    public int getGems() {
        return prefs.getInt("UP5", 0);
    }

    public int getFollowerCost() {
        return prefs.getInt("EC1", -1);
    }

    public int getCoins() {
        return prefs.getInt("UP4", 0);
    }

    public int getLikeCost() {
        return prefs.getInt("EC3", -1);
    }
}
