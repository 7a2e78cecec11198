/*
 * Immutable holder of a picked file's Uri string, opened later by CServiceApi.
 */
package com.zaldavan.sdk.cservice.d;

/**
 * A file that the user attached; its path is a Uri string.
 */
public class Attachment {
	private final String path;

	public Attachment(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
