package com.selrorix.flashcards.util;

import android.graphics.Bitmap;

/**
 * A pairs round: four pictures with their card ids in the same order, and the four names shuffled
 * with their card ids in the names' order.
 */
public class CardSet {

	private Bitmap[] images;
	private String[] texts;
	private int[] imageCardIds;
	private int[] textCardIds;

	public CardSet(Bitmap[] images, String[] texts, int[] imageCardIds, int[] textCardIds) {
		this.images = images;
		this.texts = texts;
		this.imageCardIds = imageCardIds;
		this.textCardIds = textCardIds;
	}

	public Bitmap[] getImages() {
		return images;
	}

	public String[] getTexts() {
		return texts;
	}

	public int[] getImageCardIds() {
		return imageCardIds;
	}

	public int[] getTextCardIds() {
		return textCardIds;
	}
}
