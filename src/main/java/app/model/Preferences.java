/*
 * One earn-screen account row as a mutable bean: a title and position plus two independent flags,
 * active and isPrivate, each stored and returned unchanged.
 */
package app.model;

/**
 * One account row on the earn screen.
 */
public class Preferences {
    private String title;
    private int position;
    private boolean active;
    /**
     * Named isPrivate because private is a Java keyword; its accessors are isPrivate and
     * setPrivate.
     */
    private boolean isPrivate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
