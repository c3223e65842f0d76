/*
 * Drives the follow and like earning screen of ActivityMain under Robolectric, against the backend
 * that HostTest and Backend set up, and checks two things: the counters kept in SharedPrefs and
 * the server wallet read through dashboard.php. The earn helper stores a user and an account,
 * launches the activity, and waits for the dashboard to store its settings. It then swaps in
 * FollowLikeFragment of the given type and waits for the fragment's progress bar to hide. For
 * automatic runs, run takes the service intent the app asked to start, runs that service, and
 * reads its progress from notification 32. Each test stores its own mobile number, because the
 * wallet totals it asserts count only that test's rewards.
 */
package com.ellatro.instayar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cybevik.download.HostTest;
import com.cybevik.download.Wait;
import com.ellatro.instayar.activity.ActivityMain;
import com.ellatro.instayar.service.BroadcastNotificationClick;
import com.ellatro.instayar.service.ServiceFollowLike;
import com.ellatro.instayar.service.ServiceIncreaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.device.FileCookieStore;
import app.device.InstagramClient;
import app.storage.SharedPrefs;
import app.ui.fragment.AccountFragment;
import app.ui.fragment.FollowLikeFragment;
import app.ui.fragment.GeneralSettingsFragment;
import app.ui.fragment.NothingToDoFragment;

@RunWith(RobolectricTestRunner.class)
public class EarnTest extends HostTest {

