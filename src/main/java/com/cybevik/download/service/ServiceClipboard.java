/*
 * Runs as a foreground service that watches the clipboard and acts when the copied text passes the
 * Instagram-URL check. For such a URL it fetches the page, saves the post's images and videos,
 * records the download and updates notifications. onStartCommand registers a single clip listener
 * and checks the current clip, and each later clip change checks again one second later. A new URL
 * is remembered in lastUrl and in the static recentUrls list, and then a DownloadTask parses the
 * page off the main thread. Back on the main thread, the task either writes the record at once or
 * walks a queue of items, starting video downloads one by one through FileDownloader callbacks.
 */
package com.cybevik.download.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.cybevik.download.AppStrings;
import com.cybevik.download.activity.ActivityHyperSaver;
import com.cybevik.download.database.DownloadDao;
import com.cybevik.download.helper.DownloadNotifier;
import com.cybevik.download.helper.FileHelper;
import com.cybevik.download.helper.HttpHelper;
import com.cybevik.download.helper.StorageConstants;
import com.cybevik.download.model.DownloadFile;
import com.cybevik.download.model.DownloadTaskState;
import com.cybevik.download.model.ParsedMedia;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ServiceClipboard extends Service {
    /**
     * Created once per service instance and kept across repeated starts; every DownloadTask uses
     * it to build and update its notifications.
     */
    DownloadNotifier notifier;
    private ClipboardManager clipboardManager;
    /**
     * Holds the id returned by the most recent FileDownloader start; each new video download
     * overwrites it.
     */
    private int downloadId = -1;
    /**
     * Rebuilt on every onStartCommand; checkClipboard uses it to look up URLs that already have a
     * record.
     */
    DownloadDao historyStore;
    FileHelper mediaHelper;
    /**
     * Holds the last URL that started a task, so the same clipboard text cannot start a second
     * task, even after the URL has left recentUrls.
     */
    private String lastUrl;
    /**
     * Static, so it is shared by every instance in the process and lists URLs with a task in
     * progress. checkClipboard adds entries, and removeUrl drops them when a task finishes, is
     * rejected or matches history; a task ending with null or -2 leaves its URL listed.
     */
    public static List<String> recentUrls = new ArrayList<>();

    /**
     * Stays null until registerClipListener runs; onStartCommand uses that null check to register
     * only once, and onDestroy removes it.
     */
    ClipboardManager.OnPrimaryClipChangedListener clipListener;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // Detaches the listener first, so later clip changes no longer schedule checks while the
        // service shuts down.
        if(clipboardManager != null) {
            if(clipListener != null) {
                clipboardManager.removePrimaryClipChangedListener(clipListener);
            }
        }
        // pauseAll applies to every FileDownloader task; the catch keeps a failure here from
        // skipping the notifier cleanup and super.onDestroy.
        try {
            if(FileDownloader.getImpl() != null) {
                FileDownloader.getImpl().pauseAll();
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        if(notifier != null) {
            notifier.removeUnfinishedTasks();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The helper and DAO are replaced on every start, unlike the notifier and listener.
        mediaHelper = new FileHelper(this);
        historyStore = new DownloadDao(this);
        // A repeated start keeps the notifier and the listener it already has, so onDestroy
        // reaches the tasks it tracks and removes the one listener.
        if (notifier == null)
            notifier = new DownloadNotifier(this);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Promotes the service to the foreground with its own persistent notification before any
        // clipboard check runs.
        startForeground(23, notifier.buildServiceNotification().build());
        if (clipListener == null)
            registerClipListener();
        // Checks whatever is already on the clipboard at start; notify is false, so an
        // already-recorded URL is skipped silently.
        checkClipboard(false);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Removes at most one entry, the first equal one; an absent url leaves the list unchanged.
     */
    private void removeUrl(String url) {
        for(int i=0; i<recentUrls.size(); i++) {
            if(recentUrls.get(i).equals(url)) {
                recentUrls.remove(i);
                break;
            }
        }
    }

    /**
     * Does nothing when the clipboard service could not be obtained, leaving clipListener null.
     */
    private void registerClipListener() {
        if(clipboardManager != null) {
            clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    ClipData clip = clipboardManager.getPrimaryClip();
                    if(clip != null) {
                        // The clip is read again after the one-second delay, so text that changes
                        // during the wait is checked in its latest form; the Handler uses the
                        // looper of the thread that delivered the change.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // notify true lets an already-recorded URL show its finished
                                // notification again.
                                checkClipboard(true);
                            }
                        }, 1000);
                    }
                }
            };
            clipboardManager.addPrimaryClipChangedListener(clipListener);
        }
    }

    /**
     * Takes the first clip item's text, strips newlines and outer spaces, and acts only on
     * Instagram URLs. Example: copying the same new link twice starts one task, because the second
     * copy matches lastUrl.
     */
    private void checkClipboard(boolean notify) {
        // A clip whose first item has no text, such as a bare URI, is ignored.
        if(clipboardManager != null && clipboardManager.getPrimaryClip() != null && clipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
            String clipboardText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString().replaceAll("\n", "").trim();
            if(mediaHelper.isInstagramUrl(clipboardText)) {
                if(historyStore.existsByPageUrl(clipboardText)) {
                    // Already downloaded: only report it when the clipboard actually changed
                    if (notify) {
                        // The existing record's id is reused for both the broadcast and the
                        // notification.
                        long id = historyStore.getIdByPageUrl(clipboardText);
                        // Drops any pending entry for the URL, since its record already exists.
                        removeUrl(clipboardText);
                        sendDownloadBroadcast(id, true);
                        // Picks a fresh random id below 100000, so this notice does not replace a
                        // task's notification that uses another id.
                        int notificationId = new Random().nextInt(100000);
                        NotificationCompat.Builder notification = notifier.buildNotification(
                                getString(AppStrings.preparing_download),
                                clipboardText,
                                notificationId
                        );
                        // No thumbnail is passed for a re-announced record.
                        notifier.showFinishedNotification(notification, notificationId, id, null);
                    }
                } else if(!clipboardText.equals(lastUrl) && !containsUrl(clipboardText)) {
                    // Both marks are set before the task runs, so a clip event during the fetch
                    // cannot start a duplicate.
                    lastUrl = clipboardText;
                    recentUrls.add(clipboardText);
                    new DownloadTask(clipboardText).execute();
                }
            }
        }
    }

    /**
     * Performs a linear equals search over the shared pending list.
     */
    private boolean containsUrl(String url) {
        for(int i=0; i<recentUrls.size(); i++) {
            if(recentUrls.get(i).equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends an implicit broadcast with action "B1" carrying the record id and whether the URL was
     * already recorded.
     */
    private void sendDownloadBroadcast(long id, boolean alreadyDownloaded) {
        Intent localIntent = new Intent();
        localIntent.putExtra("id", id);
        localIntent.putExtra("alreadyDownloaded", alreadyDownloaded);
        localIntent.setAction("B1");
        sendBroadcast(localIntent);
    }

    /**
     * Fetches the page, saves every image, then downloads videos one at a time before writing a
     * history record. session.getFiles() is the queue still to do and getSavedFiles() collects
     * finished items.
     */
    public class DownloadTask extends AsyncTask<Void,String,Integer> {
        /**
         * This one builder is reused for every stage of this task's notification.
         */
        private NotificationCompat.Builder notification;
        private String url;
        /**
         * Picked once per task, so all updates of one task replace the same notification; the
         * range is 0 to 999999.
         */
        private int notificationId;
        /**
         * Filled in doInBackground and consumed afterwards on the main thread by
         * startNextDownload, continueDownload and the listener.
         */
        private DownloadTaskState session = new DownloadTaskState();
        private DownloadDao history;
        /**
         * These fields hold the og:video and og:image content from the page's meta tags; if a tag
         * repeats, the last one wins.
         */
        private String videoUrl;
        private String imageUrl;
        /**
         * Holds one item per media entry, or a single item for a plain post, and is handed to
         * session as its queue.
         */
        List<DownloadFile> items;
        private List<ParsedMedia> mediaEntries;
        DownloadTask(String url) {
            this.url = url;
            notificationId = new Random().nextInt(1000000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The DAO is created on the main thread before doInBackground uses it to cache the
            // page.
            history = new DownloadDao(ServiceClipboard.this);
            notification = notifier.buildNotification(getString(AppStrings.preparing_download), url, notificationId);
        }

        /**
         * Scans items rather than the session queue, and is only asked once, when the download
         * stage begins.
         */
        private boolean hasVideoUrl() {
            for(int i=0; i<items.size(); i++) {
                if(items.get(i).getVideoUrl() != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Each listener serves one video download, and lastUpdate belongs to that listener, so
         * throttling starts over with each video.
         */
        private FileDownloadLargeFileListener createListener(final String mediaUrl) {
            return new FileDownloadLargeFileListener() {
                long lastUpdate = 0;
                @Override
                protected void started(BaseDownloadTask task) {

                }

                @Override
                protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                }

                @Override
                protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    // Shows the preparing state while the downloader still has the task queued.
                    notifier.showPreparingNotification(notification, notificationId);
                }

                @Override
                protected void progress(BaseDownloadTask task, long downloadedBytes, long totalBytes) {
                    // Update the progress notification at most once per second
                    long now = System.currentTimeMillis();
                    if(lastUpdate == 0 || now > lastUpdate + 1000) {
                        lastUpdate = now;
                        // Example: 3,000,000 of 12,000,000 bytes gives 25.0, shown as 25. With a
                        // total of 0, the float division yields NaN or infinity, which the int
                        // cast turns into 0 or Integer.MAX_VALUE.
                        float percent = ((float) downloadedBytes / totalBytes) * 100;
                        notifier.showProgressNotification(notification, notificationId, (int) percent);
                    }
                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }

                @Override
                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
                    super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable throwable) {

                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    // The recorded path joins StorageConstants.saveDir with the task's file name.
                    String savedPath = new File(StorageConstants.saveDir).getPath() + File.separator + task.getFilename();
                    mediaHelper.scanMediaFile(savedPath);
                    // Only the head item's video downloads at any time, so the head is the item
                    // that just finished; it moves from the queue to the saved list.
                    DownloadFile item = session.getFiles().get(0);
                    item.setSavedPath(savedPath);
                    session.getSavedFiles().add(item);
                    session.getFiles().remove(0);
                    // Re-entering continueDownload here is what chains each next download after a
                    // video.
                    continueDownload(mediaUrl);
                }
            };
        }

        /**
         * Recursive. If the queue is empty, it writes the record. If the head has a video, it
         * starts that download and returns, and the listener's completion callback calls back in.
         * Otherwise it copies the head's saved image, if it still exists, into the save directory
         * and moves on; a missing image is dropped from the queue.
         */
        private void continueDownload(String mediaUrl) {
            List<DownloadFile> files = session.getFiles();
            // The record's image and video URLs come from the first saved item, so at least one
            // item must have been saved by now.
            if(files.size() == 0) {
                DownloadFile item = session.getSavedFiles().get(0);
                long id = history.insertDownloadWithVideo(
                        session.getTitle(),
                        session.getPageUrl().replaceAll("\n", ""),
                        item.getImageUrl(),
                        item.getVideoUrl(),
                        new Gson().toJson(session.getSavedFiles())
                );
                Bitmap bitmap = mediaHelper.decodeBitmapFile(item.getThumbnailPath());
                notifier.showFinishedNotification(notification, notificationId, id, bitmap);
                if(bitmap != null) {
                    // The bitmap is recycled once the finished notification has been posted.
                    bitmap.recycle();
                }
                // The URL leaves recentUrls only here, so the same link cannot start a second task
                // during the whole walk.
                removeUrl(url);
                sendDownloadBroadcast(id, false);
            } else if(files.get(0).getVideoUrl() != null) {
                String videoUrl = files.get(0).getVideoUrl();
                BaseDownloadTask task = FileDownloader
                        .getImpl()
                        .create(videoUrl);
                // The video is saved under FileDownloader's default root, with a file name derived
                // from the URL.
                task.setPath(
                        FileDownloadUtils.getDefaultSaveRootPath()
                                + File.separator
                                + mediaHelper.getFileNameFromUrl(videoUrl)
                );
                task.setListener(createListener(mediaUrl));
                // Returns right after starting; the listener's completed callback re-enters this
                // method.
                downloadId = task.start();
            } else {
                DownloadFile item = files.get(0);
                File file = new File(item.getImagePath());
                if(file.exists()) {
                    // Copies the image saved during doInBackground, then decodes it again to
                    // rebuild its thumbnail.
                    String path = mediaHelper.copyToSaveDir(file);
                    Bitmap bitmap = mediaHelper.decodeBitmapFile(file.getPath());
                    item.setThumbnailPath(mediaHelper.saveThumbnail(bitmap));
                    item.setSavedPath(path);
                    session.getSavedFiles().add(item);
                }
                // An item whose saved image is missing has nothing to save, but it leaves the
                // queue too, so the queue still shrinks.
                session.getFiles().remove(0);
                continueDownload(mediaUrl);
            }
        }

        /**
         * Runs off the main thread and covers the fetch, parsing and image saving. It returns 1
         * when the queue is ready, -1 for an unavailable account, -2 when an image fails to
         * download, and null on IOException.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                String html = HttpHelper.fetchBody(url);
                Document document = Jsoup.parse(html);
                // The raw page HTML is cached before any availability check.
                history.writeJsonToCache(html);
                if(mediaHelper.isAccountUnavailable(document, false)) {
                    return -1;
                }
                // Newlines in the caption become spaces, so the title stays on one line.
                String caption = mediaHelper.extractCaption(document).replaceAll("\n", " ");
                session.setTitle(caption);
                session.setPageUrl(url);
                notifier.addNamedTask(notificationId, caption);
                // The caption reaches onProgressUpdate on the main thread.
                publishProgress(caption);

                // Scans every meta tag, but only og:image and og:video are read.
                for(Element elem : document.select("meta")) {
                    if(elem.hasAttr("property")) {
                        String property = elem.attr("property");
                        if (property.equals("og:image")) {
                            imageUrl = elem.attr("content");
                        } else if (property.equals("og:video")) {
                            videoUrl = elem.attr("content");
                        }
                    }
                }
                // Each returned entry becomes one item; an empty list makes the post a single item
                // built from the meta tags.
                mediaEntries = mediaHelper.extractSidecarMedia(document);
                items = new ArrayList<>();
                if(mediaEntries.size() > 0) {
                    for(int i=0; i<mediaEntries.size(); i++) {
                        DownloadFile item = new DownloadFile();
                        if(mediaEntries.get(i).getVideoUrl() != null) {
                            item.setVideoUrl(mediaEntries.get(i).getVideoUrl());
                        }
                        item.setImageUrl(mediaEntries.get(i).getImageUrl());
                        Bitmap bitmap = mediaHelper.downloadBitmap(item.getImageUrl());
                        // One failed image ends the whole task with -2; images saved before it
                        // stay on disk.
                        if(bitmap == null) {
                            return -2;
                        }
                        // Image file, thumbnail and dominant color all come from one decoded
                        // bitmap, which is then freed.
                        item.setImagePath(mediaHelper.saveBitmap(bitmap, item.getImageUrl()));
                        item.setThumbnailPath(mediaHelper.saveThumbnail(bitmap));
                        item.setColor(mediaHelper.extractDominantColor(bitmap));
                        bitmap.recycle();
                        items.add(item);
                    }
                } else {
                    DownloadFile item = new DownloadFile();
                    if(videoUrl != null) {
                        // og:video only decides whether a video exists; the URL itself comes from
                        // findVideoUrl.
                        item.setVideoUrl(mediaHelper.findVideoUrl(document));
                    }
                    item.setImageUrl(imageUrl);
                    Bitmap bitmap = mediaHelper.downloadBitmap(item.getImageUrl());
                    if(bitmap == null) {
                        return -2;
                    }
                    item.setImagePath(mediaHelper.saveBitmap(bitmap, item.getImageUrl()));
                    item.setThumbnailPath(mediaHelper.saveThumbnail(bitmap));
                    item.setColor(mediaHelper.extractDominantColor(bitmap));
                    bitmap.recycle();
                    items.add(item);
                }
                // The media count is 0 for a single post, even though one item is queued.
                session.setMediaCount(mediaEntries.size());
                List<DownloadFile> finishedFiles = new ArrayList<>();
                // The saved list starts empty and is filled by continueDownload and the listener.
                session.setSavedFiles(finishedFiles);
                session.setFiles(items);
                return 1;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Null marks a failed network or parse step.
            return null;
        }

        @Override
        protected void onPostExecute(Integer success) {
            super.onPostExecute(success);
            // Null and -2 both show the error notification and leave the URL in recentUrls.
            if(success == null) {
                if(notification != null) {
                    notifier.showErrorNotification(notification, notificationId);
                }
            } else if(success == -2) {
                if(notification != null) {
                    notifier.showErrorNotification(notification, notificationId);
                }
            } else if(success == -1) {
                if(notification != null) {
                    notifier.cancelNotification(notificationId);
                }
                removeUrl(url);
                // On -1 the URL is handed to an activity: a fixed component in another package
                // when this package name contains "instayar", otherwise ActivityHyperSaver.
                String currentPackageName = getPackageName();
                if(currentPackageName.contains("instayar")) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.ellatro.instayar", "com.ellatro.instayar.activity.ActivityMain"));
                    // NEW_TASK is required when starting an activity from a service context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("NOTIFICATION_INTENT", "downgram");
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ServiceClipboard.this, ActivityHyperSaver.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            } else if(success == 1) {
                // Only 1 continues on to the download stage.
                startNextDownload();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows the downloading text followed by the caption.
            notifier.showWaitingNotification(notification, notificationId, getString(AppStrings.downloading) + values[0]);
        }

        private void startNextDownload() {
            // When the head item has a video, its download starts at once and its id is also
            // stored via setDownloadId. Otherwise continueDownload walks the queue. The head item
            // is asked, not og:video, which does not say which item holds the video.
            if(hasVideoUrl()) {
                if(session.getFiles().get(0).getVideoUrl() != null) {
                    String videoUrl = session.getFiles().get(0).getVideoUrl();
                    BaseDownloadTask task = FileDownloader
                            .getImpl()
                            .create(videoUrl);
                    task.setPath(
                            FileDownloadUtils.getDefaultSaveRootPath()
                                    + File.separator
                                    + mediaHelper.getFileNameFromUrl(videoUrl)
                    );
                    task.setListener(createListener(url));
                    downloadId = task.start();
                    // The first video's id is kept on session; ids of later videos started in
                    // continueDownload are not stored there.
                    session.setDownloadId(downloadId);
                } else {
                    continueDownload(url);
                }
            } else {
                // No item has a video, so all images are saved in one pass.
                finishDownload();
            }
        }

        /**
         * Copies every image still on disk, rebuilds its thumbnail, passes each copy to
         * scanMediaFile, and writes one record using the first item's image URL. An item whose
         * image is missing stays in the record without a saved path.
         */
        private void finishDownload() {
            File appDir = mediaHelper.getAppDirectory();
            if(!appDir.exists()) {
                // mkdir creates only the last directory level, and its result is not checked.
                appDir.mkdir();
            }
            List<DownloadFile> files = session.getFiles();
            Bitmap thumbnail = null;
            for(int i=0; i<files.size(); i++) {
                File downloadFile = new File(files.get(i).getImagePath());
                if(downloadFile.exists()) {
                    String path = mediaHelper.copyToSaveDir(downloadFile);
                    files.get(i).setThumbnailPath(mediaHelper.saveThumbnail(mediaHelper.decodeBitmapFile(downloadFile.getPath())));
                    if(i == 0) {
                        // The first item's image is decoded a second time for the notification; if
                        // that file is missing, the notification gets a null thumbnail.
                        thumbnail = mediaHelper.decodeBitmapFile(downloadFile.getPath());
                    }
                    files.get(i).setSavedPath(path);
                    mediaHelper.scanMediaFile(path);
                }
            }
            long id = history.insertDownload(
                    session.getTitle(),
                    session.getPageUrl().replaceAll("\n", ""),
                    files.get(0).getImageUrl(),
                    new Gson().toJson(session.getFiles())
            );
            notifier.showFinishedNotification(notification, notificationId, id, thumbnail);
            if(thumbnail != null) {
                thumbnail.recycle();
            }
            // Releases the URL and announces the new record.
            removeUrl(url);
            sendDownloadBroadcast(id, false);
        }
    }
}
