/*
 * Holds one attendance entry: name, father_name and present_type strings. Each stays null until
 * its setter is called.
 */
package com.allelor.data;

public class AttendenceMember {
    private String name;
    private String father_name;
    /**
     * Free text; no set of allowed values is enforced.
     */
    private String present_type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFather_name(String father_name) {
        this.father_name = father_name;
    }

    public String getPresent_type() {
        return present_type;
    }

    public void setPresent_type(String present_type) {
        this.present_type = present_type;
    }
}
