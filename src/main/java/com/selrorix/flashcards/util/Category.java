/*
 * Mutable holder for one category record: an id, name, path, card count, sort order and an
 * optional icon bitmap, filled through the full constructor or through setters.
 */
package com.selrorix.flashcards.util;

import android.graphics.Bitmap;

public class Category {
	private long id;
	private String name;
	private String path;
	private int cardCount;
	/**
	 * Only the full constructor sets sortOrder, so after the no-arg constructor it stays 0.
	 */
	private int sortOrder;
	private Bitmap icon;

	public Category() {
	}

	public Category(long id, String name, String path, int cardCount,
			Bitmap icon, int sortOrder) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.cardCount = cardCount;
		this.icon = icon;
		this.sortOrder = sortOrder;
	}

	public long getId() {
		return id;
	}

	public void setCardCount(int cardCount) {
		this.cardCount = cardCount;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * CategoryPickerDialog shows this count after a text label in each row.
	 */
	public int getCardCount() {
		return cardCount;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public int getSortOrder() {
		return sortOrder;
	}
}
