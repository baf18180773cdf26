/*
 * Unchecked base exception for the app; its four constructors hand message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.cloud.app.exception;

public class CloudException extends RuntimeException {

	private static final long serialVersionUID = 5174086471559160430L;

	public CloudException() {
		super();
	}

	public CloudException(Throwable te) {
		super(te);
	}

	public CloudException(String msg) {
		super(msg);
	}

	public CloudException(String msg, Throwable te) {
		super(msg, te);
	}
}
