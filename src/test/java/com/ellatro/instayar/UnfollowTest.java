/*
 * Drives the unfollow finder reached from the first tool on the main screen, using accounts set up
 * by Backend. openFinder stores a user and account, launches the app's launch activity, waits for
 * the posts list, lets two seconds of delayed main-thread work run, opens the finder and waits for
 * its content view. names() and row() read only the rows currently attached to the list, matched
 * by their username text. The tests cover the tabs, unfollowing with a fresh or expired session,
 * the whitelist across finder restarts, the penalty warning for exchanges, and the row menu;
 * FollowTask.running is static, so unfollow tests wait for it to clear.
 */
package com.ellatro.instayar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybevik.download.HostTest;
import com.cybevik.download.Wait;
import com.ellatro.instayar.activity.ActivityMain;
import com.ellatro.instayar.helper.account.FollowTask;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.device.InstagramClient;
import app.ui.fragment.UnfollowFragment;

@RunWith(RobolectricTestRunner.class)
public class UnfollowTest extends HostTest {

    private ActivityMain openFinder(String mobile) throws Exception {
        Backend.storeUser(app, mobile);
        Backend.storeAccount(app, "sara.photos", "sara-pass");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Wait.until(() -> ((RecyclerView) activity.findViewById(R.id.rv_posts)).getChildCount() > 0);
        // Advancing the main looper two seconds lets delayed work on the main screen finish before
        // the tools list is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((RecyclerView) activity.findViewById(R.id.rv_tools)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof UnfollowFragment);
        Wait.until(() -> activity.findViewById(R.id.ll_ui).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static Fragment screen(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Idles first so pending list updates are applied; rows without a username view are skipped,
     * and rows scrolled out of view are not counted.
     */
    private static List<String> names(ActivityMain activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_userName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void finderListsWhoDoesNotFollowBackAndFans() throws Exception {
        ActivityMain activity = openFinder("09128888881");
        assertEquals(List.of("home.cook"), names(activity));
        activity.findViewById(R.id.ll_fants).performClick();
        assertEquals(List.of("close.friends"), names(activity));
    }

    /**
     * Returns null when no attached row shows the name, so callers rely on the name being listed.
     */
    private View row(ActivityMain activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_userName);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void unfollowingRemovesTheAccountOnInstagram() throws Exception {
        ActivityMain activity = openFinder("09128888882");
        row(activity, "home.cook").findViewById(R.id.tv_btn_incrase_follower).performClick();
        // Waiting for FollowTask.running to clear keeps the background unfollow from carrying into
        // the next test.
        Wait.until(() -> !names(activity).contains("home.cook") && !FollowTask.running);
        // It stays out of the list after another tab.
        activity.findViewById(R.id.ll_fants).performClick();
        activity.findViewById(R.id.ll_unfollows).performClick();
        assertFalse(names(activity).contains("home.cook"));
        // A separate client logs in and reads the followings of id "1001", so the unfollow is
        // checked on the service and not only in the list.
        InstagramClient sara = new InstagramClient();
        sara.login("sara.photos", "sara-pass");
        JSONArray following = sara.getFollowings("1001");
        for (int i = 0; i < following.length(); i++) {
            assertFalse("home.cook".equals(following.getJSONObject(i).getString("username")));
        }
    }

    @Test
    public void anExpiredSessionIsReopenedFromTheSavedOneBeforeUnfollowing() throws Exception {
        ActivityMain activity = openFinder("09128888886");
        // Overwriting the session cookie forces the unfollow to meet an expired session; the final
        // check shows the cookie was replaced.
        activity.getInstagramClient().getCookies().put("sessionid", "expired");
        row(activity, "home.cook").findViewById(R.id.tv_btn_incrase_follower).performClick();
        Wait.until(() -> !names(activity).contains("home.cook") && !FollowTask.running);
        InstagramClient sara = new InstagramClient();
        sara.login("sara.photos", "sara-pass");
        assertFalse(sara.getFollowings("1001").toString().contains("home.cook"));
        assertFalse("expired".equals(activity.getInstagramClient().getCookies().get("sessionid")));
    }

    @Test
    public void whitelistKeepsAnAccountOutOfTheUnfollowList() throws Exception {
        ActivityMain activity = openFinder("09128888883");
        // The row menu's second item adds it to the whitelist (as a long press does).
        chooseFromRowMenu(activity, row(activity, "home.cook"), 1);
        assertFalse(names(activity).contains("home.cook"));
        activity.findViewById(R.id.ll_whitelist).performClick();
        assertEquals(List.of("home.cook"), names(activity));

        // Kept across restarts: a new finder still leaves it out of the unfollow list.
        ActivityMain again = openFinder("09128888883");
        assertTrue(names(again).isEmpty());

        // Removed again from its tab, it is back in the unfollow list of the next finder.
        again.findViewById(R.id.ll_whitelist).performClick();
        assertEquals(List.of("home.cook"), names(again));
        // On the whitelist tab this button removes the account from the whitelist, which empties
        // the tab.
        row(again, "home.cook").findViewById(R.id.tv_btn_incrase_follower).performClick();
        assertTrue(names(again).isEmpty());
        // A third finder for the same user lists the account again among those to unfollow.
        assertEquals(List.of("home.cook"), names(openFinder("09128888883")));
    }

    @Test
    public void unfollowingAnExchangeCostsGemsAfterTheWarning() throws Exception {
        unfollowAnExchangeAfterTheWarningOn(R.id.ll_exchange);
    }

    @Test
    public void theWarningAnsweredOnAnotherTabStillUnfollows() throws Exception {
        // The exchange's row is no longer listed when the answer comes.
        unfollowAnExchangeAfterTheWarningOn(R.id.ll_fants);
    }

    /** Unfollows an exchange; the user is on the tab given when the warning answers. */
    private void unfollowAnExchangeAfterTheWarningOn(int tab) throws Exception {
        // sara.photos followed travel.daily through the app's earn screen, which paid a gem.
        org.json.JSONObject user = Backend.storeUser(app, "09128888884");
        Backend.post("earn.php", "user_id", user.getString("user_id"), "login_token", user.getString("login_token"),
                "type", "2", "target_id", "1002", "username", "sara.photos");
        ActivityMain activity = openFinder("09128888884");
        activity.findViewById(R.id.ll_exchange).performClick();
        assertEquals(List.of("travel.daily"), names(activity));
        row(activity, "travel.daily").findViewById(R.id.tv_btn_incrase_follower).performClick();
        // Unfollowing an exchange first starts ActivityPenalty for a result instead of unfollowing
        // at once.
        android.content.Intent warning = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.ellatro.instayar.activity.ActivityPenalty.class.getName(), warning.getComponent().getClassName());
        activity.findViewById(tab).performClick();
        // A RESULT_OK result stands for the user accepting the warning.
        shadowOf(activity).receiveResult(warning, android.app.Activity.RESULT_OK, null);
        Wait.until(() -> {
            try {
                // The current login token is read from UP1 at each check; the loop ends once the
                // dashboard reports zero gems.
                return new org.json.JSONObject(Backend.post("dashboard.php", "user_id", user.getString("user_id"),
                        "login_token", new app.storage.SharedPrefs(app).getString("UP1"))).getJSONObject("data").getInt("gem") == 0;
            } catch (Exception e) {
                // Checked exceptions are wrapped so the lambda can throw them and they surface as
                // test failures.
                throw new AssertionError(e);
            }
        });
        // The unfollow run ends within the test; its guard is process-wide.
        Wait.until(() -> !FollowTask.running);
    }

    private static void chooseFromRowMenu(ActivityMain activity, View row, int position) {
        // A row click opens the row menu in a new window, which becomes the last view held by the
        // shadow window manager.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        android.widget.ListView menu = find(windows.get(windows.size() - 1));
        // A new item view is built from the adapter for the click, so the item need not be
        // attached on screen.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView met, or null when the tree has none.
     */
    private static android.widget.ListView find(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rowMenuOpensTheProfileAndTheHdPicture() throws Exception {
        ActivityMain activity = openFinder("09128888885");
        // Item 0 opens the account's profile link and item 2 starts ActivityHD with the username
        // as the "userName" extra.
        chooseFromRowMenu(activity, row(activity, "home.cook"), 0);
        android.content.Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://instagram.com/home.cook", profile.getDataString());
        chooseFromRowMenu(activity, row(activity, "home.cook"), 2);
        android.content.Intent hd = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.ellatro.instayar.activity.ActivityHD.class.getName(), hd.getComponent().getClassName());
        assertEquals("home.cook", hd.getStringExtra("userName"));
    }
}
