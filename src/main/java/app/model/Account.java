/*
 * Holds one account of the unfollow finder as a plain mutable bean. Each getter and setter stores
 * or returns its field unchanged and checks nothing, so unset strings stay null, flags stay false
 * and numbers stay 0.
 */
package app.model;

/**
 * A follower or followed account in the unfollow finder.
 */
public class Account {
    private String id;
    private String imageUrl;
    private String description;
    private String userId;
    private boolean active;
    private boolean blocked;
    /**
     * index is stored exactly as given. The class neither assigns nor checks it, so two accounts
     * can hold the same value.
     */
    private int index;
    private int viewType;
    /**
     * timestamp is an int rather than a long, and no conversion happens here, so the caller must
     * supply a value that fits in 32 bits.
     */
    private int timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
