/*
 * Holds a user's id, cnic, birth date, father's name, joining date, mobile, name, addresses and
 * photo url.
 */
package com.allelor.data;

public class LoginUser {

	private int id;
	private String cnic;
	private String dateOfBirth;
	private String fatherName;
	private String joiningDate;
	private String mobile;
	private String name;
	private String permanentAddress;
	private String presentAddress;
	private String profilePhotoUrl;

	public LoginUser() {

	}

}
