/*
 * Static checks that parse an API response string as JSON and report whether it signals a
 * challenge, a login requirement, an invalid target user or bad credentials. One method extracts
 * the challenge URL, and another registers a silent notification channel. Malformed JSON is logged
 * and gives false or null instead of an exception.
 */
package com.ellatro.instayar.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseHelper {
    /**
     * A raw substring match is tried first, so the token anywhere in the text counts, even if the
     * text is not JSON. Otherwise the message field must equal the token exactly. A null response
     * throws NullPointerException at contains.
     */
    public static boolean isChallengeRequired(String response) {
        if (response.contains("challenge_required")) {
            return true;
        } else {
            JSONObject message;
            try {
                message = new JSONObject(response);
                return message.has("message") && message.getString("message")
                        .equals("challenge_required");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Returns challenge.url, or null when the response is not JSON or lacks either key.
     */
    public static String extractChallengeUrl(String response) {
        String url = null;
        try {
            JSONObject jsonObj = new JSONObject(response)
                    .getJSONObject("challenge");
            url = jsonObj.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static boolean isInvalidTargetUser(String response) {
        if ("not found".contains(response)) {
            return false;
        } else {
            JSONObject message;
            try {
                // The message comparison ignores case, so any capitalization of the phrase
                // matches.
                message = new JSONObject(response);
                return message.has("message")
                        && message.getString("message")
                        .equalsIgnoreCase(
                                "Invalid target user id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Unlike isChallengeRequired there is no substring shortcut; only an exact message value of
     * login_required counts.
     */
    public static boolean isLoginRequired(String response) {
        JSONObject message;
        try {
            message = new JSONObject(response);
            return message.has("message") && message.getString("message")
                    .equals("login_required");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isBadCredentials(String detailResponse) {
        JSONObject resultJsonObj;
        try {
            resultJsonObj = new JSONObject(detailResponse);
            // Any one signal is enough: error_type equal to bad_password or invalid_user, or
            // invalid_credentials true. A non-boolean invalid_credentials makes getBoolean throw,
            // which ends in the catch and returns false.
            if ((resultJsonObj.has("error_type") && resultJsonObj
                    .getString("error_type").equals("bad_password"))
                    || (resultJsonObj.has("error_type") && resultJsonObj
                    .getString("error_type").equals("invalid_user"))
                    || (resultJsonObj.has("invalid_credentials") && resultJsonObj
                    .getBoolean("invalid_credentials"))) {
                return true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void createNotificationChannel(Context context, String channel_name, int severity, boolean is_normal) {
        try {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // channel_name serves as both the channel id and its visible name, and severity is
                // passed as the importance.
                NotificationChannel channel = new NotificationChannel(channel_name, channel_name, severity);

                // Clearing the channel sound makes every notification on this channel silent on
                // API 26 and later, even ones that set their own sound.
                channel.setSound(null, null);

                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }

            }
        } catch (Exception e) {
        e.printStackTrace();
        }
    }

}
