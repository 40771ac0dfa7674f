package de.syrero.android.core.billing;

/**
 * Exception thrown when Base64 decoding fails.
 */
public class Base64DecoderException extends Exception {
	/**
	 * Checked exception, so decoding callers must handle malformed input explicitly.
	 */
	public Base64DecoderException() {
		super();
	}

	public Base64DecoderException(final String s) {
		super(s);
	}
}
