/*
 * Holds the four strings of an in-row ad, each stored by its setter and returned unchanged by its
 * getter.
 */
package com.cybevik.download.model;

/**
 * An in-row ad: its header, details text, icon URL and the web page it opens.
 */
public class DownloadInfo {
    private String title;
    private String details;
    private String iconUrl;

    /**
     * Takes an index and stores nothing, so no getter returns it.
     */
    public void setIndex(int index) {

    }

    public String getDetails() {
        return details;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    private String webUrl;

    public void setDetails(String details) {
        this.details = details;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
