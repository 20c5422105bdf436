package de.quanelia.anifun3.mixer;

/**
 * Ein Key kann nicht in einen Track aufgenommen werden.
 */
public class TrackException extends Exception {
	public TrackException(String msg) {
		super(msg);
	}
}
