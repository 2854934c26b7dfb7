/*
 * Holds one shop: an id, title, description, a shop type string, owner and shopkeeper names, and
 * nested Bazar and Market objects.
 */
package com.allelor.data;

public class Shop {
    private int id;
    private String title;
    private String description;
    /**
     * Free text; no set of shop types is enforced.
     */
    private String shop_type;
    /**
     * owner_name and shopkeeper_name are separate fields, and either can be set without the other.
     */
    private String owner_name;
    private String shopkeeper_name;
    /**
     * bazar and market are set independently, so nothing here makes this bazar match
     * market.getBazar(). Both are null until set and are shared by reference, not copied.
     */
    private Bazar bazar;
    private Market market;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getShop_type() {
        return shop_type;
    }

    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getShopkeeper_name() {
        return shopkeeper_name;
    }

    public void setShopkeeper_name(String shopkeeper_name) {
        this.shopkeeper_name = shopkeeper_name;
    }

    public Bazar getBazar() {
        return bazar;
    }

    public void setBazar(Bazar bazar) {
        this.bazar = bazar;
    }

    public Market getMarket() {
        return market;
    }

    public void setMarket(Market market) {
        this.market = market;
    }
}
