/*
 * Holds one campaign's details as plain strings. The home screen fills it from database rows, and
 * the list adapter reads it to fill each row and to pass extras to the detail screen. Every field
 * stays null until its setter runs.
 */
package com.mitazo.app.cps;

public class CPSCampaign {
	private String campaignId;
	private String title;
	private String description;
	private String convertsOn;
	private String payoutType;
	/**
	 * Kept as the text received, with no parsing as a number here; the detail screen gets it as
	 * the cpsPayoutValue extra.
	 */
	private String payoutValue;
	private String network;
	private String affiliateUrl;
	/**
	 * Filled from the stored payout-terms column rather than a column of its own, and sent to the
	 * detail screen under cpsHowToUse.
	 */
	private String howToUse;
	/**
	 * Raw text of the server's ExpiryDate value; no date parsing happens in this class.
	 */
	private String expiry;
	private String noteOne;
	private String noteTwo;
	private String store;
	/**
	 * Holds the stored image address, which the home screen builds by joining a resource prefix
	 * and the server's Image value, and which the adapter passes straight to Picasso.
	 */
	private String image;
	
	public String getCampaignId() {
		return campaignId;
	}
	
	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getConvertsOn() {
		return convertsOn;
	}
	
	public void setConvertsOn(String convertsOn) {
		this.convertsOn = convertsOn;
	}

	public String getPayoutType() {
		return payoutType;
	}	
	
	public void setNetwork(String network) {
		this.network = network;
	}
	
	public String getPayoutValue() {
		return payoutValue;
	}	
	
	public void setAffiliateUrl(String affiliateUrl) {
		this.affiliateUrl = affiliateUrl;
	}
	
	public String getHowToUse() {
		return howToUse;
	}	
	
	public void setPayoutType(String payoutType) {
		this.payoutType = payoutType;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setPayoutValue(String payoutValue) {
		this.payoutValue = payoutValue;
	}	
	
	public String getNoteOne() {
		return noteOne;
	}	
	
	public void setHowToUse(String howToUse) {
		this.howToUse = howToUse;
	}
	
	public String getNoteTwo() {
		return noteTwo;
	}	
	
	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}	
	
	public String getStore() {
		return store;
	}	
	
	public void setNoteOne(String noteOne) {
		this.noteOne = noteOne;
	}	
	
	public String getImage() {
		return image;
	}	
	
	public void setNoteTwo(String noteTwo) {
		this.noteTwo = noteTwo;
	}	
	
	public void setStore(String store) {
		this.store = store;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
}
