/*
 * Checked exception carrying an optional message; adds nothing beyond Exception.
 */
package com.selrorix.flashcards.util;

public class CodeException extends Exception {
	public CodeException() {
		super();
	}

	public CodeException(String message) {
		super(message);
	}
}
