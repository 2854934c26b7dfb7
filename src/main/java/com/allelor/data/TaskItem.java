package com.allelor.data;

/** A task count row (by department type or department): an id and title with the counts of DistrictTasking. */
public class TaskItem extends DistrictTasking {
    private int id;
    private String title;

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
}
