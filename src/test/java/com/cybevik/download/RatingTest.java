/*
 * Drives the rating screen the way a user does and checks where each choice leads: back on the
 * downloader opens it, a happy face leads to the store listing, and a sad or neutral face opens
 * feedback whose sending ends in a toast. Each test builds ActivityRating through Robolectric,
 * taps a mood with tap, and reads the outcome from started intents, the finishing flag or the
 * latest toast text. The main looper only moves when a test idles it, so each step that posts work
 * is followed by an idle or a Wait.until.
 */
package com.cybevik.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.storage.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class RatingTest extends HostTest {

    private ActivityRating openRating() {
        return Robolectric.buildActivity(ActivityRating.class).setup().get();
    }

    /**
     * Idles 4 s of looper time first so work the screen posted during setup has run. It then sends
     * a down and an up event 50 ms apart inside the view's bounds, through dispatchTouchEvent
     * rather than performClick, and idles again so the handlers they post run before the caller
     * checks.
     */
    private void tap(ActivityRating rating, int mood) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View view = rating.findViewById(mood);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 6, 6, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        // Reads the newest toast's text from its custom layout, whose id comes from the other
        // package's R. With no toast shown yet, getLatestToast gives null and this throws, so it
        // is only called once a toast must exist.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.ellatro.instayar.R.id.textview_toast)).getText().toString();
    }

    @Test
    public void backOnTheDownloaderOpensRatingAndHappyLeadsToTheStore() {
        new DownloadDao(app).insertDownload("t", "https://www.instagram.com/p/Bsunset01/", "img", "[{\"url\":\"/missing.png\"}]");
        ActivityHyperSaver saver = Robolectric.buildActivity(ActivityHyperSaver.class).setup().get();
        // The back press is tried only after background work has stored 1 under QW1.
        Wait.until(() -> new SharedPrefs(app).getInt("QW1", 0) == 1);
        saver.onBackPressed();
        assertEquals(ActivityRating.class.getName(), shadowOf(saver).getNextStartedActivity().getComponent().getClassName());

        ActivityRating rating = openRating();
        assertEquals(View.VISIBLE, rating.findViewById(Ids.tv_you_are_vip).getVisibility());
        tap(rating, Ids.iv_happy);
        rating.findViewById(Ids.tv_submit).performClick();
        assertEquals("market://details?id=com.ellatro.instayar", shadowOf(rating).getNextStartedActivity().getDataString());
        assertTrue(rating.isFinishing());
        // After a happy rating the dialog is no longer due.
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
        // With no active network the send fails its connectivity check; the saved NetworkInfo is
        // put back before the next send.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        text.setText("دانلود ویدیو کند است");
        send.performClick();
        assertEquals(app.getString(AppStrings.internet_is_not_connected), toast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        send.performClick();
        Wait.until(() -> app.getString(AppStrings.thanks).equals(toast()));
        assertTrue(rating.isFinishing());

        ActivityRating second = openRating();
        tap(second, Ids.iv_neutral);
        ((TextView) second.findViewById(Ids.et)).setText("   ");
        second.findViewById(Ids.iv_send).performClick();
        Wait.until(second::isFinishing);
        assertEquals(app.getString(AppStrings.unfortunately_error_occurred), toast());
    }

    @Test
    public void feedbackScreenLeftEarlyOrWhileSendingShowsNothing() {
        // Left (rotated) at once: the keyboard it was about to show is not asked for.
        ActivityController<ActivityRating> early = Robolectric.buildActivity(ActivityRating.class).setup();
        tap(early.get(), Ids.iv_sad);
        // Destroyed right after the sad tap; idling 1 s then runs whatever the tap had posted,
        // against a screen that is gone.
        early.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Left while the text is sent: the answer has no screen to show on.
        ActivityController<ActivityRating> controller = Robolectric.buildActivity(ActivityRating.class).setup();
        tap(controller.get(), Ids.iv_sad);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TextView) controller.get().findViewById(Ids.et)).setText("ویدیو ذخیره نشد");
        controller.get().findViewById(Ids.iv_send).performClick();
        controller.pause().stop().destroy();
        // Wait.until on a wall-clock deadline keeps the main looper running for 2 s, so a late
        // answer would have had its chance to show a toast.
        long end = System.currentTimeMillis() + 2000;
        Wait.until(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getLatestToast());
    }
}
