/*
 * Carries one orders-list row as four strings, each with a plain getter and setter. Date and
 * remaining are kept as text, so any formatting or arithmetic on them happens in the code that
 * fills or reads the row.
 */
package app.model;

/**
 * One row of the orders list: its date, image, kind and what remains.
 */
public class Address {
    private String date;
    private String image;
    private String type;
    private String remaining;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemaining() {
        return remaining;
    }

    public void setRemaining(String remaining) {
        this.remaining = remaining;
    }
}
