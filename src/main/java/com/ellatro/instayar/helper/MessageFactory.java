/*
 * Builds MediaItem message records for in-app display. Each record is marked by a numeric type and
 * carries its details as a JSON string payload. The context supplies localized titles, and
 * SharedPrefs backs matchesPref, which compares a stored int with a message code. Every builder
 * that writes a payload returns null if JSON building fails, so callers must handle null.
 */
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

    /**
     * A missing key reads as -1, so it matches only a msgCode of -1. Example: if the key stores 5,
     * a msgCode of 5 gives true and 4 gives false.
     */
    public boolean matchesPref(String key, int msgCode) {
        return prefs.getInt(key, -1) == msgCode;
    }

    /**
     * Type 2, with greenGem and redGem in the payload.
     */
    public MediaItem createGemPenaltyMessage(int greenGem, int redGem) {

        try {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setType(2);
            mediaItem.setTitle(context.getString(R.string.penaly_gift));
            JSONObject payload = new JSONObject();
            payload.put("greenGem", greenGem);
            payload.put("redGem", redGem);
            mediaItem.setPayload(payload.toString());
            return mediaItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Type 4. JSONObject.put with a null value stores nothing, so a null url leaves out the link
     * key.
     */
    public MediaItem createManagementMessage(String message, String url, boolean forced) {
        try {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setType(4);
            mediaItem.setTitle(context.getString(R.string.management_msg));
            JSONObject payload = new JSONObject();
            payload.put("msg", message);
            payload.put("link", url);

            payload.put("is_forced", forced);

            mediaItem.setPayload(payload.toString());
            return mediaItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Type 6 has a fixed title and no payload, so unlike the other builders it never returns null.
     */
    public MediaItem createSuspensionMessage() {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setType(6);
        mediaItem.setTitle("\u0645\u0633\u062f\u0648\u062f\u0634\u062f\u0646 \u062d\u0633\u0627\u0628");
        return mediaItem;

    }

    /**
     * Type 1, with coin and gem in the payload.
     */
    public MediaItem createDailyViewMessage(int coin, int gem) {
        try {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setType(1);
            mediaItem.setTitle(context.getString(R.string.daily_view));
            JSONObject payload = new JSONObject();
            payload.put("coin", coin);
            payload.put("gem", gem);
            mediaItem.setPayload(payload.toString());
            return mediaItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Type 3 shares the title used by type 4, but its payload adds uniqueCode, link_title and
     * image.
     */
    public MediaItem createPromotionMessage(String msg, String url, String link_title, String image, int msgCode) {
        try {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setType(3);
            mediaItem.setTitle(context.getString(R.string.management_msg));
            JSONObject payload = new JSONObject();
            payload.put("msg", msg);
            payload.put("uniqueCode", msgCode);
            payload.put("link", url);
            payload.put("link_title", link_title);
            payload.put("image", image);
            mediaItem.setPayload(payload.toString());
            return mediaItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
