/*
 * Holds the text and drawable resource id for one navigation drawer row; both are fixed at
 * construction.
 */
package com.mitazo.app.model;

/**
 * One row of the navigation drawer: its title and the drawable shown beside it.
 */
public class DrawerItem {

	private String title;
	/**
	 * An Android drawable resource id.
	 */
	private int iconResource;

	public DrawerItem(String title, int iconResource) {
		this.title = title;
		this.iconResource = iconResource;
	}

	public String getTitle() {
		return title;
	}

	public int getIconResource() {
		return iconResource;
	}
}
