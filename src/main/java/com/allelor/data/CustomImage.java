/*
 * Pairs an image url with a description, both given at construction. Neither field has a setter.
 */
package com.allelor.data;

public class CustomImage {
    private String url;
    private String description;

    public CustomImage(String url, String description) {
        this.url = url;
        this.description = description;
    }

    public String getUrl() {
        return url;
    }
}
