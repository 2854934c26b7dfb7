/*
 * A mutable holder for one administrative record. It has an id, title, description, date, creator,
 * inspected-entity count, two lists of officer names, action details and two json_ strings, each
 * read and written through its own getter and setter. Nothing is validated or filled in beyond
 * Java defaults: the numbers start at 0, and the strings and lists start at null.
 */
package com.allelor.data;

import java.util.List;

public class AdministrativeFunction {
    private int id;
    private String title;
    private String description;
    /**
     * The date is kept as the text given; no format is parsed or enforced here.
     */
    private String date;
    private String created_by;
    /**
     * This is a plain count with no range check, so negative values are stored as given.
     */
    private int entities_inspected;
    /**
     * The list getters and setters pass references through without copying, so edits made through
     * either reference show up in both.
     */
    private List<String> officers;
    private List<String> action_officers;
    private String action_details;
    /**
     * Both are stored as plain strings, so any structure they carry is not parsed by this class.
     */
    private String json_entities;
    private String json_attachments;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public int getEntities_inspected() {
        return entities_inspected;
    }

    public void setEntities_inspected(int entities_inspected) {
        this.entities_inspected = entities_inspected;
    }

    public List<String> getOfficers() {
        return officers;
    }

    public void setOfficers(List<String> officers) {
        this.officers = officers;
    }

    public List<String> getAction_officers() {
        return action_officers;
    }

    public void setAction_officers(List<String> action_officers) {
        this.action_officers = action_officers;
    }

    public String getAction_details() {
        return action_details;
    }

    public void setAction_details(String action_details) {
        this.action_details = action_details;
    }

    public String getJson_entities() {
        return json_entities;
    }

    public void setJson_entities(String json_entities) {
        this.json_entities = json_entities;
    }

    public String getJson_attachments() {
        return json_attachments;
    }

    public void setJson_attachments(String json_attachments) {
        this.json_attachments = json_attachments;
    }
}
