/*
 * Checks the logged-in dashboard of ActivityMain: the profile, posts, tools and wallet it shows,
 * ordering followers and likes at their cost, the queue of dashboard messages, the order sheet and
 * the coin shop. Each test stores a backend user and an Instagram account through Backend before
 * starting the activity, so the dashboard loads straight away. The wallet is read back from
 * SharedPrefs (coins under UP4, gems under UP5) or checked against the backend's orders. Screens
 * opened for a result are answered by hand through receiveResult, and screens reached through a
 * NOTIFICATION_INTENT extra are awaited by fragment class.
 */
package com.ellatro.instayar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybevik.download.HostTest;
import com.cybevik.download.Wait;
import com.ellatro.instayar.activity.ActivityDialog;
import com.ellatro.instayar.activity.ActivityMain;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.storage.SharedPrefs;
import app.ui.fragment.DashboardFragment;
import app.ui.fragment.FollowLikeFragment;
import app.ui.fragment.HelpFragment;
import app.ui.fragment.PurchaseFragment;
import stubs.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends HostTest {

    private ActivityMain open(String mobile, Intent extra) throws Exception {
        return open(mobile, extra, true);
    }

    /**
     * Seeds the user and the account, then starts from the launcher intent with any extras merged
     * in. Waiting for the first post and 2 s more lets the dashboard finish loading; tests that
     * jump to another screen pass false and wait for that screen instead.
     */
    private ActivityMain open(String mobile, Intent extra, boolean waitForPosts) throws Exception {
        Backend.storeUser(app, mobile);
        Backend.storeAccount(app, "sara.photos", "sara-pass");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extra != null) {
            intent.putExtras(extra);
        }
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        if (waitForPosts) {
            Wait.until(() -> ((RecyclerView) activity.findViewById(R.id.rv_posts)).getChildCount() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment screen(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Lists the user's orders at the backend, signed with the id and token that Backend.storeUser
     * left in UP2 and UP1.
     */
    private JSONArray orders() throws Exception {
        SharedPrefs prefs = new SharedPrefs(app);
        return new JSONObject(Backend.post("orders.php", "user_id", prefs.getString("UP2"), "login_token", prefs.getString("UP1")))
                .getJSONArray("data");
    }

    @Test
    public void dashboardShowsProfilePostsToolsAndWallet() throws Exception {
        ActivityMain activity = open("09121111111", null);
        assertEquals("2", text(activity, R.id.tv_follower_count));
        // The backend's setting asks for the background check of the saved sessions.
        java.util.List<String> started = new java.util.ArrayList<>();
        // Drains the whole queue of started services, so ServiceJoker counts wherever it sits in
        // it.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(com.ellatro.instayar.service.ServiceJoker.class.getName()));
        // One post, three tools, and the 30 gems and 40 coins this user starts with.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_posts)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_tools)).getAdapter().getItemCount());
        assertEquals("30", text(activity, R.id.tv_gems));
        assertEquals("40", text(activity, R.id.tv_coins));
    }

    @Test
    public void orderingFollowersAndLikesTakesTheRealCost() throws Exception {
        ActivityMain activity = open("09126666666", null);
        activity.findViewById(R.id.tv_btn_incrase_follower).performClick();
        ((TextView) activity.findViewById(R.id.et_request_count)).setText("10");
        activity.findViewById(R.id.tv_btn_confirm_request).performClick();
        // Each follower costs 2 gems: 10 of them take 20 of the 30, leaving 10.
        Wait.until(() -> new SharedPrefs(app).getInt("UP5", 0) == 30 - 10 * 2);
        assertEquals("follow", orders().getJSONObject(0).getString("type"));

        // 20 more followers cost 40 gems, more than the 10 left.
        activity.findViewById(R.id.tv_btn_incrase_follower).performClick();
        ((TextView) activity.findViewById(R.id.et_request_count)).setText("20");
        // The shortfall is the 40 needed minus the 10 left, so the message asks for 30 more and
        // the button offers free gems.
        assertEquals(app.getString(R.string.need_more_gem, 30), text(activity, R.id.tv_need_more));
        assertEquals(app.getString(R.string.get_free_gem), text(activity, R.id.btn_free));
        activity.findViewById(R.id.btn_free).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The free-gem button leads to the follow and like screen.
        assertTrue(screen(activity) instanceof FollowLikeFragment);

        ActivityMain again = open("09126666666", null);
        RecyclerView posts = again.findViewById(R.id.rv_posts);
        // Clicking a post opens the like order for that post.
        posts.getChildAt(0).findViewById(R.id.root).performClick();
        ((TextView) again.findViewById(R.id.et_request_count)).setText("5");
        again.findViewById(R.id.tv_btn_confirm_request).performClick();
        // A like costs 1 coin: 5 likes take the 40 coins down to 35.
        Wait.until(() -> new SharedPrefs(app).getInt("UP4", 0) == 40 - 5);
        // The like is the second order, after the follow order placed earlier.
        assertEquals("like", orders().getJSONObject(1).getString("type"));
    }

    @Test
    public void messagesOfTheDashboardOpenInTurn() throws Exception {
        ActivityMain activity = open("09125555555", null);
        // The dashboard opens ActivityDialog for a result to show its messages one after another.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityDialog.class.getName(), dialog.getComponent().getClassName());
        ActivityDialog messages = Robolectric.buildActivity(ActivityDialog.class, dialog).setup().get();
        assertEquals(app.getString(R.string.daily_view), text(messages, R.id.gift_detail));
        assertEquals("20", text(messages, R.id.detail_green_gem));
        assertEquals("10", text(messages, R.id.detail_red_gem));
        // The button closes the daily gift, and the dialog moves on to the next message.
        messages.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the daily gift adds its 10 coins and 20 gems to the 5 and 5 shown.
        assertEquals(15, new SharedPrefs(app).getInt("UP4", 0));
        assertEquals(25, new SharedPrefs(app).getInt("UP5", 0));
        assertEquals("فالوور ویژه با تخفیف", text(messages, R.id.detail));
        messages.findViewById(R.id.tv_close).performClick();
        // The special offer for a user with no paid purchase leads to the coin shop, in the app.
        assertEquals(app.getString(R.string.special_offer), text(messages, R.id.detail));
        messages.findViewById(R.id.open_link).performClick();
        // open_link finishes the dialog, and its result, passed back by hand, opens the coin shop
        // on the dashboard.
        assertTrue(messages.isFinishing());
        shadowOf(activity).receiveResult(dialog, android.app.Activity.RESULT_OK, shadowOf(messages).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof PurchaseFragment);

        // The next dashboard has the gift in the wallet, and neither the gift nor the promotion.
        ActivityMain next = open("09125555555", null);
        assertEquals("25", text(next, R.id.tv_gems));
        assertEquals("15", text(next, R.id.tv_coins));
        // Reads every dialog this dashboard starts; none of them may list type 1 or 3.
        for (ShadowActivity.IntentForResult shown; (shown = shadowOf(next).getNextStartedActivityForResult()) != null; ) {
            assertFalse(shown.intent.getStringArrayListExtra("types").contains("1"));
            assertFalse(shown.intent.getStringArrayListExtra("types").contains("3"));
        }
    }

    @Test
    public void backHidesTheOrderSheet() throws Exception {
        ActivityMain activity = open("09121111111", null);
        activity.findViewById(R.id.tv_btn_incrase_follower).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dim_bg).getVisibility());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(activity.findViewById(R.id.cl_root)).getState());
        assertEquals(View.GONE, activity.findViewById(R.id.dim_bg).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void actionAfterLoadOpensItsScreen() throws Exception {
        ActivityMain activity = open("09121111111", new Intent().putExtra("NOTIFICATION_INTENT", "follow_page"), false);
        // The follow_page extra opens the follow and like screen once the dashboard has loaded.
        Wait.until(() -> screen(activity) instanceof FollowLikeFragment);
    }

    @Test
    public void shopListsTheProductsAndItsPurchaseStaysUnpaid() throws Exception {
        ActivityMain activity = open("09121111111", new Intent().putExtra("NOTIFICATION_INTENT", "purchase_coin"), false);
        Wait.until(() -> screen(activity) instanceof PurchaseFragment);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView products = screen(activity).getView().findViewById(R.id.rv);
        // Two products; the second offers 500 coins, and tapping its price starts the purchase.
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("500", ((TextView) products.getChildAt(1).findViewById(R.id.tv_coins)).getText().toString());
        products.getChildAt(1).findViewById(R.id.tv_price).performClick();
        Intent[] payment = new Intent[1];
        // The purchase opens the payment page as a view intent; the one-slot array lets the lambda
        // keep the intent it found.
        Wait.until(() -> (payment[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(payment[0].getAction()));
        // The payment link carries the purchase id in its query.
        String id = payment[0].getData().getQueryParameter("purchase_id");
        // The payment page sends the user back through the app's link with the purchase id.
        Robolectric.buildActivity(ActivityMain.class, new Intent(Intent.ACTION_VIEW, Uri.parse("instayar://" + id))).setup();
        Wait.until(() -> "خرید شما موفقیت آمیز نبود".equals(toast()));

        // Once the purchase is paid, the special offer for users without one is not offered.
        BackendStub.markPaid(id);
        new SharedPrefs(app).putInt("20", 0);
        // Empties the first activity's queue of intents started for a result before the next
        // dashboard opens.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        ActivityMain next = open("09121111111", null);
        for (ShadowActivity.IntentForResult shown; (shown = shadowOf(next).getNextStartedActivityForResult()) != null; ) {
            // With a paid purchase, no dialog of the next dashboard lists type 7.
            assertFalse(shown.intent.getStringArrayListExtra("types").contains("7"));
        }
    }

    @Test
    public void shopRefusesAProductTheBackendDoesNotSell() throws Exception {
        Backend.storeUser(app, "09121111112");
        // Seeds the stored gem products under PRODUCTS_gem with one the backend does not sell.
        new SharedPrefs(app).putString("PRODUCTS_gem", "[{\"id\": 9, \"bazaar_id\": \"gems_old\", \"amount\": \"50\", \"price\": \"5000\", \"desc\": \"\"}]");
        ActivityMain activity = Backend.openScreen(app, PurchaseFragment.newInstance(1));
        // Back from another screen, the products show without the spinner.
        activity.replaceFragment(HelpFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        // popBackStackImmediate pops at once; idling then lets the restored shop run the work it
        // posted before its views are checked.
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_waiting).getVisibility());
        ((RecyclerView) activity.findViewById(R.id.rv)).getChildAt(1).findViewById(R.id.tv_price).performClick();
        Wait.until(() -> "خطایی در ثبت خرید رخ‌داد، دوباره تلاش کنید.".equals(toast()));
    }

    private static String toast() {
        // Returns null when no toast has been shown yet, so Wait.until can poll it before the
        // first toast appears.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview_toast)).getText().toString();
    }
}
