package com.selrorix.flashcards.util;

import android.graphics.Bitmap;

/**
 * A picture question: the card asked for, four pictures, and the right one numbered 1 to 4.
 */
public class ImageSet {

	private Picture card;
	private Bitmap[] pictures;
	private int correctAnswer;

	public ImageSet(Picture card, Bitmap[] pictures, int correctAnswer) {
		this.card = card;
		this.pictures = pictures;
		this.correctAnswer = correctAnswer;
	}

	public Picture getCard() {
		return card;
	}

	public Bitmap[] getPictures() {
		return pictures;
	}

	public int getCorrectAnswer() {
		return correctAnswer;
	}
}
