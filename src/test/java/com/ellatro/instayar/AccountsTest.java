/*
 * Walks through the phone login and the Instagram accounts of the main app as a user would, by
 * typing into ActivityMain's views and clicking its buttons, and checks the screens, warnings,
 * toasts and stored values that follow. Network answers come from the servers HostTest starts;
 * BackendStub and InstagramStub read back the codes those servers issued, so a test can type the
 * right one, or a wrong one on purpose. Screens are told apart by the fragment class in
 * R.id.fragment_container, and each click that starts background work is followed by Wait.until on
 * the view or fragment it should change. phoneLogin is shared by the tests that need a logged-in
 * user with no Instagram account.
 */
package com.ellatro.instayar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cybevik.download.HostTest;
import com.cybevik.download.Wait;
import com.ellatro.instayar.activity.ActivityLoginMsg;
import com.ellatro.instayar.activity.ActivityMain;
import com.ellatro.instayar.helper.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.storage.SharedPrefs;
import app.ui.fragment.AccountFragment;
import app.ui.fragment.DashboardFragment;
import app.ui.fragment.NoAccountDashboardFragment;
import stubs.BackendStub;
import stubs.InstagramStub;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends HostTest {

    /**
     * Starts from the launcher intent, as the home screen does, and idles so fragments posted
     * during setup are in place.
     */
    private ActivityMain launch() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment screen(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview_toast)).getText().toString();
    }

    /**
     * Sets the field's text directly instead of typing keys.
     */
    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Phone login as the user does it; leaves the code step done. */
    private ActivityMain phoneLogin(String mobile) {
        ActivityMain activity = launch();
        type(activity, R.id.et_mobile_number, mobile);
        activity.findViewById(R.id.tv_btn_incrase_follower).performClick();
        // The first click sends the number. The code exists at BackendStub only once the backend
        // has issued it, and the token field appears once the app has its answer, so both are
        // awaited before the code is typed; the same button then submits the code.
        Wait.until(() -> BackendStub.authCode(mobile) != null && activity.findViewById(R.id.fl_token).getVisibility() == View.VISIBLE);
        type(activity, R.id.et_token, BackendStub.authCode(mobile));
        activity.findViewById(R.id.tv_btn_incrase_follower).performClick();
        Wait.until(() -> screen(activity) instanceof NoAccountDashboardFragment);
        return activity;
    }

    @Test
    public void phoneLoginStoresTheUser() {
        ActivityMain activity = launch();
        type(activity, R.id.et_mobile_number, "0912");
        activity.findViewById(R.id.tv_btn_incrase_follower).performClick();
        // A number of four digits is refused with a toast.
        assertEquals(app.getString(R.string.number_is_not_complete), toast());

        type(activity, R.id.et_mobile_number, "09122222222");
        activity.findViewById(R.id.tv_btn_incrase_follower).performClick();
        Wait.until(() -> activity.findViewById(R.id.fl_token).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_btn_resend_token).getVisibility());
        // The resend button stays hidden through the code's minute; 61 s of looper time later it
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_btn_resend_token).getVisibility());

        // Picks a code whose first digit differs from the real one, so it is always wrong: a real
        // code 04321 gets 11111, and any code not starting with 0 gets 00000.
        type(activity, R.id.et_token, "0".equals(BackendStub.authCode("09122222222").substring(0, 1)) ? "11111" : "00000");
        activity.findViewById(R.id.tv_btn_incrase_follower).performClick();
        Wait.until(() -> "کد تایید اشتباه است".equals(((TextView) activity.findViewById(R.id.tv_warning)).getText().toString()));

        // A full login on the same number must still work after the wrong code.
        phoneLogin("09122222222");
        SharedPrefs prefs = new SharedPrefs(app);
        // UP2 holds the backend user id and UP1 the login token; the new user starts with 0 coins
        // under UP4 and 1 gem under UP5.
        assertEquals("502", prefs.getString("UP2"));
        assertEquals(0, prefs.getInt("UP4", -1));
        assertEquals(1, prefs.getInt("UP5", 0));
        assertFalse(prefs.getString("UP1").isEmpty());
    }

    @Test
    public void resendShowsOnceTheLastCodesMinuteEnds() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ActivityMain activity = controller.get();
        View send = activity.findViewById(R.id.tv_btn_incrase_follower);
        View resend = activity.findViewById(R.id.tv_btn_resend_token);
        type(activity, R.id.et_mobile_number, "09122222225");
        send.performClick();
        Wait.until(() -> activity.findViewById(R.id.fl_token).getVisibility() == View.VISIBLE);
        // 30 s into the first code's minute, before the resend button would show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // A wrong code returns to the number form, and the number is sent again.
        type(activity, R.id.et_token, "0".equals(BackendStub.authCode("09122222225").substring(0, 1)) ? "11111" : "00000");
        send.performClick();
        Wait.until(() -> activity.findViewById(R.id.fl_mobile_number).getVisibility() == View.VISIBLE);
        send.performClick();
        Wait.until(() -> activity.findViewById(R.id.fl_token).getVisibility() == View.VISIBLE);
        // The clock is now 61 s past the first code but only 31 s past the second, and the button
        // stays hidden: the minute counts from the last code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, resend.getVisibility());
        // The user reads the text message in another app while the new minute ends.
        controller.pause().stop();
        // With the screen stopped for 30 s more, the last code's minute has passed; right after
        // resume, with no idle, the button must already show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.start().resume();
        assertEquals(View.VISIBLE, resend.getVisibility());
    }

    @Test
    public void suspendedUserCanOnlyExit() {
        ActivityMain activity = launch();
        type(activity, R.id.et_mobile_number, "09123333333");
        activity.findViewById(R.id.tv_btn_incrase_follower).performClick();
        // This number gets a warning panel in place of the code form, and its button then closes
        // the app.
        Wait.until(() -> activity.findViewById(R.id.rl_warning).getVisibility() == View.VISIBLE);
        assertEquals("حساب شما مسدود شده است", ((TextView) activity.findViewById(R.id.tv_warning)).getText().toString());
        activity.findViewById(R.id.tv_btn_incrase_follower).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAccountCardsShowWhatTheyOpen() {
        ActivityMain activity = phoneLogin("09124444443");
        // Each pair is a card id and the string its label must show.
        int[][] cards = {{R.id.cardview_follower, R.string.dashboard_increase_follower}, {R.id.cardview_like, R.string.dashboard_increase_like},
                {R.id.cardview_downgram, R.string.instadownload}, {R.id.cardview_hd, R.string.dashboard_hd},
                {R.id.cardview_unfollow, R.string.dashboard_unfolloyab}};
        for (int[] card : cards) {
            // The card's first child is the row and the row's second child holds the label; a
            // height above zero proves the row was laid out.
            ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(card[0])).getChildAt(0);
            assertTrue(row.getHeight() > 0);
            assertEquals(app.getString(card[1]), ((TextView) row.getChildAt(1)).getText().toString());
        }
        // The follower count sits two levels under the follower card.
        assertEquals(R.id.cardview_follower, ((View) activity.findViewById(R.id.tv_increase_follow_count).getParent().getParent()).getId());
    }

    @Test
    public void thirdCodeRequestAsksForACall() {
        ActivityMain activity = launch();
        type(activity, R.id.et_mobile_number, "09122222224");
        activity.findViewById(R.id.tv_btn_incrase_follower).performClick();
        Wait.until(() -> activity.findViewById(R.id.fl_token).getVisibility() == View.VISIBLE);
        View resend = activity.findViewById(R.id.tv_btn_resend_token);
        // Two resends after the first request, each after 61 s: BackendStub records the second
        // request as sent by text message and the third as a call.
        for (String type : new String[]{"sms", "call"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            resend.performClick();
            Wait.until(() -> resend.getVisibility() == View.GONE);
            assertEquals(type, BackendStub.authType("09122222224"));
        }
        // The notes text then changes to match the call request.
        Wait.until(() -> ((TextView) activity.findViewById(R.id.tv_notes)).getText().toString().contains("تماس"));
    }

    @Test
    public void noAccountCardsAskForTheInstagramLogin() {
        ActivityMain activity = phoneLogin("09124444441");
        int[][] cards = {{R.id.cardview_like, R.string.login_msg_like}, {R.id.cardview_unfollow, R.string.login_msg_unfollow},
                {R.id.cardview_follower, R.string.login_msg_follower}};
        // ask and message outlive the loop, so the last card's request, the follower one, can be
        // answered below.
        Intent ask = null;
        ActivityLoginMsg message = null;
        for (int[] card : cards) {
            activity.findViewById(card[0]).performClick();
            ask = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(ActivityLoginMsg.class.getName(), ask.getComponent().getClassName());
            message = Robolectric.buildActivity(ActivityLoginMsg.class, ask).setup().get();
            assertEquals(app.getString(card[1]), ((TextView) message.findViewById(R.id.tv_message)).getText().toString());
        }
        message.findViewById(R.id.btn_ok).performClick();
        // Robolectric does not deliver the result by itself, so it is handed to the main activity
        // here; OK leads to the account screen.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, shadowOf(message).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof AccountFragment);
    }

    private void addAccount(ActivityMain activity, String username, String password) {
        // Opens the account screen directly with replaceFragment and idles so its views exist
        // before typing.
        activity.replaceFragment(AccountFragment.newInstance(activity, true, false));
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.et_username, username);
        type(activity, R.id.et_password, password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void accountsAreAddedSwitchedAndLoggedOut() {
        ActivityMain activity = phoneLogin("09124444442");
        addAccount(activity, "sara.photos", "wrong");
        // Any toast means the answer to the wrong password has come back.
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.wrong_username_password), toast());

        type(activity, R.id.et_password, "sara-pass");
        activity.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> screen(activity) instanceof DashboardFragment);
        AccountStore store = new AccountStore(app);
        assertEquals("sara.photos", store.getActiveUsername());
        assertEquals("1001", store.getActiveUserId());

        // An account with two-factor asks for the texted code.
        addAccount(activity, "home.cook", "cook-pass");
        Wait.until(() -> activity.findViewById(R.id.et_code).getVisibility() == View.VISIBLE);
        // A leading 1 makes the texted code wrong; the right code follows.
        type(activity, R.id.et_code, "1" + InstagramStub.twoFactorCode("home.cook"));
        activity.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> app.getString(R.string.wrong_two_factor_code).equals(toast()));
        type(activity, R.id.et_code, InstagramStub.twoFactorCode("home.cook"));
        activity.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> screen(activity) instanceof DashboardFragment);
        assertEquals("home.cook", store.getActiveUsername());

        Spinner spinner = activity.findViewById(R.id.spinner);
        // With two accounts stored the spinner offers three entries; selecting index 0 makes
        // sara.photos active again.
        assertEquals(3, spinner.getAdapter().getCount());
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sara.photos", store.getActiveUsername());

        // Logging out removes the active account: one remains, and logging out of that one as well
        // leaves the no-account dashboard.
        activity.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, store.loadAccounts().length());
        activity.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof NoAccountDashboardFragment);
    }
}
