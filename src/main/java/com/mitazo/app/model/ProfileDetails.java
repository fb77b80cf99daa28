/*
 * Holds a profile's name, code, category, contact details and postal address as plain strings,
 * with one getter and setter pair per field and no validation or defaults. Phone and pincode are
 * strings rather than numbers, so leading zeros survive and nothing checks their length or digits.
 * Street, city, state, pincode and country are stored separately, so any caller that shows a full
 * address joins them itself.
 */
package com.mitazo.app.model;

public class ProfileDetails {
	
	private String name;
	private String code;
	private String category;
	private String phone;
	private String email;
	private String city;
	private String state;
	private String pincode;
	private String street;
	private String country;
	private String website;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getPincode() {
		return pincode;
	}
	public void setPincode(String pincode) {
		this.pincode = pincode;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
}
