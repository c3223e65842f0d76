package app.model;

/**
 * One account of the account spinner: its id, its label and its username (kept as the colour).
 */
public class Tag {
    private String id;
    private String label;
    private String color;

    public void clearLabel(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
