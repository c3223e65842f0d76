/*
 * Runs the ad, update and purchase flows end to end under Robolectric. Each test builds an
 * IntentService or Activity from an Intent it constructs and runs it in-process. It then follows
 * the flow by reading the next started activity, service, broadcast or result Intent from the
 * shadows. Started intents are taken from their queues one by one, so each test must take them in
 * the order the code under test starts them. The expected URLs, ids, texts and counts are answers
 * the tests assume from the environment they run in.
 */
package com.melledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybevik.download.HostTest;
import com.cybevik.download.Wait;
import com.ellatro.instayar.R;
import com.melledex.Avazegar.ActivityAdsAppWithDetail;
import com.melledex.Avazegar.ActivityAdsFullscreenBanner;
import com.melledex.Avazegar.AdService;
import com.melledex.Purchase.ActivityPurchaseLogin;
import com.melledex.Purchase.ActivityPurchaseWebview;
import com.melledex.Update.ActivityUpdate;
import com.melledex.Update.UpdateService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.storage.SharedPrefs;
import stubs.PaymentStub;

@RunWith(RobolectricTestRunner.class)
public class MelledexTest extends HostTest {

    /**
     * Removes and returns the oldest activity Intent the application started that no earlier call
     * has taken, so repeated calls walk the started activities in order; it gives null when none
     * is left.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Assumes the newest toast uses the app's custom layout with a textview_toast view. If no
     * toast was shown, or a toast lacks that view, this throws instead of returning text.
     */
    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview_toast)).getText().toString();
    }

    /**
     * Returns the service Intent that the AdService request started, so the test can run it itself
     * with buildIntentService. inRows chooses the in-row request over the full-screen one; the
     * device name and version passed are fixed.
     */
    private Intent adRequest(boolean inRows, String packageName) {
        if (inRows) {
            AdService.requestInRowAds(app, packageName, "Pixel", "35");
        } else {
            AdService.requestAd(app, packageName, "Pixel", "35");
        }
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void fullScreenAdsShowTimerThenCloseAndReportTheirTap() throws Exception {
        // handleIntent runs the service's work synchronously on the test thread, so the banner
        // activity has already been started by the next line.
        Robolectric.buildIntentService(AdService.class, adRequest(false, app.getPackageName())).handleIntent();
        Intent banner = nextActivity();
        assertEquals(ActivityAdsFullscreenBanner.class.getName(), banner.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and becoming visible, so its
        // views exist and are shown.
        ActivityAdsFullscreenBanner bannerActivity = Robolectric.buildActivity(ActivityAdsFullscreenBanner.class, banner).setup().get();
        ViewSwitcher switcher = bannerActivity.findViewById(R.id.vs);
        // The switcher starts on the timer. Advancing the main looper's clock by six seconds runs
        // the delayed work posted for it, so the countdown must end within six seconds for the
        // close button to be showing.
        assertEquals(R.id.tv_timer, switcher.getCurrentView().getId());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(R.id.fl_close, switcher.getCurrentView().getId());

        // One tap on the image is expected to do two things: open the ad's link as an activity,
        // and start a service Intent that carries the shown ad id 12.
        bannerActivity.findViewById(R.id.iv).performClick();
        assertEquals("https://www.adhost.example/apps/banner", nextActivity().getDataString());
        Intent viewed = shadowOf(app).getNextStartedService();
        assertEquals("12", viewed.getStringExtra("INTENT_SHOWN_AD_ID"));
        Robolectric.buildIntentService(AdService.class, viewed).handleIntent();
        assertTrue(bannerActivity.isFinishing());

        // A second full-screen request for the same package is expected to give a different ad,
        // the app-with-detail screen. The ads must therefore be handed out in turn rather than the
        // first one repeated.
        Robolectric.buildIntentService(AdService.class, adRequest(false, app.getPackageName())).handleIntent();
        Intent detail = nextActivity();
        ActivityAdsAppWithDetail detailActivity = Robolectric.buildActivity(ActivityAdsAppWithDetail.class, detail).setup().get();
        assertEquals("Story Maker", ((TextView) detailActivity.findViewById(R.id.tv_header)).getText().toString());
        detailActivity.findViewById(R.id.tv_btn).performClick();
        assertEquals("https://www.adhost.example/apps/story", nextActivity().getDataString());
    }

    @Test
    public void inRowAdIsStoredAndBroadcastAndDisableClearsIt() {
        // An in-row request starts no activity. Instead, the ad is expected to be saved under
        // LAST_IN_ROWS and announced with a BROADCAST_IN_ROW broadcast.
        Robolectric.buildIntentService(AdService.class, adRequest(true, app.getPackageName())).handleIntent();
        SharedPrefs prefs = new SharedPrefs(app);
        assertTrue(prefs.getString("LAST_IN_ROWS").contains("Photo Editor"));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("BROADCAST_IN_ROW", broadcast.getAction());

        // No in-row ad for this package: the server answers "disable".
        Robolectric.buildIntentService(AdService.class, adRequest(true, "other.app")).handleIntent();
        // The disable answer must overwrite the saved ad with an empty string rather than leave
        // the previous one in place.
        assertEquals("", prefs.getString("LAST_IN_ROWS"));
    }

    /**
     * Runs UpdateService for the given app code name, reporting installed version code 30, then
     * builds the ActivityUpdate it is expected to start. The code name is what makes the two calls
     * below differ.
     */
    private ActivityUpdate checkUpdate(String appCodeName) {
        Intent check = new Intent(app, UpdateService.class).putExtra("APP_CODE_NAME", appCodeName).putExtra("CURRENT_VERSION_CODE", 30);
        Robolectric.buildIntentService(UpdateService.class, check).handleIntent();
        Intent update = nextActivity();
        assertEquals(ActivityUpdate.class.getName(), update.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityUpdate.class, update).setup().get();
    }

    @Test
    public void newerVersionOpensOptionalOrForcedUpdate() {
        // An optional update keeps the negative button visible so the dialog can be declined.
        // Tapping the positive button moves the switcher to its second child, index 1.
        ActivityUpdate optional = checkUpdate("instayar");
        assertEquals("نسخه جدید با دانلود سریع‌تر", ((TextView) optional.findViewById(R.id.tv_dialog_description)).getText().toString());
        assertEquals(View.VISIBLE, optional.findViewById(R.id.tv_dialog_negative).getVisibility());
        optional.findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals(1, ((ViewSwitcher) optional.findViewById(R.id.vs)).getDisplayedChild());

        // A forced update hides the negative button with GONE, leaving no way to decline.
        ActivityUpdate forced = checkUpdate("instayar_forced");
        assertEquals(View.GONE, forced.findViewById(R.id.tv_dialog_negative).getVisibility());
    }

    /**
     * REQUEST_KEY picks the flow: the tests use 1 for the product list, 3 for a login and 2 for a
     * purchase. When PURCHASE_WITH_INFO is true, the product card is shown before login.
     */
    private ActivityPurchaseLogin purchase(int requestKey, boolean withInfo) {
        Intent intent = new Intent(app, ActivityPurchaseLogin.class).putExtra("REQUEST_KEY", requestKey)
                .putExtra("REQUESTED_PACKAGE_NAME", app.getPackageName()).putExtra("REQUESTED_IDENTIFIER", "user-7")
                .putExtra("PRODUCT_ID", "gems_100").putExtra("PURCHASE_WITH_INFO", withInfo).putExtra("TOOLBAR_TITLE", "ورود");
        return Robolectric.buildActivity(ActivityPurchaseLogin.class, intent).setup().get();
    }

    /**
     * The same button is tapped twice: first to request a code for the number, then, once the
     * timer row shows the request was answered, to confirm the code PaymentStub reports for that
     * number.
     */
    private void smsLogin(ActivityPurchaseLogin activity, String mobile) {
        TextView input = activity.findViewById(R.id.et_number);
        input.setText(mobile);
        activity.findViewById(R.id.tv_btn).performClick();
        Wait.until(() -> activity.findViewById(R.id.ll_timer).getVisibility() == View.VISIBLE);
        input.setText(PaymentStub.smsCode(mobile));
        activity.findViewById(R.id.tv_btn).performClick();
    }

    @Test
    public void productListGoesBackToTheCaller() throws Exception {
        // Request key 1 needs no login. The activity is expected to finish by itself with
        // RESULT_CODE 1 and a RESULT_JSON whose products array has two entries.
        ActivityPurchaseLogin activity = purchase(1, false);
        Wait.until(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("RESULT_CODE", 0));
        assertEquals(2, new JSONObject(result.getStringExtra("RESULT_JSON")).getJSONArray("products").length());
    }

    @Test
    public void smsLoginAsksForTheCodeAndLogsIn() {
        ActivityPurchaseLogin activity = purchase(3, false);
        TextView input = activity.findViewById(R.id.et_number);
        // A seven-digit number is rejected with an error on the field before any request is made;
        // the number used next has eleven digits.
        input.setText("0912345");
        activity.findViewById(R.id.tv_btn).performClick();
        assertEquals("شماره موبایل کامل نیست", input.getError().toString());

        input.setText("09120000001");
        activity.findViewById(R.id.tv_btn).performClick();
        Wait.until(() -> activity.findViewById(R.id.ll_timer).getVisibility() == View.VISIBLE);
        // Picks a code that cannot be the real one: 1111 if the real code is 0000, otherwise 0000.
        // This makes sure the confirm fails.
        input.setText("0000".equals(PaymentStub.smsCode("09120000001")) ? "1111" : "0000");
        activity.findViewById(R.id.tv_btn).performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("کد تایید اشتباه است", toast());

        // Advancing 121 seconds lets the resend countdown run out, so the countdown must be no
        // longer than that for the resend link to be visible.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_resend_token).getVisibility());
        activity.findViewById(R.id.tv_resend_token).performClick();
        Wait.until(() -> activity.findViewById(R.id.ll_timer).getVisibility() == View.VISIBLE);
        // The code is read again after the resend because the new request may have issued a
        // different one.
        input.setText(PaymentStub.smsCode("09120000001"));
        activity.findViewById(R.id.tv_btn).performClick();
        Wait.until(activity::isFinishing);
        // RESULT_CODE 4 marks a finished login. The number must be saved under
        // PURCHASE_MOBILE_NUMBER, because the second purchase below relies on it.
        assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("RESULT_CODE", 0));
        assertEquals("09120000001", new SharedPrefs(app).getString("PURCHASE_MOBILE_NUMBER"));
    }

    /**
     * Takes the ActivityPurchaseWebview that the login screen started for a result and checks that
     * it loaded the payment page for its own transactionId. If pay is true, it marks that purchase
     * paid. It then makes the page finish and returns the page's result Intent.
     */
    private Intent payInBrowser(ActivityPurchaseLogin activity, boolean pay) {
        Intent web = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPurchaseWebview.class.getName(), web.getComponent().getClassName());
        ActivityPurchaseWebview page = Robolectric.buildActivity(ActivityPurchaseWebview.class, web).setup().get();
        WebView view = page.findViewById(R.id.web_view);
        String id = web.getStringExtra("transactionId");
        assertEquals("https://pay.vendor.example/api/v2/purchase.php?purchaseId=" + id, shadowOf(view).getLastLoadedUrl());
        if (pay) {
            PaymentStub.markPaid(id);
        }
        // The bank sends the browser back to its result page.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://pay.vendor.example/api/v2/purchase.php?purchaseId=" + id + "&transactionId=" + id);
        assertTrue(page.isFinishing());
        return shadowOf(page).getResultIntent();
    }

    @Test
    public void purchaseGoesThroughPaymentPageAndVerifies() {
        ActivityPurchaseLogin activity = purchase(2, true);
        Wait.until(() -> activity.findViewById(R.id.cl_product_info).getVisibility() == View.VISIBLE);
        assertEquals("15,000 تومان", ((TextView) activity.findViewById(R.id.tv_product_price)).getText().toString());
        activity.findViewById(R.id.btn_go_to_mobile).performClick();
        smsLogin(activity, "09120000002");
        // peekNextStartedActivityForResult looks without removing, so payInBrowser can still take
        // the same Intent with getNextStartedActivityForResult.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent result = payInBrowser(activity, true);
        // Delivers the payment page's result to the login activity as RESULT_OK. The login
        // activity is then expected to check the payment and finish with RESULT_CODE 2.
        shadowOf(activity).receiveResult(new Intent(app, ActivityPurchaseWebview.class), Activity.RESULT_OK, result);
        Wait.until(activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("RESULT_CODE", 0));

        // A second purchase reuses the saved login, and the unpaid page is refused.
        ActivityPurchaseLogin again = purchase(2, false);
        // No number is entered here, so the payment page must open straight from the login saved
        // during the first purchase.
        Wait.until(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
        Intent unpaid = payInBrowser(again, false);
        shadowOf(again).receiveResult(new Intent(app, ActivityPurchaseWebview.class), Activity.RESULT_OK, unpaid);
        Wait.until(again::isFinishing);
        // The unpaid purchase must end with RESULT_CODE -1, even though the payment page itself
        // returned RESULT_OK.
        assertEquals(-1, shadowOf(again).getResultIntent().getIntExtra("RESULT_CODE", 0));
    }
}
