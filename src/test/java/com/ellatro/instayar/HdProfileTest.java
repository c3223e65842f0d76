/*
 * Tests the screen that fetches and saves a user's profile picture, by typing a username or taking
 * a copied profile link. The same confirm button first fetches the picture and, once the download
 * icon shows, saves it: the tests expect a JPEG named after the user under Instayar on external
 * storage. Messages come as custom toasts, read through the toast helper. One test stops the
 * activity in the middle of a fetch and checks that the screen is usable again on return.
 */
package com.ellatro.instayar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.cybevik.download.HostTest;
import com.cybevik.download.Wait;
import com.ellatro.instayar.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.ui.fragment.HdProfileFragment;

@RunWith(RobolectricTestRunner.class)
public class HdProfileTest extends HostTest {

    /**
     * The toast uses its own layout, so the text is read from R.id.textview_toast; this returns
     * null before any toast has been shown.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview_toast)).getText().toString();
    }

    @Test
    public void profilePictureIsFetchedAndSavedOrTheUserIsUnknown() throws Exception {
        ActivityMain activity = Backend.openScreen(app, HdProfileFragment.newEmptyInstance());

        ((TextView) activity.findViewById(R.id.et_profile)).setText("nobody.here");
        activity.findViewById(R.id.ll_confirm).performClick();
        // An unknown username yields only the not-exist toast, with no picture.
        Wait.until(() -> app.getString(R.string.user_is_not_exist).equals(toast()));

        ((TextView) activity.findViewById(R.id.et_profile)).setText("travel.daily");
        activity.findViewById(R.id.ll_confirm).performClick();
        // The download icon shows once the picture is fetched; the next press of the same button
        // saves it.
        Wait.until(() -> activity.findViewById(R.id.iv_download).isShown());
        activity.findViewById(R.id.ll_confirm).performClick();
        Wait.until(() -> app.getString(R.string.pic_saved).equals(toast()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Instayar/travel.daily.jpg").exists());
    }

    @Test
    public void leavingDuringAFetchLeavesTheScreenReadyOnReturn() throws Exception {
        // Builds its own controller so the activity can be paused and stopped while a fetch runs.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ActivityMain activity = controller.get();
        activity.replaceFragment(HdProfileFragment.newEmptyInstance());
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.et_profile)).setText("travel.daily");
        activity.findViewById(R.id.ll_confirm).performClick();
        controller.pause().stop();
        // The input is enabled again even while the activity is stopped, so the interrupted fetch
        // does not leave the field locked.
        Wait.until(() -> activity.findViewById(R.id.et_profile).isEnabled());
        controller.start().resume();
        // After resuming, a new press must fetch and show the picture.
        activity.findViewById(R.id.ll_confirm).performClick();
        Wait.until(() -> activity.findViewById(R.id.iv_download).isShown());
    }

    @Test
    public void aCopiedProfileLinkIsOfferedAndFetched() throws Exception {
        ((android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newPlainText("link", "https://www.instagram.com/travel.daily?igshid=1"));
        ActivityMain activity = Backend.openScreen(app, HdProfileFragment.newEmptyInstance());

        // The offer appears inside the coordinator; accepting it fills in the username from the
        // link without the query and starts the fetch without a press on confirm.
        activity.findViewById(R.id.coordinator).findViewById(R.id.button).performClick();
        assertEquals("travel.daily", ((TextView) activity.findViewById(R.id.et_profile)).getText().toString());
        Wait.until(() -> activity.findViewById(R.id.iv_download).isShown());
    }
}
