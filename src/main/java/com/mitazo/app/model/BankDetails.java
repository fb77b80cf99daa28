/*
 * Holds one set of bank account details as plain strings, each read and written through its own
 * getter and setter with no checks. Every field stays null until set, and nothing here parses,
 * formats or validates the values, so callers own any checking.
 */
package com.mitazo.app.model;

public class BankDetails {
	
	private String accountNumber;
	private String ifsc;
	private String bankName;
	private String branch;
	private String holderName;
	private String accountType;
	
	
	public String getAccountNumber() {
		return accountNumber;
	}
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	public String getIfsc() {
		return ifsc;
	}
	public void setIfsc(String ifsc) {
		this.ifsc = ifsc;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBranch() {
		return branch;
	}
	public void setBranch(String branch) {
		this.branch = branch;
	}
	public String getHolderName() {
		return holderName;
	}
	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
}
