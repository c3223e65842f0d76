/*
 * Receives boot completion and its own alarm broadcasts, and turns each action into a local
 * notification or a new alarm. On boot it arms the daily gift alarm and one alarm for each pending
 * row in the news database. Each alarm comes back into onReceive with an action string that picks
 * the gift, news or suggestion path. Suggestions are kept as a JSON array in SharedPrefs under
 * SP4, with each entry flagged once shown. Every shown suggestion arms the next one a day later,
 * so the chain ends once all entries are shown or UP3 holds a value.
 */
package com.ellatro.instayar.gift;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ellatro.instayar.R;
import com.ellatro.instayar.activity.ActivityMain;
import com.ellatro.instayar.notification.GiftNotification;
import com.ellatro.instayar.notification.NotificationFactory;
import com.ellatro.instayar.service.BroadcastNotificationClick;

import app.cache.NewsDatabase;
import app.storage.SharedPrefs;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Broadcast receiver for gift, news and suggestion notifications.
 * On boot the gift alarm is scheduled and the news database is read to schedule alarms for news not shown yet.
 * */
public class BroadcastGiftAndNews extends BroadcastReceiver {

    /**
     * Dispatches on the intent action. Each branch checks for a null action first, so an intent
     * without an action matches no branch and does nothing. The action strings must match the ones
     * set by the scheduling methods below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null
                && intent.getAction()
                .equals(Intent.ACTION_BOOT_COMPLETED)) {
            scheduleGiftAlarm(context);
            scheduleNewsAlarms(context);

        } else if (intent.getAction() != null
                && intent.getAction()
                .equals("ACTION_FIRE_GIFT")) {
            GiftNotification.showGiftNotification(context);
        } else if (intent.getAction() != null
                && intent.getAction().equals("ACTION_FIRE_NEWS")) {
            // -1 is the default when the extra is missing, and showNews ignores ids that are not
            // above zero, so such an intent posts nothing.
            int news_id = intent.getIntExtra("_id", -1);
            showNews(news_id, context);
        } else if (intent.getAction() != null
                && intent.getAction().equals("ACTION_SUGGEST_BACK")) {
            showSuggestion(context);
        }
    }

    /**
     * Shows the first suggestion not yet shown and arms the next one, and does nothing while UP3
     * holds any value. On the first run SP4 is empty, so the list is built from resources; after
     * that the stored JSON is reused.
     */
    private void showSuggestion(Context context) {
        SharedPrefs prefs = new SharedPrefs(context);
        if (prefs.getStringOr("UP3", null) == null) {
            String suggestion_string = prefs.getStringOr("SP4", null);
            try {
                JSONArray jsonArray;
                if (suggestion_string == null) {
                    jsonArray = loadSuggestions(context);
                } else {
                    jsonArray = new JSONArray(suggestion_string);
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getBoolean throws JSONException if the flag is missing, which ends the loop
                    // in the catch below.
                    if (!jsonObject.getBoolean("is_shown")) {
                        // The flag is saved before posting, so this suggestion cannot repeat even
                        // if a later step fails. Example: with three entries where only the first
                        // is shown, index 1 is marked, posted and re-armed, then the loop breaks.
                        // Once all three are shown, the loop ends without posting or arming, which
                        // stops the chain.
                        markShown(prefs, jsonArray, i, jsonObject);
                        String title = jsonObject.getString("title");
                        String desc = jsonObject.getString("desc");
                        Notification suggestionNotification = NotificationFactory.buildSuggestNotification(context, title, desc);
                        postNotification(context, suggestionNotification);
                        scheduleSuggestAlarm(context);
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void postNotification(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // With a fixed tag and id, each new suggestion replaces the previous one instead of
            // stacking.
            notificationManager.notify("", 9985, notification);
        }
    }

    /**
     * Sets the flag on the object, writes it back at index i, and saves the whole array as a
     * string under SP4 for the next alarm to read.
     */
    private void markShown(SharedPrefs prefs, JSONArray jsonArray, int i, JSONObject jsonObject) throws JSONException {
        jsonObject.put("is_shown", true);
        jsonArray.put(i, jsonObject);
        prefs.putString("SP4", jsonArray.toString());
    }

    private JSONArray loadSuggestions(Context context) throws JSONException {
        // Each resource string holds a title and a description separated by a literal pipe.
        // Pattern.quote is needed because split takes a regex, and a bare pipe there would match
        // the empty string. Every entry must contain a pipe, since split[1] is read without a
        // length check.
        String[] suggestions = context.getResources().getStringArray(R.array.suggest_notification);
        JSONArray jsonArray = new JSONArray();
        for (String suggestion : suggestions) {
            JSONObject jsonObject = new JSONObject();
            String[] split = suggestion.split(Pattern.quote("|"));
            jsonObject.put("title", split[0]);
            jsonObject.put("desc", split[1]);
            jsonObject.put("is_shown", false);
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Arms a one-shot gift alarm about a day from now, shifted so it lands in daytime. AS.2
     * defaults to true, so only an explicit false stops it. Any failure inside is only logged.
     */
    public static void scheduleGiftAlarm(Context context) {
        SharedPrefs prefs = new SharedPrefs(context);
        boolean alarm_permissions = prefs.getBooleanOr("AS.2", true);
        if (!alarm_permissions) {
            return;
        }
        try {
            long currentTimeMillis = System.currentTimeMillis();
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(currentTimeMillis);
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            long extra = 0L;
            long randomDelay = randomDelayMillis();
            // At 07:00, extra is two hours minus up to one hour, so the alarm fires the next day
            // between 08:00 and 09:00. At 23:00, extra is ten hours plus up to one hour, giving
            // 09:00 to 10:00 two days later. For hours 9 through 21, extra stays zero and the
            // alarm fires at the same clock time the next day.
            if (hour <= 8) {
                extra = 7200000L - randomDelay;
            } else if (hour >= 22) {
                extra = 36000000L + randomDelay;
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, BroadcastGiftAndNews.class);
            intent.setAction("ACTION_FIRE_GIFT");
            // The suggestion alarm also uses request code 1, but its action differs, so the two
            // PendingIntents stay separate and neither replaces the other.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);
            if (alarmManager != null) {
                long timeInMillis = currentTimeMillis + AlarmManager.INTERVAL_DAY + extra;
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every pending news row and arms one one-shot alarm per row at a random time inside
     * that row's window. The row id is both the request code and the extra, so each row gets its
     * own PendingIntent and showNews can look the row up again.
     */
    public static void scheduleNewsAlarms(Context context) {
        NewsDatabase newsDatabase = new NewsDatabase(context);
        newsDatabase.open();
        Cursor newsNotShowed = newsDatabase.getPendingNews();
        if (newsNotShowed.getCount() > 0) {
            newsNotShowed.moveToFirst();
            for (int i = 0; i < newsNotShowed.getCount(); i++) {
                // _time is used as the window length and _en_date as the window start;
                // nextNewsTime combines them.
                long display_time_till = newsNotShowed.getLong(newsNotShowed.getColumnIndex("_time"));
                long start_time = newsNotShowed.getLong(newsNotShowed.getColumnIndex("_en_date"));
                long millis = nextNewsTime(start_time, display_time_till);
                // A failure while arming one row is only logged, and the cursor still advances, so
                // the remaining rows are still scheduled.
                try {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(context, BroadcastGiftAndNews.class);
                    intent.setAction("ACTION_FIRE_NEWS");
                    int news_id = newsNotShowed.getInt(newsNotShowed.getColumnIndex("_id"));
                    intent.putExtra("_id", news_id);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, news_id, intent, PendingIntent.FLAG_ONE_SHOT);
                    if (alarmManager != null) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                newsNotShowed.moveToNext();
            }
        }
        newsNotShowed.close();
        newsDatabase.close();
    }

    /**
     * Arms the next suggestion exactly one day from now, unless UP3 holds a value. showSuggestion
     * calls this after each post, which forms the daily chain.
     */
    public static void scheduleSuggestAlarm(Context mContext) {
        SharedPrefs prefs = new SharedPrefs(mContext);
        if (prefs.getStringOr("UP3", null) == null) {
            try {
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(mContext, BroadcastGiftAndNews.class);
                intent.setAction("ACTION_SUGGEST_BACK");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_ONE_SHOT);
                if (alarmManager != null) {
                    long timeInMillis = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
                    alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a repeated
     * id carries the latest JSON.
     */
    private PendingIntent broadcastPendingIntent(Context mContext, Intent resultIntent, int requestCode) {
        return PendingIntent.getBroadcast(mContext, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Loads one news row by id, picks where a tap leads, and posts a notification keyed by that
     * id. It then removes the row so the next boot does not schedule it again. Ids of zero or
     * below are ignored.
     */
    public void showNews(int _id, Context mContext) {
        if (_id > 0) {
            String title, body, link_url = null, json = null;
            NewsDatabase newsDatabase = new NewsDatabase(mContext);
            try {
                newsDatabase.open();
                Cursor c_news = newsDatabase.getNewsById(_id);
                c_news.moveToFirst();
                title = c_news.getString(c_news.getColumnIndex("_news_title"));
                body = c_news.getString(c_news.getColumnIndex("_news_desc"));
                link_url = c_news.getString(c_news.getColumnIndex("_link_url"));
                json = c_news.getString(c_news.getColumnIndex("_json"));
                c_news.close();
                newsDatabase.close();
                Intent resultIntent;
                // The tap target is chosen in order: a valid URL opens a viewer, otherwise a JSON
                // payload goes to the click receiver, otherwise the main activity opens. In that
                // last branch link_url is either null or failed validation, and it is passed on as
                // is.
                if (link_url != null && isValidUrl(link_url)) {
                    resultIntent = new Intent(Intent.ACTION_VIEW);
                    resultIntent.setData(Uri.parse(link_url));
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (json != null) {
                    resultIntent = new Intent(mContext, BroadcastNotificationClick.class);
                    resultIntent.setAction("BNIA");
                    resultIntent.putExtra("json", json);
                } else {
                    resultIntent = new Intent(mContext, ActivityMain.class);
                    resultIntent.putExtra("NOTIFICATION_INTENT", link_url);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                PendingIntent resultPendingIntent;
                // The kind of PendingIntent must match the target: the click receiver needs a
                // broadcast, and the other two targets start activities. Using the news id as the
                // request code keeps each item's intent distinct.
                if (json != null) {
                    resultPendingIntent = broadcastPendingIntent(mContext, resultIntent, _id);
                } else {
                    resultPendingIntent = activityPendingIntent(mContext, resultIntent, _id);
                }
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // "Automatic Activities" is the channel id. On API 26 and later the notification
                // appears only if a channel with this id exists, such as one created by
                // createNotificationChannel, which uses the name as the id.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "Automatic Activities")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(resultPendingIntent);
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Keying by news id lets different items stack, while the same id replaces its
                    // earlier notification.
                    notificationManager.notify(_id, builder.build());
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // This sits outside the try, so the row is removed even when building or posting the
            // notification failed.
            newsDatabase.removeNews(_id);
        }
    }

    private PendingIntent activityPendingIntent(Context mContext, Intent resultIntent, int requestCode) {
        return PendingIntent.getActivity(mContext, requestCode, resultIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /*random delay of up to one hour*/
    public static long randomDelayMillis() {
        // Math.random returns a value in [0, 1), so the result ranges from 0 to just under
        // 3,600,000 ms.
        return (long) (Math.random() * 3.6E06);
    }

    /**
     * Adds a uniform random offset in [0, display_time_till) to start_en, then moves early-morning
     * and late-night times forward. display_time_till must be positive, because both random calls
     * throw on a zero or negative bound; on older versions the int cast also truncates large
     * windows. Example: a start at 00:00 with a 3-hour offset gives 03:00, which is before 8, so
     * seven hours are added for 10:00. An offset landing at 14:00 is returned unchanged, and hour
     * 23 moves to 09:00.
     */
    public static long nextNewsTime(long start_en, long display_time_till) {
        long diff;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            diff = ThreadLocalRandom.current().nextLong(display_time_till);
        } else {
            diff = new Random().nextInt((int) display_time_till);
        }
        long reserveTime;
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(start_en + diff);
        if (mCalendar.get(Calendar.HOUR_OF_DAY) < 8) {
            reserveTime = 25200000L;
            return mCalendar.getTimeInMillis() + reserveTime;
        } else if (mCalendar.get(Calendar.HOUR_OF_DAY) > 22) {
            reserveTime = 36000000L;
            return mCalendar.getTimeInMillis() + reserveTime;
        }
        return mCalendar.getTimeInMillis();
    }

    /**
     * Returns true only if the string parses as a URL and also converts to a URI. The second step
     * rejects strings that URL accepts but URI syntax does not, such as ones with unescaped
     * spaces.
     */
    private boolean isValidUrl(String link) {
        try {
            URL url = new URL(link);
            url.toURI();
            return true;
        } catch (MalformedURLException | URISyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }

}
