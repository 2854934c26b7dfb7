/*
 * Holds one market: an id, title, shop count and a nested Bazar object.
 */
package com.allelor.data;

public class Market {
    private int id;
    private String title;
    private int shops_count;
    /**
     * The Bazar is stored and returned as the same object and is null until set. Changes made
     * through getBazar reach every holder of that object.
     */
    private Bazar bazar;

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

    public int getShops_count() {
        return shops_count;
    }

    public void setShops_count(int shops_count) {
        this.shops_count = shops_count;
    }

    public Bazar getBazar() {
        return bazar;
    }

    public void setBazar(Bazar bazar) {
        this.bazar = bazar;
    }
}
