package com.selrorix.flashcards.util;

/**
 * A name question: the card asked for, four names, and the right one numbered 1 to 4.
 */
public class DeckInfo {

	private Picture card;
	private String[] answers;
	private int correctAnswer;

	public DeckInfo(Picture card, String[] answers, int correctAnswer) {
		this.card = card;
		this.answers = answers;
		this.correctAnswer = correctAnswer;
	}

	public Picture getCard() {
		return card;
	}

	public String[] getAnswers() {
		return answers;
	}

	public int getCorrectAnswer() {
		return correctAnswer;
	}
}
