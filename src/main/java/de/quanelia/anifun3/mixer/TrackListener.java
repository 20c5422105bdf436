package de.quanelia.anifun3.mixer;

/**
 * Wird benachrichtigt, wenn sich ein Track aendert.
 */
public interface TrackListener {
	public void trackChanged(Track track);
}
