package de.quanelia.anifun3;

/**
 * <p><b>Description</b></p>
 * <p>Exception signalling that memory is exhausted.</p>
 *
 *
*/

public class OutOfMemoryException extends Exception {

	/**
	 *
	 * @see java.lang.Exception
	*/

	public OutOfMemoryException() {
		// This is a checked Exception, not java.lang.OutOfMemoryError, so callers must catch or
		// declare it.
		super();
	}

	/**
	 *
	 * @see java.lang.Exception
	*/

	public OutOfMemoryException(String msg) {
		super(msg);
	}
}
