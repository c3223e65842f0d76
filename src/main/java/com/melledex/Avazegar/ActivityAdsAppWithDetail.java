/*
 * Shows a detailed app ad full screen, built from the JSON string in the launching intent's
 * "AD_JSON" extra. onCreate binds views and click listeners, then fills them through bindAd and
 * starts a five-second countdown. If the intent carries no extras, the activity closes at once.
 * The countdown and the lifecycle callbacks share the visible, countdownOver and timerFinished
 * flags. Through them the ViewSwitcher moves from the timer to the close control a single time:
 * either when the timer ends on screen, or at the next onStart. Tapping the call-to-action opens
 * the ad's web URL, asks AdService to report the ad id, and finishes.
 */
package com.melledex.Avazegar;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melledex.Views.AATextView;
import com.squareup.picasso.Picasso;

import app.util.AppUtils;
import app.util.LayoutIds;
import app.util.ViewIds;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdsAppWithDetail extends AppCompatActivity {

    LinearLayout backgroundLayout;
    ImageView coverImage, iconImage;
    AATextView headerText, detailsText, callToActionButton;
    LinearLayout closeLayout;

    AATextView timerText;
    ViewSwitcher contentSwitcher;
    long remainingMillis;
    /**
     * Set once the switcher shows the close control. It guards against a second showNext, which
     * would cycle the two-child ViewSwitcher back to the timer.
     */
    boolean timerFinished;
    /**
     * Set when the countdown ends, whether or not the activity was on screen at that moment.
     */
    boolean countdownOver;

    String webUrl;
    /**
     * Server id of the ad, read from the top-level "id" and reported through AdService when the
     * call-to-action is tapped.
     */
    int adId;

    /**
     * True from onStart until onStop. It decides whether countdown callbacks may touch the views.
     */
    boolean visible = false;

    /**
     * Color.parseColor turns the color string into the status bar color; below API 21 nothing
     * happens. The bar-background flag must be set and the translucent-status flag cleared, or
     * setStatusBarColor has no effect.
     */
    void setStatusBarColor(String color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * A missing key or malformed JSON throws JSONException, which is only logged. Settings applied
     * before the failing key stay, and later ones, including webUrl, stay unset. An unparsable
     * color string makes Color.parseColor throw IllegalArgumentException, which this catch does
     * not handle.
     */
    void bindAd(String adJson) {
        try {
            JSONObject ad = new JSONObject(adJson);
            adId = ad.getInt("id");
            // The cover path inserts the folder from AdApiClient.getDensityFolder, for example
            // "/xhdpi/" on a density-2.0 screen. The icon, by contrast, loads from its URL exactly
            // as given.
            JSONObject obj = ad.getJSONObject("ad_info");
            //status bar
            setStatusBarColor(obj.getString("status_bar"));
            //image
            Picasso.get().load("https://www.adhost.example/api/assets/" + AdApiClient.getDensityFolder(this) + obj.getString("cover")).into(coverImage);
            //icon
            Picasso.get().load(obj.getString("icon")).into(iconImage);
            //icon_gravity
            switch (obj.getString("icon_gravity")) {
                // Gravity changes only for "right" or "left"; any other value keeps the layout's
                // own gravity. The cast requires the icon's parent to be a CoordinatorLayout.
                case "right": {
                    ((CoordinatorLayout.LayoutParams)iconImage.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                }
                case "left": {
                    ((CoordinatorLayout.LayoutParams)iconImage.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                }
            }

            //bg color
            backgroundLayout.setBackgroundColor(Color.parseColor(obj.getString("background_color")));
            //bg text color
            detailsText.setTextColor(Color.parseColor(obj.getString("background_text_color")));
            //btn color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 the button keeps its background drawable and only tints it. Older
                // versions replace the background with a flat color.
                callToActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(obj.getString("button_color"))));
            } else {
                callToActionButton.setBackgroundColor(Color.parseColor(obj.getString("button_color")));
            }
            //btn text color
            callToActionButton.setTextColor(Color.parseColor(obj.getString("button_text_color")));

            //header
            headerText.setText(obj.getString("header"));
            //content
            detailsText.setText(obj.getString("details"));

            //button_type
            callToActionButton.setText(obj.getString("button_type"));

            //web_url
            webUrl = obj.getString("web_url");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void setClickListeners() {
        callToActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is reported only on this tap, not on close. The activity finishes right
                // after handing off the URL.
                AppUtils.openUrl(ActivityAdsAppWithDetail.this, webUrl);
                AdService.notifyAdShown(ActivityAdsAppWithDetail.this, adId);
                finish();
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. bindAd,
     * the listeners and the countdown all use these fields.
     */
    void bindViews() {
        backgroundLayout = findViewById(ViewIds.ll_background);

        headerText = findViewById(ViewIds.tv_header);
        detailsText = findViewById(ViewIds.tv_details);
        callToActionButton = findViewById(ViewIds.tv_btn);
        timerText = findViewById(ViewIds.tv_timer);
        contentSwitcher = findViewById(ViewIds.vs);
        closeLayout = findViewById(ViewIds.ll_close_ad);

        coverImage = findViewById(ViewIds.iv_cover);
        iconImage = findViewById(ViewIds.iv_icon);


        ProgressBar progress = findViewById(ViewIds.progress);
    }

    /**
     * Five seconds with one-second ticks. Whole seconds left, then a unit label, go into
     * timerText. Integer division truncates, so 3990 ms left shows 3.
     */
    void startCountdown() {
        new CountDownTimer(5 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Ticks that arrive while the activity is stopped are dropped. If the timer
                // finishes then, onStart switches to the close control.
                if (visible) {
                    remainingMillis = millisUntilFinished;
                    timerText.setText(millisUntilFinished / 1000 + " ثانیه");
                }
            }

            public void onFinish() {
                // Recorded before the visibility check so that onStart can still make the switch.
                countdownOver = true;
                if (visible) {
                    // switch from the timer to the close control
                    contentSwitcher.showNext();
                    timerFinished = true;
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_ads_app_with_detail);

        bindViews();
        setClickListeners();

        // bindAd runs before startCountdown, so the ad content is filled in before the first tick
        // writes the timer text.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String adJson = bundle.getString("AD_JSON");
            bindAd(adJson);
            startCountdown();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
        // Handles a countdown that ended while stopped. The timerFinished check stops a later
        // restart from flipping the switcher again.
        if (countdownOver && !timerFinished) {
            contentSwitcher.showNext();
            timerFinished = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }
}
