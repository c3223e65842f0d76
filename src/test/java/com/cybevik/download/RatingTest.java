package com.cybevik.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cybevik.download.activity.ActivityHyperSaver;
import com.cybevik.download.database.DownloadDao;
import com.cybevik.download.rating.ActivityRating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.storage.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class RatingTest extends HostTest {

    private ActivityRating openRating() {
        return Robolectric.buildActivity(ActivityRating.class).setup().get();
    }

    private void tap(ActivityRating rating, int mood) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View view = rating.findViewById(mood);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 6, 6, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.ellatro.instayar.R.id.textview_toast)).getText().toString();
    }

    @Test
    public void backOnTheDownloaderOpensRatingAndHappyLeadsToTheStore() {
        new DownloadDao(app).insertDownload("t", "https://www.instagram.com/p/Bsunset01/", "img", "[{\"url\":\"/missing.png\"}]");
        ActivityHyperSaver saver = Robolectric.buildActivity(ActivityHyperSaver.class).setup().get();
        Wait.until(() -> new SharedPrefs(app).getInt("QW1", 0) == 1);
        saver.onBackPressed();
        assertEquals(ActivityRating.class.getName(), shadowOf(saver).getNextStartedActivity().getComponent().getClassName());

        ActivityRating rating = openRating();
        assertEquals(View.VISIBLE, rating.findViewById(Ids.tv_you_are_vip).getVisibility());
        tap(rating, Ids.iv_happy);
        rating.findViewById(Ids.tv_submit).performClick();
        assertEquals("market://details?id=com.ellatro.instayar", shadowOf(rating).getNextStartedActivity().getDataString());
        assertTrue(rating.isFinishing());
        assertFalse(ActivityRating.shouldShowRatingDialog(app));
    }

    @Test
    public void feedbackIsSentOrItsErrorShown() {
        ActivityRating rating = openRating();
        tap(rating, Ids.iv_sad);
        TextView text = rating.findViewById(Ids.et);
        View send = rating.findViewById(Ids.iv_send);

        send.performClick();
        assertEquals(app.getString(AppStrings.please_enter_your_opinion), toast());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        text.setText("دانلود ویدیو کند است");
        send.performClick();
        assertEquals(app.getString(AppStrings.internet_is_not_connected), toast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        send.performClick();
        Wait.until(() -> app.getString(AppStrings.thanks).equals(toast()));
        assertFalse(rating.isFinishing());

        ActivityRating second = openRating();
        tap(second, Ids.iv_neutral);
        ((TextView) second.findViewById(Ids.et)).setText("   ");
        second.findViewById(Ids.iv_send).performClick();
        Wait.until(second::isFinishing);
        assertEquals(app.getString(AppStrings.unfortunately_error_occurred), toast());
    }
}
