/*
 * Holds the message, token, link and permission flag copied from an authentication response;
 * toString formats all four in one bracketed line.
 */
package com.quamevan.base.journal.soap.vo;

public class AuthResult {

	public String message;
	public String token;
	public String link;
	public boolean allowed;
	
	@Override
	public String toString() {
		return String.format(
				"[AuthResult message: %1$s, token: %2$s, link: %3$s, allowed:%4$s]", message, token, link, allowed);
	}

}