    /**
     * Read through its shadow to find the run's progress notification, which the tests look up by
     * id 32.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Returns an activity showing FollowLikeFragment of the given type with its first target
     * loaded, so the caller can press at once; type 2 earns gems and type 3 earns coins in the
     * tests below.
     */
    private ActivityMain earn(String mobile, String username, String password, int type) throws Exception {
        Backend.storeUser(app, mobile);
        Backend.storeAccount(app, username, password);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The dashboard stores the earn costs and limits that this screen and its service read.
        Wait.until(() -> new SharedPrefs(app).getInt("STP8", 0) > 0);
        // idleFor moves the paused main looper's clock forward, so tasks posted with delays of up
        // to 3 seconds run; a plain idle would leave them pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.replaceFragment(FollowLikeFragment.newInstance(type));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The progress bar hides once the target has loaded; a press made before that would act on
        // nothing.
        Wait.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * The fragment now in the container, or null if there is none; the tests use it to tell which
     * screen a step reached.
     */
    private static Fragment screen(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Reads the server's totals ("gem", "coin") with the stored UP2 and UP1 values, apart from the
     * local prefs; it throws if the answer has no data object.
     */
    private JSONObject wallet() throws Exception {
        SharedPrefs prefs = new SharedPrefs(app);
        return new JSONObject(Backend.post("dashboard.php", "user_id", prefs.getString("UP2"),
                "login_token", prefs.getString("UP1"))).getJSONObject("data");
    }

    /**
     * performClick runs the listener at once but does not idle the looper, so any work it posts
     * must still be waited for.
     */
    private void press(ActivityMain activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void followingEarnsGems() throws Exception {
        ActivityMain activity = earn("09127777771", "sara.photos", "sara-pass", 2);
        // Read after the screen has loaded, so the wait compares against the count from before the
        // press: a starting 0 waits for 1.
        int gems = new SharedPrefs(app).getInt("UP5", 0);
        press(activity, R.id.btn);
        Wait.until(() -> new SharedPrefs(app).getInt("UP5", 0) == gems + 1);
        // The server must agree: this user's first follow is also its only gem.
        assertEquals(1, wallet().getInt("gem"));
    }

    @Test
    public void likingEarnsCoins() throws Exception {
        ActivityMain activity = earn("09127777772", "travel.daily", "travel-pass", 3);
        int coins = new SharedPrefs(app).getInt("UP4", 0);
        // Skipping moves on without acting; the next post is liked.
        press(activity, R.id.skip);
        // Skip loads the next target, so btn is pressed only once that load has finished.
        Wait.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        press(activity, R.id.btn);
        Wait.until(() -> new SharedPrefs(app).getInt("UP4", 0) == coins + 1);
        assertEquals(1, wallet().getInt("coin"));
    }

    @Test
    public void refusedFollowPaysNothingAndAnEmptyListEnds() throws Exception {
        // home.cook's session was never completed (two-factor), so Instagram refuses its follow.
        Backend.storeUser(app, "09127777773");
        // The account goes only into AccountStore, and Backend.storeAccount is not called for it.
        new com.ellatro.instayar.helper.AccountStore(app).addAccount("1003", "home.cook", "Home Cook");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.replaceFragment(FollowLikeFragment.newInstance(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Presses follow at most three times and stops as soon as the screen leaves
        // FollowLikeFragment; the bound keeps the test from looping forever if the list never runs
        // out.
        for (int i = 0; i < 3 && screen(activity) instanceof FollowLikeFragment; i++) {
            // Either the screen moved on or the next target has loaded; whichever comes first ends
            // the wait.
            Wait.until(() -> !(screen(activity) instanceof FollowLikeFragment)
                    || activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            // Checked again because the wait may have ended by the screen changing, which leaves
            // no button to press.
            if (screen(activity) instanceof FollowLikeFragment) {
                press(activity, R.id.btn);
            }
        }
        // None of the refused follows earned a gem on the server.
        assertEquals(0, wallet().getInt("gem"));
        Wait.until(() -> screen(activity) instanceof NothingToDoFragment);
        // The empty-list screen's button leads to the dashboard, once idle has let the fragment
        // transaction commit.
        press(activity, R.id.tv_btn_incrase_follower);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof app.ui.fragment.DashboardFragment);
    }

    /** The service that the app asked Android to start, as Android runs it. */
    private ServiceController<? extends Service> run(Class<? extends Service> kind) {
        // Started-service intents queue in order, so earlier ones for other services are skipped
        // until one for kind is found; if none matches, the queue returns null and getComponent
        // throws.
        Intent start = shadowOf(app).getNextStartedService();
        while (!start.getComponent().getClassName().equals(kind.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // The service is built with the app's own intent, so the extras it reads, such as
        // current_type, are those the screen sent.
        return Robolectric.buildService(kind, start).create().startCommand(0, 1);
    }

    /**
     * Returns "" when notification 32 is absent, so the waits can call startsWith before the run
     * has posted anything.
     */
    private String progress() {
        Notification shown = shadowOf(notifications).getNotification(32);
        return shown == null ? "" : shadowOf(shown).getContentText().toString();
    }

    /** Stops the run from its notification at its first target; Android then ends the service. */
    private void stopAtTheFirstTarget(ServiceController<? extends Service> service) throws Exception {
        // Waits until the progress text shows the first target done, so the stop lands in the
        // middle of the run.
        Wait.until(() -> progress().startsWith("1 / 5"));
        // The gem count at the stop; the run must add nothing after this.
        int gems = wallet().getInt("gem");
        // Fires the notification's first action as a tap would, and idle delivers it.
        shadowOf(notifications).getNotification(32).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> stopped = new ArrayList<>();
        // Drains every stopped-service intent, since more than one may be queued.
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(stop.getComponent().getClassName());
        }
        assertTrue(stopped.contains(service.get().getClass().getName()));
        service.destroy();
        // A fixed real-time pause, because Wait.until cannot prove that a reward never arrives;
        // after it, an unchanged count shows the stopped run earned nothing more.
        Thread.sleep(3000);
        assertEquals(gems, wallet().getInt("gem"));
        // The notification went with the service and was not posted again.
        assertEquals("", progress());
    }

    @Test
    public void automaticLikingFliesEachRewardIntoTheBar() throws Exception {
        ActivityMain activity = earn("09127777774", "travel.daily", "travel-pass", 3);
        // Meanwhile the user likes the post shown in Instagram itself, so the run starts at a post
        // that the screen was not showing.
        new InstagramClient("travel.daily", new FileCookieStore(app.getCacheDir()).load("travel.daily")).like("Bsunset01");
        // The local coin count before the run starts.
        int coins = new SharedPrefs(app).getInt("UP4", 0);
        press(activity, R.id.auto);
        ServiceController<? extends Service> service = run(ServiceFollowLike.class);
        // The service received the screen's type, 3 for liking.
        assertEquals(3, service.getIntent().getIntExtra("current_type", 0));
        // Two targets done means two coins on the server.
        Wait.until(() -> progress().startsWith("2 / 5"));
        assertEquals(2, wallet().getInt("coin"));
        // The coin bar shows the first reward, for example "1" when coins started at 0, which
        // proves a reward from the run reached the bar.
        Wait.until(() -> String.valueOf(coins + 1).equals(((TextView) activity.findViewById(R.id.tv_coins)).getText().toString()));
        // The run ends within the test, so no later test's screen gets its broadcasts.
        service.destroy();
        // Waits until the service has called stopSelf after destroy, so nothing from it is still
        // running.
        Wait.until(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void leavingAutomaticModeBringsBackEarningByHand() throws Exception {
        ActivityMain activity = earn("09127777770", "travel.daily", "travel-pass", 3);
        // With STP9 at 1, the progress below waits for "1 / 1", a run of a single target.
        new SharedPrefs(app).putInt("STP9", 1);
        press(activity, R.id.auto);
        run(ServiceFollowLike.class);
        Wait.until(() -> progress().startsWith("1 / 1"));
        // The button's by-hand label returns once the one-target run has ended.
        Wait.until(() -> app.getString(R.string.like_post_and_gain_coin).equals(((TextView) activity.findViewById(R.id.btn)).getText().toString()));
        // The targets come again before the next like by hand.
        Wait.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        int coins = new SharedPrefs(app).getInt("UP4", 0);
        press(activity, R.id.btn);
        Wait.until(() -> new SharedPrefs(app).getInt("UP4", 0) == coins + 1);
        // Two coins in all: one from the run and one by hand.
        assertEquals(2, wallet().getInt("coin"));
    }

    @Test
    public void turningAutomaticModeOffShowsEarningByHandAtOnce() throws Exception {
        ActivityMain activity = earn("09127777780", "travel.daily", "travel-pass", 3);
        // Two presses switch automatic mode on and then off again; the service the first press
        // asked for is never run here.
        press(activity, R.id.auto);
        press(activity, R.id.auto);
        // Checked with no idle or wait, so the label must change within the click itself.
        assertEquals(app.getString(R.string.like_post_and_gain_coin), ((TextView) activity.findViewById(R.id.btn)).getText().toString());
    }

    @Test
    public void twoQuickLikesBothReachTheWallet() throws Exception {
        ActivityMain activity = earn("09127777781", "sara.photos", "sara-pass", 3);
        int coins = new SharedPrefs(app).getInt("UP4", 0);
        // The second like comes while the first reward still flies to the bar: no frame is drawn
        // until both answers are in.
        ShadowChoreographer.setPaused(true);
        // Each press waits only for the next target to load, not for the reward, so the second
        // like starts before the first reward lands.
        for (int like = 0; like < 2; like++) {
            press(activity, R.id.btn);
            Wait.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
        // Frames resume, and both rewards must reach the local count: coins + 2.
        ShadowChoreographer.setPaused(false);
        Wait.until(() -> new SharedPrefs(app).getInt("UP4", 0) == coins + 2);
    }

    @Test
    public void stoppingTheAutomaticRunEndsItsWork() throws Exception {
        // Type 2, so the run follows accounts.
        ActivityMain activity = earn("09127777776", "travel.daily", "travel-pass", 2);
        press(activity, R.id.auto);
        stopAtTheFirstTarget(run(ServiceFollowLike.class));
    }

    @Test
    public void theNewsStartedRunStopsFromItsNotification() throws Exception {
        earn("09127777778", "travel.daily", "travel-pass", 2);
        // Sends BroadcastNotificationClick the action and JSON payload it handles, and idle runs
        // the receiver; run then expects ServiceIncreaseActivity to have been asked to start.
        app.sendBroadcast(new Intent(app, BroadcastNotificationClick.class).setAction("BNIA").putExtra("json", "{\"type\":2}"));
        shadowOf(Looper.getMainLooper()).idle();
        stopAtTheFirstTarget(run(ServiceIncreaseActivity.class));
    }

    @Test
    public void targetsLeaveOutOwnPostsAndWhatIsLiked() throws Exception {
        ActivityMain activity = earn("09127777779", "travel.daily", "travel-pass", 3);
        // No bound on the loop: it ends only when the screen leaves FollowLikeFragment, that is,
        // when the like list runs out.
        while (screen(activity) instanceof FollowLikeFragment) {
            press(activity, R.id.btn);
            Wait.until(() -> !(screen(activity) instanceof FollowLikeFragment)
                    || activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
        // Three posts of the other accounts; travel.daily's own post is not offered.
        assertEquals(3, wallet().getInt("coin"));
        // Opening the like screen again goes straight to NothingToDoFragment, so posts already
        // liked are not offered again.
        activity.replaceFragment(FollowLikeFragment.newInstance(3));
        Wait.until(() -> screen(activity) instanceof NothingToDoFragment);
    }

    @Test
    public void menuOpensAccountLoginAndSettingsAndTheTipShowsOnce() throws Exception {
        ActivityMain activity = earn("09127777775", "sara.photos", "sara-pass", 3);
        // The settings button opens a popup; its click listener is called directly with the chosen
        // item instead of clicking a menu view.
        press(activity, R.id.setting);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_setting));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof GeneralSettingsFragment);

        // The like screen is opened again because the menu button belongs to it.
        activity.replaceFragment(FollowLikeFragment.newInstance(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Wait.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        press(activity, R.id.setting);
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_add_account));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof AccountFragment);

        // The tip about more accounts shows from the second reward on, once.
        activity.replaceFragment(FollowLikeFragment.newInstance(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String tip = app.getString(R.string.add_multiple_account_msg);
        // Two likes, each waited for until the local count reaches i + 1, which assumes UP4
        // started at 0.
        for (int i = 0; i < 2; i++) {
            Wait.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            press(activity, R.id.btn);
            int coins = i + 1;
            Wait.until(() -> new SharedPrefs(app).getInt("UP4", 0) == coins);
        }
        // One more second lets the tip that follows the second reward appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView shown = findText(activity.getWindow().getDecorView(), tip);
        assertTrue(shown != null);
        ((ViewGroup) shown.getParent()).getChildAt(1).performClick();
        // The tip's sibling at index 1 is clicked to close it, which sets pref "19" to true and
        // removes the tip.
        assertTrue(new SharedPrefs(app).getBooleanOr("19", false));
        assertTrue(findText(activity.getWindow().getDecorView(), tip) == null);
    }

    /**
     * A depth-first search of the view tree that returns the first TextView whose text matches
     * exactly, or null if none does.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
