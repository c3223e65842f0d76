package com.cybevik.download.model;

import java.util.List;

/**
 * Mutable state of one download, with no checks. progressPercent is stored as given. The list
 * setters keep the caller's own list, so later changes to that list show up here.
 */
public class DownloadTaskState {
    private List<DownloadFile> pendingFiles;
    private List<DownloadFile> files;
    private String savePath;

    public void setInfo(DownloadInfo info) {
        this.info = info;
    }

    private DownloadInfo info;
    /**
     * paused, completed and active are independent flags, and nothing here keeps them consistent
     * with each other or with status.
     */
    private boolean paused;
    private boolean completed;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public String getSavePath() {
        return savePath;
    }

    public List<DownloadFile> getFiles() {
        return files;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCompleted() {
        return completed;
    }

    private String title;
    private int status;
    private long totalBytes;
    private int progressPercent;
    private boolean active;
    private int retries;

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getRetries() {
        return retries;
    }

    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    public List<DownloadFile> getPendingFiles() {
        return pendingFiles;
    }

    public void setFiles(List<DownloadFile> files) {
        this.files = files;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setPendingFiles(List<DownloadFile> pendingFiles) {
        this.pendingFiles = pendingFiles;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

}
