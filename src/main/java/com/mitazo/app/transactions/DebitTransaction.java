/*
 * Holds one debit transaction row as plain strings. DebitTransactionsFragment fills it field by
 * field from a database cursor, and DebitTransactionsAdapter reads it back when binding a list row
 * and building the detail intent.
 */
package com.mitazo.app.transactions;

/*
 * Debit Transaction Bean class
 */
public class DebitTransaction{
	/**
	 * The amount is kept as text, exactly as read from the cursor; the adapter displays it without
	 * parsing.
	 */
	private String value;
	private String type;
	/**
	 * Filled from the detail type column. The adapter compares it case-insensitively with keys
	 * such as PaytmTransfer to pick the row label and the detail-screen extras.
	 */
	private String service;
	private String number;
	/**
	 * The adapter cuts this string by position: the day from characters 0-1, the month from 3-4
	 * and the year from index 6 on.
	 */
	private String date;
	private String balance;
	private String logo;
	private String description;
	private String orderId;
	private String status;
	private String time;
	/**
	 * This class only sets these and exposes no getters.
	 */
	private String promoCode;
	private String promoDescription;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public void setPromoDescription(String promoDescription) {
		this.promoDescription = promoDescription;
	}
}
