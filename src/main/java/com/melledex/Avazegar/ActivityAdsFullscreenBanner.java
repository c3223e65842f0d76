/*
 * Shows a full-screen image ad from the JSON in the "AD_JSON" intent extra, and closes at once if
 * the intent has no extras. bindAd loads the "image" URL into the banner and keeps "web_url".
 * Tapping the banner opens that URL, reports the ad id via AdService and finishes. A five-second
 * countdown writes the timer text, then flips the ViewSwitcher to the close control. The timer is
 * kept in a field so that onDestroy can cancel it.
 */
package com.melledex.Avazegar;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import com.melledex.Views.AATextView;
import com.squareup.picasso.Picasso;

import app.util.AppUtils;
import app.util.LayoutIds;
import app.util.ViewIds;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdsFullscreenBanner extends AppCompatActivity {

    ImageView bannerImage;
    String webUrl;
    FrameLayout closeLayout;

    AATextView timerText;
    ViewSwitcher contentSwitcher;
    long remainingMillis;
    boolean timerFinished;
    /**
     * Stays null when onCreate closed early for lack of extras.
     */
    CountDownTimer countdown;

    /**
     * Server id from the top-level "id", sent to AdService on a banner tap.
     */
    int adId;

    void setStatusBarColor(String color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * Reads "id" and the "ad_info" object. A JSONException is only logged, leaving any later
     * field, such as webUrl, unset. The image URL is used exactly as given, with no density folder
     * added.
     */
    void bindAd(String adJson) {
        try {
            JSONObject ad = new JSONObject(adJson);
            adId = ad.getInt("id");
            JSONObject obj = ad.getJSONObject("ad_info");
            //status bar
            setStatusBarColor(obj.getString("status_bar"));
            //image
            Log.d("avazegar_tag", "set_data: " + obj.getString("image"));
            Picasso.get().load(obj.getString("image")).into(bannerImage);

            //web_url
            webUrl = obj.getString("web_url");

            Log.d("avazegar_tag", "set_data: " + webUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void setClickListeners() {
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(ActivityAdsFullscreenBanner.this, webUrl);
                AdService.notifyAdShown(ActivityAdsFullscreenBanner.this, adId);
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
     * Must follow setContentView. The banner, close layout, switcher and timer text found here are
     * used by the listeners, bindAd and the countdown.
     */
    void bindViews() {
        bannerImage = findViewById(ViewIds.iv);
        ProgressBar progress = findViewById(ViewIds.progress);
        closeLayout = findViewById(ViewIds.fl_close);

        contentSwitcher = findViewById(ViewIds.vs);

        timerText = findViewById(ViewIds.tv_timer);
    }

    void startCountdown() {
        // Unlike the detail ad, ticks and finish run whether or not the activity is visible. The
        // switch to the close control happens even in the background; onDestroy cancels the timer.
        countdown = new CountDownTimer(5 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                // Integer division truncates, so 4200 ms left shows 4.
                timerText.setText(millisUntilFinished / 1000 + " ثانیه");
            }

            public void onFinish() {
                // switch from the timer to the close control
                contentSwitcher.showNext();
                timerFinished = true;
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks and onFinish from reaching views after the activity is destroyed.
        if (countdown != null) {
            countdown.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_ads_fullscreen_banner);

        bindViews();
        setClickListeners();

        Bundle bundle = getIntent().getExtras();
        // The countdown starts only when an ad was passed in; otherwise the activity finishes
        // without one.
        if (bundle != null) {
            String adJson = bundle.getString("AD_JSON");
            bindAd(adJson);
            startCountdown();
        } else {
            finish();
        }
    }
}
