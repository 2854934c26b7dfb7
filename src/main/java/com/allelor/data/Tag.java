/*
 * An id and title pair for one tag, built either empty or with both values at once.
 */
package com.allelor.data;

public class Tag {
    private int tag_id;
    private String tag_title;

    /**
     * Leaves tag_id at 0 and tag_title null until the setters are used.
     */
    public Tag() {
    }

    public Tag(int tag_id, String tag_title) {
        this.tag_id = tag_id;
        this.tag_title = tag_title;
    }

    public int getTag_id() {
        return tag_id;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_title() {
        return tag_title;
    }

    public void setTag_title(String tag_title) {
        this.tag_title = tag_title;
    }
}
