/*
 * Carries one post of the account together with the order state for it: image URLs, like count,
 * media id, a request count and whether the request was submitted. Image pairs a URL with a size
 * and cannot change once built, while Order itself is a mutable bean. images starts as an empty
 * ArrayList, and getImages returns that same list, so callers add sizes to it directly.
 */
package app.model;

/**
 * One of the account's posts, and the order placed on it.
 */
public class Order {
    private String displayUrl;
    private String shortcode;
    private String imageUrl;
    private String thumbnailUrl;
    private String smallestImageUrl;
    private int likeCount;
    private int viewType;
    private String mediaId;
    /**
     * requestCount and requestSubmitted are set independently, and nothing here keeps one
     * consistent with the other.
     */
    private int requestCount;
    private boolean requestSubmitted;
    private String firstImageUrl;
    /**
     * Created for each instance, so every order starts with its own empty list and getImages never
     * returns null.
     */
    private java.util.List<Image> images = new java.util.ArrayList<>();

    public String getDisplayUrl() {
        return displayUrl;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public String getShortcode() {
        return shortcode;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setSmallestImageUrl(String smallestImageUrl) {
        this.smallestImageUrl = smallestImageUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public boolean isRequestSubmitted() {
        return requestSubmitted;
    }

    public void setRequestSubmitted(boolean requestSubmitted) {
        this.requestSubmitted = requestSubmitted;
    }

    public void setFirstImageUrl(String firstImageUrl) {
        this.firstImageUrl = firstImageUrl;
    }

    /**
     * Returns the live list rather than a copy, so adding or removing through the result changes
     * this order.
     */
    public java.util.List<Image> getImages() {
        return images;
    }

    /**
     * One size of a post's image.
     */
    public static class Image {
        private final String url;
        /**
         * size is stored as passed. The class sets no unit for it and does not sort the images
         * list by it.
         */
        private final int size;

        public Image(String url, int size) {
            this.url = url;
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public int getSize() {
            return size;
        }
    }
}
