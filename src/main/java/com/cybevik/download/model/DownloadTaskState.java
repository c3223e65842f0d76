/*
 * Holds one list row's data through plain getters and setters: page URL, title, status code, media
 * count, ad info, Downloads row id, download id, the row's files and saved files, and three flags.
 * Fields keep Java defaults until set, so lists and strings start null, numbers at 0 and flags
 * false.
 */
package com.cybevik.download.model;

import java.util.List;

/**
 * Mutable state of one list row, with no checks. The list setters keep the caller's own list, so
 * later changes to that list show up here.
 */
public class DownloadTaskState {
    private List<DownloadFile> savedFiles;
    /**
     * files and savedFiles are separate lists of the same type; setting one leaves the other
     * unchanged.
     */
    private List<DownloadFile> files;
    private String pageUrl;

    public void setInfo(DownloadInfo info) {
        this.info = info;
    }

    private DownloadInfo info;
    /**
     * multiple, highlighted and active are independent flags, and nothing here keeps them
     * consistent with each other or with status.
     */
    private boolean multiple;
    private boolean highlighted;

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public String getPageUrl() {
        return pageUrl;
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

    public int getMediaCount() {
        return mediaCount;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    private String title;
    /**
     * A plain int; this class defines no status values and does not check what is set.
     */
    private int status;
    private long rowId;
    private int mediaCount;
    private boolean active;
    /**
     * An int kept apart from the long rowId; nothing here relates the two.
     */
    private int downloadId;

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public List<DownloadFile> getSavedFiles() {
        return savedFiles;
    }

    public void setFiles(List<DownloadFile> files) {
        this.files = files;
    }

    public long getRowId() {
        return rowId;
    }

    public void setSavedFiles(List<DownloadFile> savedFiles) {
        this.savedFiles = savedFiles;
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

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

}
