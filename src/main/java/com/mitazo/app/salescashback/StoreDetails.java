package com.mitazo.app.salescashback;

/**
 * Plain holder for one sales cashback row. Every field is an unvalidated string that may be null.
 */
public class StoreDetails {

	private String name, link, cashbackRate, terms, imageUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getCashbackRate() {
		return cashbackRate;
	}

	public void setCashbackRate(String cashbackRate) {
		this.cashbackRate = cashbackRate;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
