package com.cybevik.download.model;

/**
 * One media item read from a post page: its display image and, for a video, the video's URL.
 */
public class ParsedMedia {
    private String displayUrl;
    private String videoUrl;

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public String getImageUrl() {
        return displayUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
