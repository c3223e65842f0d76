/*
 * Describes one settings row as a mutable bean that GeneralSettingsFragment fills and
 * SettingsAdapter reads. key names the SharedPrefs boolean behind a switch row, and checked holds
 * that stored value as read when the row was built.
 */
package app.model;

/**
 * A row of the settings list.
 */
public class Member {
    private String title;
    private String description;
    private int viewType;
    private boolean checked;
    /**
     * Null for rows with no stored switch, such as the account headers and the add-account row.
     */
    private String key;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
