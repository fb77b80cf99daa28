/*
 * Holds one transaction's display fields as Strings. Callers fill it through the setters and read
 * it back through the matching getters. No accessor converts, checks or defaults a value, so a
 * field that was never set reads back as null.
 */
package com.mitazo.app.transactions;

/**
 * Plain holder for one transaction, with every field, amounts and dates included, kept as a
 * String. TransactionListAdapter calls equalsIgnoreCase on type, category and status, so those
 * must be set before a row is bound.
 */
public class CreditTransaction {

	/**
	 * The amount is kept as the text it was set to. Any parsing into a number happens wherever it
	 * is read.
	 */
	private String value;
	private String type;
	private String category;
	private String name;
	/**
	 * Read by position by the adapter: two-digit day at index 0, two-digit month at index 3, year
	 * from index 6.
	 */
	private String date;
	/**
	 * This is kept as text like value. Nothing here links it to value or works it out from value.
	 */
	private String balance;
	private String logo;
	private String description;
	private String orderId;
	private String status;
	/**
	 * This is held apart from date. The positional reads described on date apply to date only.
	 */
	private String time;
	/**
	 * Two fields share this declaration, and each has its own getter and setter below.
	 */
	private String promoCode, promoDescription;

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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public String getPromoDescription() {
		return promoDescription;
	}

	public void setPromoDescription(String promoDescription) {
		this.promoDescription = promoDescription;
	}


}
