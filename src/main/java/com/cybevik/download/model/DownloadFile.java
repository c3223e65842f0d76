package com.cybevik.download.model;

/**
 * One file of a post. Stored as JSON in the Downloads table's _child column, where the field names
 * are the keys, so the fields keep those names: url holds the saved file's path, fileName the
 * cached image's path, order the colour (0 when never set), mimeType the image URL, localPath the
 * video URL and checksum the thumbnail's path.
 */
public class DownloadFile {
    private String url;
    private String fileName;

    public void setColor(int order) {
        this.order = order;
    }

    public int getColor() {
        return order;
    }

    private int order;

    public String getSavedPath() {
        return url;
    }

    public String getImageUrl() {
        return mimeType;
    }

    public void setVideoUrl(String localPath) {
        this.localPath = localPath;
    }

    public String getVideoUrl() {
        return localPath;
    }
    public String getImagePath() {
        return fileName;
    }
    public void setSavedPath(String url) {
        this.url = url;
    }

    public void setImageUrl(String mimeType) {
        this.mimeType = mimeType;
    }

    private String mimeType;
    private String localPath;

    public void setThumbnailPath(String checksum) {
        this.checksum = checksum;
    }

    public String getThumbnailPath() {
        return checksum;
    }

    private String checksum;
    public void setImagePath(String fileName) {
        this.fileName = fileName;
    }
}
