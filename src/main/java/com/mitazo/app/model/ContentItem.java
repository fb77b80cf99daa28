/*
 * Carries one piece of displayable content as eight independent string fields: title, subtitle,
 * label and value text, an image URL, a link, a color and an icon. Setters store exactly what they
 * are given, with no parsing or defaults, so a malformed color or URL goes unnoticed here and
 * surfaces only where the item is rendered.
 */
package com.mitazo.app.model;

public class ContentItem {
	
	private String title;
	private String subtitle;
	private String imageUrl;
	private String link;
	private String label;
	private String value;
	private String color;
	private String icon;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
