/*
 * IOException that also carries an HTTP status code in n; a null message falls back to the cause's
 * message.
 */
package de.syrero.android.core.util;

import java.io.IOException;

public class HttpIOException extends IOException {
	public int n;
	
	public HttpIOException(String detailMessage, Throwable throwable, int statusCode) {
		super(detailMessage == null && throwable != null ? throwable.getMessage() : detailMessage, throwable);
		this.n = statusCode;
	}
}
