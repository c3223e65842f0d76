package app.model;

/**
 * One account of the account spinner: its id, its label and its username.
 */
public class Tag {
    private String id;
    private String label;
    private String username;

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
