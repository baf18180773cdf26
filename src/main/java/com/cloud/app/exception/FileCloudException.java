/*
 * Carries its error text in the public strErr field, while the inherited exception message stays
 * null.
 */
package com.cloud.app.exception;

public class FileCloudException extends CloudException {
	private static final long serialVersionUID = 7191089120033244175L;

	public String strErr = "";

	public FileCloudException(String strErr) {
		super();
		this.strErr = strErr;
	}

}
