/*
 * Holds the id, title and market count for one bazar, plus latitude and longitude as strings.
 * Values are only stored and returned.
 */
package com.allelor.data;

public class Bazar {
    private int id;
    private String title;
    private int market_count;
    /**
     * The coordinates stay strings, so callers must parse them before any numeric use and handle
     * null or text that is not a number.
     */
    private String latitude;
    private String longitude;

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

    public int getMarket_count() {
        return market_count;
    }

    public void setMarket_count(int market_count) {
        this.market_count = market_count;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
