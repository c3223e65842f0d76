/*
 * Shows and updates download notifications and the notification for the running background
 * service. The show methods take the Builder that buildNotification returned plus its id; each
 * changes the Builder's text and progress and reposts it under that id, so the shown notification
 * is replaced, not duplicated. The tasks list links each notification id to an optional title and
 * a finished flag. Titles feed the labels; buildNotification prunes finished entries, and
 * removeUnfinishedTasks cancels the rest.
 */
package com.cybevik.download.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.cybevik.download.AppStrings;
import com.cybevik.download.DrawableResources;
import com.cybevik.download.activity.ActivityPlay;
import com.cybevik.download.model.DownloadTask;
import com.cybevik.download.service.BroadcastStopService;

import java.util.ArrayList;
import java.util.List;

public class DownloadNotifier {

    /**
     * Entries are matched by notification id; an id can appear more than once, since addTask and
     * addNamedTask never check for one.
     */
    private List<DownloadTask> tasks = new ArrayList<>();

    private Context context;

    public DownloadNotifier(Context context) {
        this.context = context;
    }

    /**
     * Removes only the first entry with this id and cancels its notification; later entries with
     * the same id stay.
     */
    private void removeTaskNotification(int notificationId) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getNotificationId() == notificationId) {
                tasks.remove(i);
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
                break;
            }
        }
    }

    /**
     * Marks every entry with this id, unlike removeTaskNotification, which stops at the first.
     */
    private void markFinished(int notificationId) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getNotificationId() == notificationId) {
                tasks.get(i).setFinished(true);
            }
        }
    }

    public NotificationCompat.Builder buildNotification(String smallText, String title, int notificationId) {
        // Each new notification drops at most one finished task from the list and cancels its
        // notification.
        trimFinishedTasks();
        // Posts right away, with smallText as the title line and title as the body. "Smart
        // Download" is the channel id; on Android 8 and later that channel must already exist or
        // the notification is not shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Smart Download");
        mBuilder.setSmallIcon(DrawableResources.ic_downgram_notification);
        mBuilder.setContentTitle(smallText);
        mBuilder.setContentText(title);
        // Reposts under the same id stay silent; only the first post may sound or vibrate.
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setAutoCancel(false);
        showNotification(mBuilder, notificationId);
        return mBuilder;
    }

    public NotificationCompat.Builder buildServiceNotification() {
        Intent broadcastIntent = new Intent(context, BroadcastStopService.class);
        broadcastIntent.setAction("ACTION_SERVICE_DOWNGRAM");
        // The Stop action sends a broadcast to BroadcastStopService; the fixed request code 12345
        // with FLAG_UPDATE_CURRENT means each call reuses and refreshes the same PendingIntent.
        PendingIntent actionIntent = PendingIntent.getBroadcast(context, 12345, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Carries only an action and no component, so a tap starts whichever activity declares
        // that action.
        Intent backToPlayer = new Intent();
        backToPlayer.setAction("ACTION_SERVICE_DOWNGRAM");
        backToPlayer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Smart Download");
        mBuilder.setSmallIcon(DrawableResources.ic_downgram_notification);
        mBuilder.setContentTitle(context.getString(AppStrings.app_name));
        mBuilder.setContentText(context.getString(AppStrings.downgram_auto_downloader_is_running));
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, backToPlayer, PendingIntent.FLAG_UPDATE_CURRENT));
        mBuilder.addAction(DrawableResources.ic_pause_black_24dp, context.getString(AppStrings.stop), actionIntent);
        mBuilder.setAutoCancel(true);
        // Returned without being posted; the caller decides how to show it.
        return mBuilder;
    }


    public void showErrorNotification(NotificationCompat.Builder mBuilder, int notificationId) {
        if (mBuilder != null) {
            mBuilder.setContentTitle(context.getString(AppStrings.error));
            mBuilder.setContentText(context.getString(AppStrings.error_occured_in_download_file));
            // A max of 0 with indeterminate false removes the progress bar.
            mBuilder.setProgress(0, 0, false);
            showNotification(mBuilder, notificationId);
        }
    }

    /**
     * Acts only once two or more tasks are finished. It then removes a single entry per call: the
     * first finished one in the list.
     */
    private void trimFinishedTasks() {
        int countFinished = 0;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).isFinished()) {
                countFinished = countFinished + 1;
            }
        }
        // For example, with three finished tasks one call removes one and leaves two; with only
        // one finished task nothing is removed.
        if (countFinished > 1) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).isFinished()) {
                    removeTaskNotification(tasks.get(i).getNotificationId());
                    break;
                }
            }
        }
    }

    private String getTaskLabel(int notificationId) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getNotificationId() == notificationId) {
                // The first entry with this id gives the label: an ellipsis followed by its title.
                // When no entry matches, the label is empty.
                return "…" + tasks.get(i).getTitle();
            }
        }
        return "";
    }


    public void showNotification(NotificationCompat.Builder builder, int id) {
        // Add as notification
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }

    public void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }


    public void showWaitingNotification(NotificationCompat.Builder mBuilder, int notificationId, String title) {
        if (mBuilder != null) {
            // Adds an untitled entry on every call, so getTaskLabel finds whichever entry with
            // this id came first.
            addTask(notificationId);
            mBuilder.setContentTitle(title + getTaskLabel(notificationId));
            mBuilder.setContentText(context.getString(AppStrings.please_wait));
            // Indeterminate bar: the 100 and 0 are ignored while indeterminate is true.
            mBuilder.setProgress(100, 0, true);

            showNotification(mBuilder, notificationId);
        }
    }

    public void showPreparingNotification(NotificationCompat.Builder mBuilder, int notificationId) {
        if (mBuilder != null) {
            mBuilder.setContentTitle(context.getString(AppStrings.preparing_download) + getTaskLabel(notificationId));
            mBuilder.setContentText(context.getString(AppStrings.please_wait));
            mBuilder.setProgress(100, 0, true);

            showNotification(mBuilder, notificationId);
        }
    }

    public void showProgressNotification(NotificationCompat.Builder mBuilder, int notificationId, int progress) {
        if (mBuilder != null) {
            mBuilder.setContentTitle(context.getString(AppStrings.downloading) + getTaskLabel(notificationId));
            mBuilder.setContentText(context.getString(AppStrings.please_wait));
            // progress is read as a percentage, filling progress out of 100.
            mBuilder.setProgress(100, progress, false);

            showNotification(mBuilder, notificationId);
        }
    }

    private void addTask(int notificationId) {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setNotificationId(notificationId);
        tasks.add(downloadTask);
    }

    public void showFinishedNotification(NotificationCompat.Builder mBuilder, int notificationId, long id, Bitmap image) {
        Intent watchIntent = new Intent(context, ActivityPlay.class);
        // Passed as the "id" extra of the intent that starts ActivityPlay.
        watchIntent.putExtra("id", id);
        watchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (mBuilder != null) {
            // The entry stays in tasks until buildNotification's pruning removes it;
            // removeUnfinishedTasks now skips it.
            markFinished(notificationId);
            mBuilder.setContentTitle(context.getString(AppStrings.download_finished));
            if (image != null )
                mBuilder.setLargeIcon(image);
            mBuilder.setContentText(getTaskLabel(notificationId));
            mBuilder.setProgress(0, 0, false);
            mBuilder.setAutoCancel(true);
            // The request code is the notification id, so each finished notification keeps its own
            // PendingIntent and opens its own download.
            mBuilder.setContentIntent(PendingIntent.getActivity(context, notificationId, watchIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            showNotification(mBuilder, notificationId);
        }
    }

    /**
     * Unlike addTask, stores a title, which later labels show after the ellipsis.
     */
    public void addNamedTask(int notificationId, String fileName) {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setNotificationId(notificationId);
        downloadTask.setTitle(fileName);
        tasks.add(downloadTask);
    }

    /**
     * Cancels the notification of every task not yet marked finished and drops those tasks;
     * finished ones keep their notifications.
     */
    public void removeUnfinishedTasks() {
        if (tasks != null && tasks.size() > 0) {
            // Walk backwards because removing a task shifts the later entries. The entry at i
            // itself is removed, not the first one with its id, which may be a finished one.
            for (int i = tasks.size() - 1; i >= 0; i--) {
                if (!tasks.get(i).isFinished()) {
                    cancelNotification(tasks.remove(i).getNotificationId());
                }
            }
        }
    }
}
