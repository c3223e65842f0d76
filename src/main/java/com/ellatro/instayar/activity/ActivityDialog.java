/*
 * show() flattens each MediaItem into three parallel string lists (type, title, JSON payload, with
 * "{}" for a null payload) and starts this activity for a result with request code 5. onCreate
 * reads the lists back and finishes at once when there are none. Otherwise showMessage renders the
 * entry at index into fl_dialog, and next() advances index until the lists run out, then returns
 * "just_close". A link starting with http is opened and the sequence continues; any other link
 * ends the activity with that link as its result.
 */
package com.ellatro.instayar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ellatro.instayar.R;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.binding.MsgGiftBinding;
import app.binding.MsgNormalBinding;
import app.model.MediaItem;
import app.storage.SharedPrefs;
import app.util.AppUtils;

/**
 * Shows the dashboard's messages one after another: the daily gift (type 1) and a gem penalty
 * (type 2) with the gift layout, the others (management 4, promotion 3, suspension 6, special
 * offer 7, ...) with the normal layout. A message's link ends the screen with it as the result
 * ("link"), which ActivityMain routes.
 */
public class ActivityDialog extends AppCompatActivity {
    /**
     * The three lists are parallel: entry i of each describes the same message, so they must keep
     * the same length and order.
     */
    private ArrayList<String> types;
    private ArrayList<String> titles;
    private ArrayList<String> payloads;
    /**
     * Position of the message on screen; it starts at 0 and only grows.
     */
    private int index;
    private FrameLayout container;

    public static void show(Activity activity, ArrayList<MediaItem> messages) {
        ArrayList<String> types = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> payloads = new ArrayList<>();
        for (MediaItem message : messages) {
            types.add(String.valueOf(message.getType()));
            titles.add(message.getTitle());
            // A null payload is stored as an empty JSON object, so showMessage parses "{}" instead
            // of null.
            payloads.add(message.getPayload() == null ? "{}" : message.getPayload());
        }
        // Request code 5 is the value the caller's onActivityResult receives for this screen.
        activity.startActivityForResult(new Intent(activity, ActivityDialog.class)
                .putStringArrayListExtra("types", types)
                .putStringArrayListExtra("titles", titles)
                .putStringArrayListExtra("payloads", payloads), 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        container = findViewById(R.id.fl_dialog);
        types = getIntent().getStringArrayListExtra("types");
        titles = getIntent().getStringArrayListExtra("titles");
        payloads = getIntent().getStringArrayListExtra("payloads");
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no link extra.
        if (types == null || types.isEmpty()) {
            finish();
            return;
        }
        showMessage();
    }

    private void next() {
        // With two messages, the first close makes index 1 and shows that message. The second
        // close makes index 2, which is not less than 2, so the activity ends.
        index++;
        if (index < types.size()) {
            showMessage();
        } else {
            setResult(RESULT_OK, new Intent().putExtra("link", "just_close"));
            finish();
        }
    }

    private void finishWithLink(String link) {
        if (link != null && link.startsWith("http")) {
            AppUtils.openUrl(this, link);
            next();
        } else {
            // Any non-http link, such as purchase_coin, ends the activity at once, and the
            // messages after it are never shown.
            setResult(RESULT_OK, new Intent().putExtra("link", link));
            finish();
        }
    }

    private void showMessage() {
        // The previous message's views are cleared first, because both layouts inflate straight
        // into the same container.
        container.removeAllViews();
        JSONObject payload;
        try {
            // The special offer (type 7) for a user with no purchase leads to the coin shop.
            payload = "7".equals(types.get(index)) ? new JSONObject().put("msg", getString(R.string.special_offer))
                    .put("link", "purchase_coin").put("link_title", getString(R.string.buy))
                    : new JSONObject(payloads.get(index));
        } catch (JSONException e) {
            // A payload that is not valid JSON becomes an empty object, so each optInt below reads
            // 0 and each optString falls back to its default.
            payload = new JSONObject();
        }
        // Closing the daily gift (type 1) hands its coins and gems to ActivityMain.
        boolean daily = "1".equals(types.get(index));
        // The intent is built here but sent only when the close button is tapped, so nothing is
        // broadcast while the gift is still on screen.
        final Intent received = daily ? new Intent("ACTION_GIFT_RECEIVED")
                .putExtra("coin", payload.optInt("coin")).putExtra("gem", payload.optInt("gem")) : null;
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (received != null) {
                    sendBroadcast(received);
                }
                next();
            }
        };
        // A penalty (type 2) reuses the gift layout; only the payload keys and the hidden
        // container differ.
        if (daily || "2".equals(types.get(index))) {
            // The daily gift shows its gems and coins, a penalty its green and red gems.
            MsgGiftBinding gift = MsgGiftBinding.inflate(getLayoutInflater(), container, true);
            gift.giftDetail.setText(titles.get(index));
            // For example, a daily payload of {"gem":5,"coin":20} shows 5 in the green field and
            // 20 in the red one, while a penalty reads greenGem and redGem instead.
            gift.detailGreenGem.setText(String.valueOf(payload.optInt(daily ? "gem" : "greenGem")));
            gift.detailRedGem.setText(String.valueOf(payload.optInt(daily ? "coin" : "redGem")));
            // The gift hides fl_red and a penalty hides fl_red_coin, so each case shows one of the
            // two red containers.
            gift.getRoot().findViewById(daily ? R.id.fl_red : R.id.fl_red_coin).setVisibility(View.GONE);
            gift.btn.setOnClickListener(close);
        } else {
            if ("3".equals(types.get(index))) {
                // A shown promotion is stored, so the next dashboard does not show it again.
                new SharedPrefs(this).putInt("SP2", payload.optInt("uniqueCode"));
            }
            MsgNormalBinding normal = MsgNormalBinding.inflate(getLayoutInflater(), container, true);
            // msg takes priority over the title; the title appears only when the payload has no
            // msg key.
            normal.detail.setText(payload.optString("msg", titles.get(index)));
            // Picasso loads the image asynchronously. With no image key, or an empty one, the
            // image view keeps its layout default.
            if (payload.has("image") && !payload.optString("image").isEmpty()) {
                Picasso.get().load(payload.optString("image")).into(normal.image);
            }
            // A missing link gives null and an empty link gives "", and both hide the link button.
            final String link = payload.optString("link", null);
            normal.openLink.setVisibility(link == null || link.isEmpty() ? View.GONE : View.VISIBLE);
            // The localised open string is used when the payload has no link_title.
            normal.openLink.setText(payload.optString("link_title", getString(R.string.open)));
            normal.openLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithLink(link);
                }
            });
            // Suspension messages (type 6), and any payload with is_forced set to true, hide both
            // close controls, leaving only the link button to move on.
            boolean forced = payload.optBoolean("is_forced") || "6".equals(types.get(index));
            normal.ivClose.setVisibility(forced ? View.GONE : View.VISIBLE);
            normal.tvClose.setVisibility(forced ? View.GONE : View.VISIBLE);
            normal.ivClose.setOnClickListener(close);
            normal.tvClose.setOnClickListener(close);
        }
    }

    /**
     * The empty body ignores the back key, so messages cannot be skipped with it.
     */
    @Override
    public void onBackPressed() {
    }
}
