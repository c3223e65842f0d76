/*
 * Plain holder for one dialog message: a payload and title string plus an int type. Each is read
 * back exactly as set, and until set they stay null, null and 0.
 */
package app.model;

/**
 * One message that ActivityDialog shows.
 */
public class MediaItem {
    private String payload;
    private String title;
    private int type;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
