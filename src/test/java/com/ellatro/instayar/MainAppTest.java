/*
 * Checks how ActivityMain routes at launch and through its drawer, coin bar and startup settings
 * fetch. The launch helper merges any extras and data into the package's launch intent, sets up
 * the activity and idles once. Routing depends on stored state: with no user, login shows; with a
 * user and no accounts in UP3, the no-account dashboard shows; once an account is stored, the
 * dashboard shows; and a NOTIFICATION_INTENT of "downgram" opens the downloader with the drawer
 * locked.
 */
package com.ellatro.instayar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybevik.download.HostTest;
import com.cybevik.download.Wait;
import com.cybevik.download.instagram.DownloadFragment;
import com.ellatro.instayar.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.storage.SharedPrefs;
import app.ui.fragment.DashboardFragment;
import app.ui.fragment.FollowLikeFragment;
import app.ui.fragment.GeneralSettingsFragment;
import app.ui.fragment.HelpFragment;
import app.ui.fragment.LoginFragment;
import app.ui.fragment.NoAccountDashboardFragment;
import app.ui.fragment.OrdersFragment;
import app.ui.fragment.SupportFragment;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest extends HostTest {

    private ActivityMain launch(Intent extra) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The extra's data is copied too, because putExtras copies only the extras.
        if (extra != null) {
            intent.putExtras(extra).setData(extra.getData());
        }
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment screen(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startRoutesToTheScreenForTheStoredState() throws Exception {
        // Nothing stored, so the login screen shows.
        assertTrue(screen(launch(null)) instanceof LoginFragment);

        Backend.storeUser(app, "09121111111");
        assertTrue(screen(launch(null)) instanceof NoAccountDashboardFragment);

        // One account stored as the JSON list under UP3 is enough to reach the full dashboard.
        new SharedPrefs(app).putString("UP3", "[{\"IP1\":\"1001\",\"IP2\":\"sara.photos\",\"IP3\":\"Sara\"}]");
        assertTrue(screen(launch(null)) instanceof DashboardFragment);

        ActivityMain downloader = launch(new Intent().putExtra("NOTIFICATION_INTENT", "downgram"));
        assertTrue(screen(downloader) instanceof DownloadFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) downloader.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        Backend.storeUser(app, "09121111111");
        ActivityMain activity = launch(null);
        RecyclerView drawer = activity.findViewById(R.id.rv_drawer);
        // Screens expected for drawer positions 0 to 6 in order; positions 1 and 2 both open
        // FollowLikeFragment.
        Class<?>[] screens = {DashboardFragment.class, FollowLikeFragment.class, FollowLikeFragment.class,
                OrdersFragment.class, HelpFragment.class, GeneralSettingsFragment.class, SupportFragment.class};
        for (int i = 0; i < screens.length; i++) {
            activity.findViewById(R.id.iv_drawer).performClick();
            // A view holder exists only for rows that are laid out, so each row is scrolled into
            // view and idled before it is looked up.
            drawer.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            drawer.findViewHolderForAdapterPosition(i).itemView.performClick();
            // Three seconds of fake time let delayed fragment work finish before the screen is
            // checked.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            assertTrue(i + ": " + screen(activity), screens[i].isInstance(screen(activity)));
        }
        // Back closes an open drawer first.
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Opened without animation so one second of idle is enough for it to count as open.
        drawerLayout.openDrawer(Gravity.START, false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        // Back only closed the drawer: the activity is not finishing and the screen is unchanged.
        assertFalse(activity.isFinishing());
        assertTrue(screen(activity) instanceof SupportFragment);
        // The last item logs out; with no account left the no-account screen shows.
        activity.findViewById(R.id.iv_drawer).performClick();
        drawer.scrollToPosition(7);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Position 7 logs out, and with no account left the no-account screen shows.
        drawer.findViewHolderForAdapterPosition(7).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof NoAccountDashboardFragment);
    }

    @Test
    public void coinBarOpensTheShopOrSaysItIsClosed() throws Exception {
        Backend.storeUser(app, "09121111111");
        ActivityMain activity = launch(null);
        activity.findViewById(R.id.ll_coins).performClick();
        // With STP1 unset, the coin bar only shows the shop-closed toast.
        assertEquals(app.getString(R.string.shop_is_closed),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview_toast)).getText().toString());
        new SharedPrefs(app).putBoolean("STP1", true);
        activity.findViewById(R.id.ll_coins).performClick();
        // With STP1 true, the bar opens the purchase screen once idle commits the transaction.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof app.ui.fragment.PurchaseFragment);
    }

    @Test
    public void startFetchesSettingsAndSubscribesToPush() throws Exception {
        launch(null);
        SharedPrefs prefs = new SharedPrefs(app);
        // The launch fetches settings in the background; SSP4 above 0 marks that they have been
        // stored, and only then are the other values checked.
        Wait.until(() -> prefs.getLong("SSP4", 0) > 0);
        assertEquals("webview", prefs.getString("SSP1"));
        assertEquals(1500, prefs.getInt("SSP2", 0));
        assertFalse(prefs.getString("SP1").isEmpty());
        assertTrue(prefs.getBooleanOr("IS_SUBSCRIBED", false));
    }
}
