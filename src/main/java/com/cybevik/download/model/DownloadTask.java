/*
 * Links one notification id to an optional title and a finished flag. DownloadNotifier keeps a
 * list of these to label and prune its notifications.
 */
package com.cybevik.download.model;

public class DownloadTask {

    private String title;

    private int notificationId;
    private boolean finished;

    public void setTitle(String title) {
        this.title = title;
    }


    public String getTitle() {
        return title;
    }



    public boolean isFinished() {
        return finished;
    }



    public int getNotificationId() {
        return notificationId;
    }



    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

}
