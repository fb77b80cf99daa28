/*
 * Holds one sales cashback row, with its store name, title, description, image and affiliate link.
 * SalesCashbackStoresFragment fills it from database columns, and the getters read it back. Every
 * field starts null, and each setter stores the value as given.
 */
package com.mitazo.app.salescashback;

public class StoreDetails {

	private String name, title, description, image, affiliateLink;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAffiliateLink() {
		return affiliateLink;
	}

	public void setAffiliateLink(String affiliateLink) {
		this.affiliateLink = affiliateLink;
	}

}
