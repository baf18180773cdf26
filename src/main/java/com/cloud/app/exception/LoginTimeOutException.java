/*
 * Subtype of CloudException built with no message or cause, so only its type tells it apart.
 */
package com.cloud.app.exception;

public class LoginTimeOutException extends CloudException {

	private static final long serialVersionUID = 7191089120033244175L;

	public LoginTimeOutException() {
		super();
	}

}
