/*
 * Holds one shop product as strings for id, amount, description, price and product type, plus an
 * int view type and width. Amount and price stay as text, so any parsing or formatting happens
 * where the row is filled or shown.
 */
package app.model;

/**
 * A shop product row.
 */
public class PostInfo {
    private String id;
    private String amount;
    private String description;
    private String price;
    private String productType;
    /**
     * Stored unchecked; whatever code reads the row decides what each value means.
     */
    private int viewType;
    private int width;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
