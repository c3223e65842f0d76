/*
 * Drives the orders screen that Backend.openScreen opens inside ActivityMain, in three states: one
 * order placed beforehand, no orders, and no network at start. The tests check the row's type and
 * remaining count, the empty view, the hidden loading view after returning from another screen,
 * and the retry from the no-internet screen.
 */
package com.ellatro.instayar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybevik.download.HostTest;
import com.cybevik.download.Wait;
import com.ellatro.instayar.activity.ActivityMain;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.fragment.HelpFragment;
import app.ui.fragment.NoInternetFragment;
import app.ui.fragment.OrdersFragment;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends HostTest {

    private ActivityMain openOrders() {
        return Backend.openScreen(app, OrdersFragment.newInstance());
    }

    @Test
    public void ordersShowTheirTypeAndWhatRemains() throws Exception {
        JSONObject user = Backend.storeUser(app, "09126666666");
        // A 5-follower order is posted before the screen opens, so the list shows one row whose
        // remaining text ends with that count.
        Backend.post("order_follower.php", "user_id", user.getString("user_id"), "login_token", user.getString("login_token"),
                "count", "5", "target_id", "1001");
        ActivityMain activity = openOrders();
        RecyclerView list = activity.findViewById(R.id.rv);
        Wait.until(() -> list.getChildCount() == 1);
        assertEquals("افزایش فالوور", ((TextView) list.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_remaining)).getText().toString().endsWith("5"));

        // Back from another screen, the loaded orders show without the spinner.
        activity.replaceFragment(HelpFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        // popBackStackImmediate restores the orders screen synchronously, so the loading view can
        // be checked with no further idling.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
    }

    @Test
    public void noOrdersShowsTheEmptyView() throws Exception {
        Backend.storeUser(app, "09127777772");
        ActivityMain activity = openOrders();
        Wait.until(() -> activity.findViewById(R.id.ll_nothing_found).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutNetworkTheRetryReloadsTheOrders() throws Exception {
        Backend.storeUser(app, "09127777773");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before being cleared so it can be put back before the retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityMain activity = openOrders();
        // Opening with no active network shows NoInternetFragment in place of the orders.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NoInternetFragment);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // This button on the no-internet screen triggers the reload; the network is restored just
        // before it so the reload can succeed.
        activity.findViewById(R.id.tv_btn_incrase_follower).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh user has no orders, so a successful reload ends on the empty view.
        Wait.until(() -> activity.findViewById(R.id.ll_nothing_found).getVisibility() == View.VISIBLE);
    }
}
