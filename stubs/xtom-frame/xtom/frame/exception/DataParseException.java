// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.exception;

/**
 * A reply or model could not be parsed; wraps the cause.
 */
public class DataParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataParseException(String message) {
		super(message);
	}

	public DataParseException(Throwable cause) {
		super(cause);
	}
}
