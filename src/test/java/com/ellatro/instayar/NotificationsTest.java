/*
 * Exercises push-message handling, alarm-driven notifications and the intents behind notification
 * taps under Robolectric. Helpers build a RemoteMessage from key and value pairs, create the
 * messaging service, count pending rows in the news database, and filter the shadow alarm
 * manager's scheduled alarms by the action of their saved intent. fire() then triggers the first
 * matching alarm and drains the main looper so its receiver runs before the test looks at what was
 * posted. Most tests feed messages into the service, fire the news or gift alarms, and then read
 * back posted notifications and the intents their content PendingIntents carry.
 */
package com.ellatro.instayar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.cybevik.download.HostTest;
import com.cybevik.download.Wait;
import com.ellatro.instayar.activity.ActivityAccountsDisabled;
import com.ellatro.instayar.activity.ActivityMain;
import com.ellatro.instayar.gift.BroadcastGiftAndNews;
import com.ellatro.instayar.helper.AccountStore;
import com.ellatro.instayar.notification.FirebaseMessage;
import com.ellatro.instayar.notification.NotificationFactory;
import com.ellatro.instayar.service.ServiceIncreaseActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import app.cache.NewsDatabase;
import app.storage.SharedPrefs;
import app.ui.fragment.SupportFragment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends HostTest {
    /**
     * Looked up once per test instance from the host application; the alarm manager is read
     * through its shadow to list and fire scheduled alarms.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Arguments must come as alternating key and value, so message("a", "1", "b", "2") yields a
     * data bundle holding a=1 and b=2.
     */
    private static RemoteMessage message(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /**
     * Built through Robolectric's service controller so onCreate has run before any message is
     * delivered.
     */
    private FirebaseMessage push() {
        return Robolectric.buildService(FirebaseMessage.class).create().get();
    }

    /**
     * Opens its own connection and closes both the cursor and the database, so repeated calls
     * within a test leave no open handles.
     */
    private int pendingNews() {
        NewsDatabase news = new NewsDatabase(app);
        news.open();
        Cursor pending = news.getPendingNews();
        int count = pending.getCount();
        pending.close();
        news.close();
        return count;
    }

    /**
     * Keeps the shadow's scheduled order and matches on the action of each alarm's saved intent.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> scheduled(String action) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Calling equals on the argument keeps an intent with no action from failing the
            // comparison.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** The alarm manager's part when an alarm of this action comes due. */
    private void fire(String action) {
        // Only the first matching alarm is fired, even when several share the action.
        List<ShadowAlarmManager.ScheduledAlarm> due = scheduled(action);
        assertFalse("no alarm for " + action, due.isEmpty());
        shadowOf(alarms).fireAlarm(due.get(0));
        // Without idling, the receiver started by the fired PendingIntent would not have run yet
        // and its notification would be missing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushMessagesAreStoredAsNewsOrNotifiedAtOnce() {
        FirebaseMessage service = push();
        // Six typed messages plus the increase message below give seven stored items; the untyped
        // message adds none, so the count is 6 + 1 = 7.
        for (String type : new String[]{"follow_page", "like_page", "news", "purchase_coin", "purchase_gem", "requestPurchaseUrl"}) {
            service.onMessageReceived(message("action_type", type, "title", type, "desc", "متن", "max_time", "3600000"));
        }
        service.onMessageReceived(message("action_type", "increase", "title", "خودکار", "desc", "متن",
                "max_time", "3600000", "activity_info", "{\"type\":2}"));
        // A message without action_type is dropped.
        service.onMessageReceived(message("title", "بی‌نوع"));
        assertEquals(7, pendingNews());
        // Each news item gets its own alarm.
        assertEquals(7, scheduled("ACTION_FIRE_NEWS").size());

        // A request_done message is posted straight away under id 31 rather than stored as news;
        // its title is built from the "type" value.
        service.onMessageReceived(message("action_type", "request_done", "type", "like"));
        Notification done = shadowOf(notifications).getNotification(31);
        assertEquals("اینستایار: درخواست افزایش لایک انجام شد", shadowOf(done).getContentTitle().toString());

        // The new token is kept under the preference key SP1.
        service.onNewToken("token-2");
        assertEquals("token-2", new SharedPrefs(app).getString("SP1"));
    }

    @Test
    public void alarmsPostTheGiftTheNewsAndTheSuggestions() {
        // With AS.2 set to false, the boot broadcast arms no gift alarm.
        new SharedPrefs(app).putBoolean("AS.2", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, scheduled("ACTION_FIRE_GIFT").size());

        new SharedPrefs(app).putBoolean("AS.2", true);
        // AS.2 is re-enabled and a news item is inserted so the next boot arms both the gift alarm
        // and the news alarm.
        new NewsDatabase(app).insertNews("خبر", "متن خبر", "https://backend.example/news", "3600000");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        fire("ACTION_FIRE_GIFT");
        // The gift is posted with tag "Gift" and id 0, which later lookups reuse.
        assertEquals("جایزه روزانه اینستایار", shadowOf(shadowOf(notifications).getNotification("Gift", 0)).getContentTitle().toString());
        fire("ACTION_FIRE_NEWS");
        Notification news = shadowOf(notifications).getNotification(1);
        assertEquals("خبر", shadowOf(news).getContentTitle().toString());
        // The news tap is an ACTION_VIEW intent whose data is the item's link, and firing the
        // alarm removes the item from the pending news.
        Intent open = shadowOf(news.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://backend.example/news", open.getDataString());
        assertEquals(0, pendingNews());

        // While the user has no account, each suggestion alarm (first armed at the first start)
        // posts the next suggestion.
        BroadcastGiftAndNews.scheduleSuggestAlarm(app);
        // Each suggestion is posted under the empty tag and id 9985, so the second firing replaces
        // the first suggestion with the next title.
        fire("ACTION_SUGGEST_BACK");
        assertEquals("فالوور بیشتر", shadowOf(shadowOf(notifications).getNotification("", 9985)).getContentTitle().toString());
        // The gift's tap still opens the gift.
        assertEquals("NOTIFICATION_GIFT", shadowOf(shadowOf(notifications).getNotification("Gift", 0).contentIntent)
                .getSavedIntent().getStringExtra("NOTIFICATION_INTENT"));
        fire("ACTION_SUGGEST_BACK");
        assertEquals("لایک بیشتر", shadowOf(shadowOf(notifications).getNotification("", 9985)).getContentTitle().toString());
    }

    @Test
    public void tapsStartAutomaticWorkOrSayEveryAccountIsOff() throws Exception {
        push().onMessageReceived(message("action_type", "increase", "title", "خودکار", "desc", "متن",
                "max_time", "3600000", "activity_info", "{\"type\":2}"));
        fire("ACTION_FIRE_NEWS");
        Notification news = shadowOf(notifications).getNotification(1);
        // With no stored account, the tap opens ActivityAccountsDisabled.
        news.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityAccountsDisabled.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        new AccountStore(app).addAccount("1", "sara.photos", "Sara");
        // The same PendingIntent now starts ServiceIncreaseActivity, so where a tap leads depends
        // on the account state when it is sent, not when it was posted; the activity_info JSON
        // travels as the "json" extra.
        news.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceIncreaseActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("{\"type\":2}", service.getStringExtra("json"));

        // A tap on the automatic work's notification opens the earn screen it names.
        NotificationFactory.buildFollowNotification(app, "فالو خودکار", "1 / 5", "follow_page").build().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals("follow_page", main.getStringExtra("NOTIFICATION_INTENT"));
    }

    @Test
    public void eachNewsTapOpensItsOwnTarget() throws Exception {
        new AccountStore(app).addAccount("1", "sara.photos", "Sara");
        FirebaseMessage service = push();
        List<String> sent = new ArrayList<>();
        // Each message records in "sent" the value its tap is expected to carry back: a page name
        // for page types and the activity_info JSON for increase messages.
        for (String page : new String[]{"like_page", "follow_page", "purchase_coin"}) {
            service.onMessageReceived(message("action_type", page, "title", page, "desc", "متن", "max_time", "3600000"));
            sent.add(page);
        }
        for (String json : new String[]{"{\"type\":2}", "{\"type\":3}"}) {
            service.onMessageReceived(message("action_type", "increase", "title", "خودکار", "desc", "متن",
                    "max_time", "3600000", "activity_info", json));
            sent.add(json);
        }
        // Every news alarm is fired before a single idle, so all five notifications are posted
        // together.
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled("ACTION_FIRE_NEWS")) {
            shadowOf(alarms).fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> opened = new ArrayList<>();
        for (Notification news : shadowOf(notifications).getAllNotifications()) {
            news.contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent main = shadowOf(app).getNextStartedActivity();
            // Page taps start ActivityMain with NOTIFICATION_INTENT; increase taps start no
            // activity, so a null result sends the check to the started service's "json" extra.
            opened.add(main != null ? main.getStringExtra("NOTIFICATION_INTENT") : shadowOf(app).getNextStartedService().getStringExtra("json"));
        }
        // Both lists are sorted because notification order need not match send order; equal lists
        // mean each tap reached its own target, for example {"type":2} and {"type":3} rather than
        // one of them twice.
        opened.sort(null);
        sent.sort(null);
        assertEquals(sent, opened);
    }

    @Test
    public void supportMessageOpensTheSupportScreen() throws Exception {
        Backend.storeUser(app, "09127777771");
        Backend.storeAccount(app, "sara.photos", "sara-pass");
        push().onMessageReceived(message("action_type", "chat", "msg", "پاسخ پشتیبانی"));
        // The chat message is posted at once under id 30, with the "msg" value as its text.
        Notification chat = shadowOf(notifications).getNotification(30);
        assertEquals("پاسخ پشتیبانی", shadowOf(chat).getContentText().toString());
        // The activity is built from the tap's own intent, and the test passes once the fragment
        // container holds SupportFragment.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, shadowOf(chat.contentIntent).getSavedIntent()).setup().get();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SupportFragment);
    }
}
