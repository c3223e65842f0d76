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
import app.util.AppUtils;

/**
 * Shows the dashboard's messages one after another: a gem gift or penalty (type 2) with the gift
 * layout, the others (management 4, promotion 3, suspension 6, ...) with the normal layout. A
 * message's link ends the screen with it as the result ("link"), which ActivityMain routes.
 */
public class ActivityDialog extends AppCompatActivity {
    private ArrayList<String> types;
    private ArrayList<String> titles;
    private ArrayList<String> payloads;
    private int index;
    private FrameLayout container;

    public static void show(Activity activity, ArrayList<MediaItem> messages) {
        ArrayList<String> types = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> payloads = new ArrayList<>();
        for (MediaItem message : messages) {
            types.add(String.valueOf(message.getDuration()));
            titles.add(message.getUrl());
            payloads.add(message.getCaption() == null ? "{}" : message.getCaption());
        }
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
        if (types == null || types.isEmpty()) {
            finish();
            return;
        }
        showMessage();
    }

    private void next() {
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
            setResult(RESULT_OK, new Intent().putExtra("link", link));
            finish();
        }
    }

    private void showMessage() {
        container.removeAllViews();
        JSONObject payload;
        try {
            payload = new JSONObject(payloads.get(index));
        } catch (JSONException e) {
            payload = new JSONObject();
        }
        // Closing the daily gift (type 1) hands its coins and gems to ActivityMain.
        final Intent received = "1".equals(types.get(index)) ? new Intent("ACTION_GIFT_RECEIVED")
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
        if ("2".equals(types.get(index))) {
            MsgGiftBinding gift = MsgGiftBinding.inflate(getLayoutInflater(), container, true);
            gift.giftDetail.setText(titles.get(index));
            gift.detailGreenGem.setText(String.valueOf(payload.optInt("greenGem")));
            gift.detailRedGem.setText(String.valueOf(payload.optInt("redGem")));
            gift.btn.setOnClickListener(close);
        } else {
            MsgNormalBinding normal = MsgNormalBinding.inflate(getLayoutInflater(), container, true);
            normal.detail.setText(payload.optString("msg", titles.get(index)));
            if (payload.has("image") && !payload.optString("image").isEmpty()) {
                Picasso.get().load(payload.optString("image")).into(normal.image);
            }
            final String link = payload.optString("link", null);
            normal.openLink.setVisibility(link == null || link.isEmpty() ? View.GONE : View.VISIBLE);
            normal.openLink.setText(payload.optString("link_title", getString(R.string.open)));
            normal.openLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithLink(link);
                }
            });
            boolean forced = payload.optBoolean("is_forced") || "6".equals(types.get(index));
            normal.ivClose.setVisibility(forced ? View.GONE : View.VISIBLE);
            normal.tvClose.setVisibility(forced ? View.GONE : View.VISIBLE);
            normal.ivClose.setOnClickListener(close);
            normal.tvClose.setOnClickListener(close);
        }
    }

    @Override
    public void onBackPressed() {
    }
}
