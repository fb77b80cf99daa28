/*
 * Holds one transaction row as received, every field a string, and is read by TransactionAdapter
 * both to fill a list row and to build the extras for the detail screen. Value and balance are
 * kept as text and shown unchanged, never summed or compared. The adapter reads date by fixed
 * character positions as two-digit day, separator, two-digit month, separator and year, and
 * appends timeText as given. It styles creditOrDebit values Credit and Debit and status values
 * Waiting, Completed and Failed, and typeName picks both the row label and the detail extras sent.
 */
package com.mitazo.app.transactions;

public class Transaction {
	
	private String value;
	private String typeName;
	private String creditOrDebit;
	private String name;
	private String date;
	private String balance;
	private String logo;
	private String description;
	private String orderId;
	private String status;
	private String timeText;
	private String promoCode;
	private String promoDescription;
	
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getCreditOrDebit() {
		return creditOrDebit;
	}
	public void setCreditOrDebit(String creditOrDebit) {
		this.creditOrDebit = creditOrDebit;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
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
	public String getTimeText() {
		return timeText;
	}
	public void setTimeText(String timeText) {
		this.timeText = timeText;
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
