package com.cybevik.download.model;

/**
 * Plain holder. Nothing here checks the checksum against the file contents or keeps order unique.
 * order defaults to 0 when never set.
 */
public class DownloadFile {
    private String url;
    private String fileName;

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    private int order;

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }
    public String getFileName() {
        return fileName;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    private String mimeType;
    private String localPath;

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getChecksum() {
        return checksum;
    }

    private String checksum;
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
