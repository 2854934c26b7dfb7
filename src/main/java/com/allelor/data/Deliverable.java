/*
 * Holds one deliverable: an id, title, description, an int attachment requirement and an
 * attachment type string.
 */
package com.allelor.data;

public class Deliverable {
    private int id;
    private String title;
    private String description;
    /**
     * This is an int, not a boolean. This class gives its values no meaning, and it is 0 until
     * set.
     */
    private int required_attachment;
    /**
     * Free text. Nothing checks it against required_attachment; for example, a type can be set
     * while the requirement stays 0.
     */
    private String attachment_type;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRequired_attachment() {
        return required_attachment;
    }

    public void setRequired_attachment(int required_attachment) {
        this.required_attachment = required_attachment;
    }

    public String getAttachment_type() {
        return attachment_type;
    }

    public void setAttachment_type(String attachment_type) {
        this.attachment_type = attachment_type;
    }
}
