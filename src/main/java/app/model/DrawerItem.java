package app.model;

/**
 * One row of the drawer: its title, icon and the action ActivityMain runs for it.
 */
public class DrawerItem {
    private String title;
    private int icon;
    private int action;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
