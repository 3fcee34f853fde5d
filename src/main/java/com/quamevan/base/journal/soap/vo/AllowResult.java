/*
 * Holds the message text and permission flag copied from an isAllowed response; toString formats
 * both in one bracketed line.
 */
package com.quamevan.base.journal.soap.vo;

public class AllowResult {

	@Override
	public String toString() {
		return String.format("[AllowResult message: %1$s, allowed: %2$s]", message, allowed);
	}

	public String message;
	public boolean allowed;
}
