package com.cybevik.download.model;

/**
 * Field names do not match the accessors. The title is kept in path, the link set by setPath in
 * path2, and the image url in title, so always go through the accessors.
 */
public class DownloadInfo {
    private String path;
    private String path2;
    private String pageUrl;

    public void setIndex(int index) {

    }

    public String getLink() {
        return path2;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getTitle() {
        return path;
    }

    public String getImageUrl() {
        return title;
    }

    private String title;

    public void setPath(String path) {
        this.path2 = path;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setTitle(String path) {
        this.path = path;
    }

    public void setImageUrl(String title) {
        this.title = title;
    }
}
