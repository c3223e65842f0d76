/*
 * Drives the downloader end to end under Robolectric, with post links arriving by share intent, by
 * typed text or through the clipboard service. Each test follows a link to files in
 * StorageConstants.saveDir, rows counted through DownloadDao, notifications, broadcasts and
 * started activities. The helpers form the common path: share opens ActivityHyperSaver on a
 * plain-text send, save waits for the preview's download button, presses it and waits for one new
 * row, and savedRows counts the stored downloads. Work done off the main thread is awaited with
 * Wait.until or by idling the main looper, so any check of a result must come after its wait.
 */
package com.cybevik.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybevik.download.activity.ActivityHowTo;
import com.cybevik.download.activity.ActivityHowToQuestion;
import com.cybevik.download.activity.ActivityHyperSaver;
import com.cybevik.download.activity.ActivityLogin;
import com.cybevik.download.activity.ActivityPlay;
import com.cybevik.download.database.DownloadDao;
import com.cybevik.download.helper.StorageConstants;
import com.cybevik.download.instagram.DownloadFragment;
import com.cybevik.download.service.BroadcastStopService;
import com.cybevik.download.service.ServiceClipboard;
import com.ellatro.instayar.activity.ActivityMain;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.melledex.Avazegar.AdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.storage.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest extends HostTest {

    private ActivityHyperSaver share(String text) {
        // Built the way a share sheet would start the screen: ACTION_SEND with the link as
        // plain-text extra, then setup() runs create, start and resume.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(ActivityHyperSaver.class, intent).setup().get();
    }

    /** Shares a post link and presses the save button of its preview row. */
    private RecyclerView save(String code) {
        ActivityHyperSaver activity = share("https://www.instagram.com/p/" + code + "/");
        RecyclerView list = activity.findViewById(Ids.rv);
        // The download button exists only once the preview row is bound, so pressing it earlier
        // would find null.
        Wait.until(() -> list.findViewById(Ids.ll_download) != null);
        // Counted before the click so the wait below asks for exactly one new row; for example 0
        // before means waiting for 1.
        int before = savedRows();
        list.findViewById(Ids.ll_download).performClick();
        // Both must hold before returning, the row stored and the button gone from the list, so
        // callers get a list that already shows the saved state.
        Wait.until(() -> savedRows() == before + 1 && list.findViewById(Ids.ll_download) == null);
        return list;
    }

    /** The login page's script hands the page's markup to the bridge. */
    private static void fetched(android.webkit.WebView web, String html) {
        // The page's script reaches Java through the object registered as OUTPUT; taking it from
        // the shadow lets the test play the script's part.
        Object bridge = shadowOf(web).getJavascriptInterface("OUTPUT");
        try {
            // The bridge's type is not named here, so onFetched(String) is found by reflection,
            // and setAccessible lets the call through even when that class is not public.
            java.lang.reflect.Method onFetched = bridge.getClass().getMethod("onFetched", String.class);
            onFetched.setAccessible(true);
            onFetched.invoke(bridge, html);
        } catch (ReflectiveOperationException e) {
            // A missing or failing method fails the test as an assertion instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private int savedRows() {
        // A fresh DAO is opened on each call so the count shows what is stored right now. The
        // cursor and DAO are closed so repeated polling inside Wait.until leaves nothing open.
        DownloadDao dao = new DownloadDao(app);
        dao.open();
        Cursor rows = dao.queryAll();
        int count = rows.getCount();
        rows.close();
        dao.close();
        return count;
    }

    @Test
    public void sharedPostLinkIsPreviewedAndSaved() {
        // One image post gives one file and one stored row.
        save("Bsunset01");
        assertTrue(new File(StorageConstants.saveDir, "sunset.png").exists());
        assertEquals(1, savedRows());
    }

    @Test
    public void postWithSeveralItemsSavesImageAndVideo() {
        // A post with several items saves each item, an image and a video here, and its row shows
        // the multiple-items marker.
        RecyclerView list = save("Btrip0002");
        assertTrue(new File(StorageConstants.saveDir, "peak.png").exists());
        assertTrue(new File(StorageConstants.saveDir, "lake.mp4").exists());
        assertEquals(View.VISIBLE, list.findViewById(Ids.iv_multiple).getVisibility());
    }

    @Test
    public void linkThatIsNotAPostIsRefused() {
        // Built without an intent, so the screen starts empty and waits for typed input.
        ActivityHyperSaver activity = Robolectric.buildActivity(ActivityHyperSaver.class).setup().get();
        TextView input = activity.findViewById(Ids.et_url);
        // The path has the post form but the host is another site, which is refused with the toast
        // text compared below.
        input.setText("https://example.org/p/abc/");
        activity.findViewById(Ids.iv_go).performClick();
        assertEquals(activity.getString(AppStrings.enter_instagram_url_correctly),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.ellatro.instayar.R.id.textview_toast)).getText().toString());
    }

    @Test
    public void savedItemPlaysSharesAndDeletes() {
        RecyclerView list = save("Bcook0003");
        Activity host = (Activity) list.getContext();
        // Pressing the saved row starts the player for a result. Robolectric only records that
        // start, so the test builds ActivityPlay from the recorded intent itself.
        list.findViewById(Ids.cl).performClick();
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityPlay play = Robolectric.buildActivity(ActivityPlay.class, open).setup().get();
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) play.findViewById(Ids.pv)).getPlayer();
        // The player's source must point at the saved video file.
        assertTrue(player.getMediaSource().getUri().getPath().endsWith("bread.mp4"));

        play.findViewById(Ids.ll_share).performClick();
        // Share goes out as a chooser wrapping a send intent whose stream is a content URI, not a
        // file path.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // Delete closes the player and removes both the file and the stored row.
        play.findViewById(Ids.ll_delete).performClick();
        assertTrue(play.isFinishing());
        assertFalse(new File(StorageConstants.saveDir, "bread.mp4").exists());
        assertEquals(0, savedRows());
        // The player's result is handed back by hand, and the list must then drop its row.
        shadowOf(host).receiveResult(open, Activity.RESULT_OK, shadowOf(play).getResultIntent());
        Wait.until(() -> list.getChildCount() == 0);
    }

    @Test
    public void clipboardServiceDownloadsCopiedLinkAndStops() {
        // Started with two start ids, so the later stop has to end the service as a whole and not
        // just one start.
        ServiceController<ServiceClipboard> service = Robolectric.buildService(ServiceClipboard.class).create().startCommand(0, 1).startCommand(0, 2);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying a post link is the only trigger here; nothing else starts the download.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/Bsunset01/"));
        Wait.until(() -> savedRows() == 1);
        assertTrue(new File(StorageConstants.saveDir, "sunset.png").exists());
        // The last broadcast sent belongs to this download, and its flag shows the post was new.
        Intent done = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("B1", done.getAction());
        assertFalse(done.getBooleanExtra("alreadyDownloaded", true));
        // Index 1: the finished notification is expected to come after one posted earlier by the
        // running service.
        assertEquals(app.getString(AppStrings.download_finished), shadowOf(shadowOf((android.app.NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(1)).getContentTitle());

        // The same link copied again must be recognised: the last broadcast carries
        // alreadyDownloaded true and no row is added.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/Bsunset01/"));
        Wait.until(() -> shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1)
                .getBooleanExtra("alreadyDownloaded", false));
        assertEquals(1, savedRows());

        // The stop receiver is called directly with the action it handles, and it must stop
        // ServiceClipboard.
        new BroadcastStopService().onReceive(app, new Intent("ACTION_SERVICE_DOWNGRAM"));
        assertEquals(ServiceClipboard.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Stopped, the service reads the clipboard no more, although it was started twice.
        service.destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/Bcook0003/"));
        // Two seconds of main-looper time let any pending clipboard check run, yet the new link
        // must not reach recentUrls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ServiceClipboard.recentUrls.contains("https://www.instagram.com/p/Bcook0003/"));
    }

    @Test
    public void eachFinishedNotificationOpensItsOwnDownload() {
        Robolectric.buildService(ServiceClipboard.class).create().startCommand(0, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Two links copied one after the other download side by side; both finish shown.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/Bsunset01/"));
        // A second of looper time after each copy lets the service see the two clips one at a time
        // instead of only the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/Bcook0003/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both downloads must be stored before the notifications are read.
        Wait.until(() -> savedRows() == 2);
        DownloadDao dao = new DownloadDao(app);
        int finished = 0;
        for (android.app.Notification shown : shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (app.getString(AppStrings.download_finished).equals(shadowOf(shown).getContentTitle().toString())) {
                // The notification text tells which post it belongs to, and its pending intent
                // must carry that post's stored id under the id extra.
                String code = shadowOf(shown).getContentText().toString().contains("Sunset") ? "Bsunset01" : "Bcook0003";
                assertEquals(dao.getIdByPageUrl("https://www.instagram.com/p/" + code + "/"),
                        shadowOf(shown.contentIntent).getSavedIntent().getLongExtra("id", -1));
                finished++;
            }
        }
        // Exactly two finished notifications, one per post.
        assertEquals(2, finished);
    }

    @Test
    public void imageGoneFromTheCacheIsLeftOutOfTheSave() throws Exception {
        String link = "https://www.instagram.com/p/Btrip0002/";
        // Cached images sit under bitmaps in the app cache directory, named after their items.
        File peak = new File(app.getCacheDir(), "bitmaps/peak.png");
        // The clipboard service: the first item's cached image goes once the page is read.
        Robolectric.buildService(ServiceClipboard.class).create().startCommand(0, 1);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second item's cached image appears once the page has been read, so its arrival marks
        // the moment to delete the first one.
        File lake = new File(app.getCacheDir(), "bitmaps/lake.png");
        // Polled with real sleeps, up to 1000 × 20 ms = 20 s, because the file is written off the
        // main thread and idling the looper does not advance that work.
        for (int wait = 0; wait < 1000 && !lake.exists(); wait++) {
            Thread.sleep(20);
        }
        // The delete must succeed, which proves the first image was cached. The save then goes on
        // with the video alone.
        assertTrue(peak.delete());
        Wait.until(() -> savedRows() == 1);
        assertTrue(new File(StorageConstants.saveDir, "lake.mp4").exists());
        assertFalse(new File(StorageConstants.saveDir, "peak.png").exists());

        // The downloader screen, once the entry is deleted: the image goes between the preview
        // and the save.
        DownloadDao dao = new DownloadDao(app);
        // Removing the stored row lets the same link be saved again from the screen.
        dao.deleteById(dao.getIdByPageUrl(link));
        RecyclerView list = share(link).findViewById(Ids.rv);
        Wait.until(() -> list.findViewById(Ids.ll_download) != null);
        // This time the image is deleted after the preview is shown but before the click, which
        // tests the later gap.
        assertTrue(peak.delete());
        list.findViewById(Ids.ll_download).performClick();
        Wait.until(() -> savedRows() == 1);
        assertFalse(new File(StorageConstants.saveDir, "peak.png").exists());
    }

    @Test
    public void runningNotificationTapOpensTheDownloader() throws Exception {
        // Starting the service is enough for its running notification to be posted.
        Robolectric.buildService(ServiceClipboard.class).create().startCommand(0, 1);
        for (android.app.Notification shown : shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The running notification is picked by its text, and its tap intent is sent as a tap
            // would.
            if (app.getString(AppStrings.downgram_auto_downloader_is_running).equals(shadowOf(shown).getContentText().toString())) {
                shown.contentIntent.send();
            }
        }
        Intent tap = shadowOf(app).getNextStartedActivity();
        // Resolved through the package manager, so the tap intent has to land on
        // ActivityHyperSaver whether it names the class or not.
        assertEquals(ActivityHyperSaver.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        ActivityHyperSaver downloader = Robolectric.buildActivity(ActivityHyperSaver.class, tap).setup().get();
        assertTrue(downloader.findViewById(Ids.rv) != null);
    }

    @Test
    public void privatePostOffersLoginAndRetries() {
        // A post that needs a login shows a login button in its row instead of a preview.
        ActivityHyperSaver activity = share("https://www.instagram.com/p/Bfriend04/");
        RecyclerView list = activity.findViewById(Ids.rv);
        Wait.until(() -> list.findViewById(Ids.btn_login) != null);
        list.findViewById(Ids.btn_login).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());

        ActivityLogin loginActivity = Robolectric.buildActivity(ActivityLogin.class, login).setup().get();
        android.webkit.WebView web = loginActivity.findViewById(Ids.wv);
        // The test drives the web client itself: first the page is marked finished, then three
        // seconds of looper time pass, then the markup comes through the bridge.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.instagram.com/");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Markup holding a user name counts as logged in, so the screen finishes with OK and
        // passes the pending link back.
        fetched(web, "<html>\"username\":\"me\",\"full_name\":\"Me\"</html>");
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());
        Intent result = shadowOf(loginActivity).getResultIntent();
        assertEquals("https://www.instagram.com/p/Bfriend04/", result.getStringExtra("URL_TO_DOWNLOAD_KEY"));

        // The result is delivered by hand, because Robolectric does not return it on its own.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, result);
        // Retried: the row is analysed again, now through the logged-in browser.
        Wait.until(() -> list.findViewById(Ids.tv_title) != null);
        // The login button is gone once the row holds a title.
        assertNull(list.findViewById(Ids.btn_login));
        // The login also leaves the QW3 preference set to true.
        assertTrue(new SharedPrefs(app).getBooleanOr("QW3", false));
    }

    @Test
    public void loginPageNotYetLoggedInIsShownAgainAndReadOnTheNextHomePage() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        android.webkit.WebView web = login.findViewById(Ids.wv);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.instagram.com/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The page stays hidden while it is being checked.
        assertEquals(View.INVISIBLE, web.getVisibility());
        // Markup containing the login form means not logged in: the page is shown to the user and
        // the screen stays open.
        fetched(web, "<html><form id=\"loginForm\"></form></html>");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(login.isFinishing());

        // A later page load hides it again for the next check.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.instagram.com/");
        assertEquals(View.INVISIBLE, web.getVisibility());
    }

    @Test
    public void firstRunAsksForTheHowToAndTheTutorialOnce() {
        // On first run, sharing a link starts the question screen for a result before anything
        // else.
        ActivityHyperSaver activity = share("https://www.instagram.com/p/Bsunset01/");
        Intent question = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityHowToQuestion.class.getName(), question.getComponent().getClassName());
        ActivityHowToQuestion ask = Robolectric.buildActivity(ActivityHowToQuestion.class, question).setup().get();
        // Asking for the tutorial starts ActivityHowTo.
        ask.findViewById(Ids.btn_show_tutorial).performClick();
        assertEquals(ActivityHowTo.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());

        // A fresh question screen is built from the same intent; skipping it returns 1 under
        // USER_LEARN_ACTION.
        ask = Robolectric.buildActivity(ActivityHowToQuestion.class, question).setup().get();
        ask.findViewById(Ids.btn_skip).performClick();
        assertEquals(1, shadowOf(ask).getResultIntent().getIntExtra("USER_LEARN_ACTION", 0));
    }

    @Test
    public void howToShowsTheCircleThenTheRectangle() {
        // The circle pulses while the screen lives: frames wait for the test's clock instead of
        // advancing it.
        ShadowChoreographer.setPaused(true);
        ActivityController<ActivityHowTo> controller = Robolectric.buildActivity(ActivityHowTo.class).setup();
        ActivityHowTo howTo = controller.get();
        View circle = howTo.findViewById(Ids.iv_red_circle);
        assertTrue(circle.isShown());
        assertFalse(howTo.findViewById(Ids.view_red_rectangle).isShown());
        // The more button moves from the circle step to the rectangle step.
        howTo.findViewById(Ids.iv_more).performClick();
        assertFalse(circle.isShown());
        assertTrue(howTo.findViewById(Ids.view_red_rectangle).isShown());

        // Once the screen is destroyed, the step under way ends the pulse.
        controller.pause().stop().destroy();
        // 2000 ms on the uptime clock is allowed for the step under way to end. The scale read
        // after that must stay the same over the next 1000 ms.
        long stepEnded = android.os.SystemClock.uptimeMillis() + 2000;
        Wait.until(() -> android.os.SystemClock.uptimeMillis() > stepEnded);
        float scale = circle.getScaleX();
        long later = stepEnded + 1000;
        Wait.until(() -> android.os.SystemClock.uptimeMillis() > later);
        assertEquals(scale, circle.getScaleX(), 0f);
    }

    @Test
    public void entryWithoutFilesClosesThePlayer() {
        // A stored entry whose file list is an empty JSON array leaves the player nothing to show.
        long id = new DownloadDao(app).insertDownload("t", "https://www.instagram.com/p/Bsunset01/", "img", "[]");
        ActivityPlay play = Robolectric.buildActivity(ActivityPlay.class, new Intent(app, ActivityPlay.class).putExtra("id", id)).setup().get();
        assertTrue(play.isFinishing());
    }

    @Test
    public void openedFromTheMainAppTheDownloaderTakesPersian() {
        // The main app opens the downloader with the flag asking for Persian.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        main.replaceFragment(DownloadFragment.newInstance(true, null));
        // Idling the looper lets the fragment transaction run before the locale is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fa", main.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void houseAdAppearsAsRowWhenOffered() {
        // Two saves come first; then last is set to -1 before the third save, after which a
        // started service request flagged IN_ROWS must exist.
        save("Bsunset01");
        save("Bcook0003");
        new SharedPrefs(app).putLong("last", -1);
        RecyclerView rows = save("Btrip0002");
        Intent request = null;
        Intent started;
        // Drains every started service intent and keeps the last one flagged IN_ROWS.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getBooleanExtra("IN_ROWS", false)) request = started;
        }
        assertNotNull(request);
        // The ad service is run directly on that request and handles it synchronously.
        Robolectric.buildIntentService(AdService.class, request).handleIntent();
        // A second offer takes the first one's place, below the third saved row.
        Robolectric.buildIntentService(AdService.class, request).handleIntent();
        Wait.until(() -> rows.findViewById(Ids.cv_root) != null);
        assertNotNull(rows.findViewHolderForAdapterPosition(2).itemView.findViewById(Ids.cv_root));
        // Four items in all show that the second offer replaced the first one instead of adding
        // another row.
        assertEquals(4, rows.getAdapter().getItemCount());
        // A newly opened screen shows the offered row too, with its header text.
        ActivityHyperSaver again = share("https://www.instagram.com/p/Bsunset01/");
        RecyclerView list = again.findViewById(Ids.rv);
        Wait.until(() -> list.findViewById(Ids.cv_root) != null);
        assertEquals("Photo Editor", ((TextView) list.findViewById(Ids.tv_header)).getText().toString());
    }
}
