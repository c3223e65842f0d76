package com.ellatro.instayar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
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
import com.ellatro.instayar.service.ServiceFollowLike;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import app.storage.SharedPrefs;
import app.ui.fragment.AccountFragment;
import app.ui.fragment.FollowLikeFragment;
import app.ui.fragment.GeneralSettingsFragment;
import app.ui.fragment.NothingToDoFragment;

@RunWith(RobolectricTestRunner.class)
public class EarnTest extends HostTest {

    private ActivityMain earn(String mobile, String username, String password, int type) throws Exception {
        Backend.storeUser(app, mobile);
        Backend.storeAccount(app, username, password);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The dashboard stores the earn costs and limits that this screen and its service read.
        Wait.until(() -> new SharedPrefs(app).getInt("STP8", 0) > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.replaceFragment(FollowLikeFragment.newInstance(type));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Wait.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    private static Fragment screen(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private JSONObject wallet() throws Exception {
        SharedPrefs prefs = new SharedPrefs(app);
        return new JSONObject(Backend.post("dashboard.php", "user_id", prefs.getString("UP2"),
                "login_token", prefs.getString("UP1"))).getJSONObject("data");
    }

    private void press(ActivityMain activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void followingEarnsGems() throws Exception {
        ActivityMain activity = earn("09127777771", "sara.photos", "sara-pass", 2);
        int gems = new SharedPrefs(app).getInt("UP5", 0);
        press(activity, R.id.btn);
        Wait.until(() -> new SharedPrefs(app).getInt("UP5", 0) == gems + 1);
        assertEquals(1, wallet().getInt("gem"));
    }

    @Test
    public void likingEarnsCoins() throws Exception {
        ActivityMain activity = earn("09127777772", "travel.daily", "travel-pass", 3);
        int coins = new SharedPrefs(app).getInt("UP4", 0);
        // Skipping moves on without acting; the next post is liked.
        press(activity, R.id.skip);
        Wait.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        press(activity, R.id.btn);
        Wait.until(() -> new SharedPrefs(app).getInt("UP4", 0) == coins + 1);
        assertEquals(1, wallet().getInt("coin"));
    }

    @Test
    public void refusedFollowPaysNothingAndAnEmptyListEnds() throws Exception {
        // home.cook's session was never completed (two-factor), so Instagram refuses its follow.
        Backend.storeUser(app, "09127777773");
        new com.ellatro.instayar.helper.AccountStore(app).addAccount("1003", "home.cook", "Home Cook");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.replaceFragment(FollowLikeFragment.newInstance(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 3 && screen(activity) instanceof FollowLikeFragment; i++) {
            Wait.until(() -> !(screen(activity) instanceof FollowLikeFragment)
                    || activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            if (screen(activity) instanceof FollowLikeFragment) {
                press(activity, R.id.btn);
            }
        }
        assertEquals(0, wallet().getInt("gem"));
        Wait.until(() -> screen(activity) instanceof NothingToDoFragment);
        press(activity, R.id.tv_btn_incrase_follower);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof app.ui.fragment.DashboardFragment);
    }

    @Test
    public void automaticFollowingRunsUntilStopped() throws Exception {
        ActivityMain activity = earn("09127777774", "sara.photos", "sara-pass", 2);
        press(activity, R.id.auto);
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !start.getComponent().getClassName().equals(ServiceFollowLike.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals(2, start.getIntExtra("current_type", 0));
        Robolectric.buildService(ServiceFollowLike.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Wait.until(() -> shadowOf(notifications).getNotification(32) != null
                && shadowOf(shadowOf(notifications).getNotification(32)).getContentText().toString().startsWith("3 / 5"));
        assertEquals(3, wallet().getInt("gem"));

        // The notification's stop action.
        shadowOf(notifications).getNotification(32).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceFollowLike.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void menuOpensAccountLoginAndSettingsAndTheTipShowsOnce() throws Exception {
        ActivityMain activity = earn("09127777775", "sara.photos", "sara-pass", 3);
        press(activity, R.id.setting);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_setting));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof GeneralSettingsFragment);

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
        for (int i = 0; i < 2; i++) {
            Wait.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            press(activity, R.id.btn);
            int coins = i + 1;
            Wait.until(() -> new SharedPrefs(app).getInt("UP4", 0) == coins);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView shown = findText(activity.getWindow().getDecorView(), tip);
        assertTrue(shown != null);
        ((ViewGroup) shown.getParent()).getChildAt(1).performClick();
        assertTrue(new SharedPrefs(app).getBooleanOr("19", false));
        assertTrue(findText(activity.getWindow().getDecorView(), tip) == null);
    }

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
