package com.ellatro.instayar.helper;

import android.content.Context;

import com.ellatro.instayar.R;

import app.model.MediaItem;
import app.storage.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFactory {
    private Context context;
    private SharedPrefs prefs;

    public MessageFactory(Context context) {
        this.context = context;
        prefs = new SharedPrefs(context);
    }

    public boolean matchesPref(String key, int cMsgType) {
        int defaultValue = -1;
        return prefs.getInt(key, defaultValue) == cMsgType;
    }

    public MediaItem createGemPenaltyMessage(int hourlyuseCap, int hourlyLikeCap) {

        try {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setType(2);
            mediaItem.setTitle(context.getString(R.string.penaly_gift));
            JSONObject game = new JSONObject();
            game.put("greenGem", hourlyuseCap);
            game.put("redGem", hourlyLikeCap);
            mediaItem.setPayload(game.toString());
            return mediaItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public MediaItem createManagementMessage(String message, String url, boolean forced) {
        try {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setType(4);
            mediaItem.setTitle(context.getString(R.string.management_msg));
            JSONObject game = new JSONObject();
            game.put("msg", message);
            game.put("link", url);

            game.put("is_forced", forced);

            mediaItem.setPayload(game.toString());
            return mediaItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    public MediaItem createSuspensionMessage() {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setType(6);
        mediaItem.setTitle("\u0645\u0633\u062f\u0648\u062f\u0634\u062f\u0646 \u062d\u0633\u0627\u0628");
        return mediaItem;

    }

    public MediaItem createDailyViewMessage(int gold_coin, int dailyGemLimit) {
        try {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setType(1);
            mediaItem.setTitle(context.getString(R.string.daily_view));
            JSONObject game = new JSONObject();
            game.put("coin", gold_coin);
            game.put("gem", dailyGemLimit);
            mediaItem.setPayload(game.toString());
            return mediaItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public MediaItem createPromotionMessage(String msg, String url, String link_title, String image, int mechanism) {
        try {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setType(3);
            mediaItem.setTitle(context.getString(R.string.management_msg));
            JSONObject game = new JSONObject();
            game.put("msg", msg);
            game.put("uniqueCode", mechanism);
            game.put("link", url);
            game.put("link_title", link_title);
            game.put("image", image);
            mediaItem.setPayload(game.toString());
            return mediaItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
