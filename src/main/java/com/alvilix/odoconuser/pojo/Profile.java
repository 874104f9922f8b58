/*
 * Holds the user's profile: name, email, mobile, imei, corporate name, alternate email and mobile,
 * and personal and corporate emergency numbers. name, email, mobile and imei have no initializer
 * and start as null, while the other five start as empty strings. Code that reads an unset profile
 * must therefore handle both null and "". The class has only plain getters and setters, and none
 * of them checks format.
 */
package com.alvilix.odoconuser.pojo;

public class Profile {

	private String name;
	private String email;
	private String mobile;
	private String corporate = "";
	private String imei;
	private String altrEmail = "";
	private String altrMobile = "";
	private String emergencyMobile = "";
	private String corpEmergencyMobile = "";

	/**
	 * The corporate emergency number is kept apart from emergencyMobile; SOSDetails carries a pair
	 * of fields of the same two kinds.
	 */
	public String getCorpEmergencyMobile() {
		return corpEmergencyMobile;
	}

	public void setCorpEmergencyMobile(String corpEmergencyMobile) {
		this.corpEmergencyMobile = corpEmergencyMobile;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getCorporate() {
		return corporate;
	}
	public void setCorporate(String corporate) {
		this.corporate = corporate;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getAltrEmail() {
		return altrEmail;
	}
	public void setAltrEmail(String altrEmail) {
		this.altrEmail = altrEmail;
	}
	public String getAltrMobile() {
		return altrMobile;
	}
	public void setAltrMobile(String altrMobile) {
		this.altrMobile = altrMobile;
	}
	public String getEmergencyMobile() {
		return emergencyMobile;
	}
	public void setEmergencyMobile(String emergencyMobile) {
		this.emergencyMobile = emergencyMobile;
	}
	/**
	 * The email, mobile numbers and imei are printed in full.
	 */
	@Override
	public String toString() {
		return "Profile{" +
				"name='" + name + '\'' +
				", email='" + email + '\'' +
				", mobile='" + mobile + '\'' +
				", corporate='" + corporate + '\'' +
				", imei='" + imei + '\'' +
				", altrEmail='" + altrEmail + '\'' +
				", altrMobile='" + altrMobile + '\'' +
				", emergencyMobile='" + emergencyMobile + '\'' +
				", corpEmergencyMobile='" + corpEmergencyMobile + '\'' +
				'}';
	}
}
