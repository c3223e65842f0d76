/*
 * One saved-account row of the settings list: a title, a subtitle, an int view type and a selected
 * flag, each a plain field with its getter and setter.
 */
package app.model;

/**
 * A saved account row in the settings list.
 */
public class Session {
    private String title;
    private String subtitle;
    private int viewType;
    /**
     * Defaults to false and is not tied to any other row, so keeping only one row selected is up
     * to the code that uses these objects.
     */
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
