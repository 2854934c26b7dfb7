/*
 * A plain record of name, cnic, mobile and district strings, each read and written through its own
 * getter and setter.
 */
package com.allelor.data;

public class Citizen {
    private String name;
    /**
     * cnic and mobile are strings, so leading zeros and separators are kept as typed. No format is
     * checked.
     */
    private String cnic;
    private String mobile;
    private String district;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCnic() {
        return cnic;
    }

    public void setCnic(String cnic) {
        this.cnic = cnic;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
