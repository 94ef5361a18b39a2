/*
 * Pairs a card id with its category id, both fixed when constructed.
 */
package com.selrorix.flashcards.util;

public class CardRef {

	private long cardId;
	private long categoryId;

	public CardRef(long cardId, long categoryId) {
		this.cardId = cardId;
		this.categoryId = categoryId;
	}

	public long getCardId() {
		return cardId;
	}

	public long getCategoryId() {
		return categoryId;
	}
}
