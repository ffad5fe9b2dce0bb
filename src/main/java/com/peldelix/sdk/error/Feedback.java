/*
 * Holds the title and message that ErrorManager shows in its alert.
 */
package com.peldelix.sdk.error;

public class Feedback {
	
	String message, title;
	protected Feedback(String title, String message) {
		this.message = message;
		this.title = title;
	}
}
