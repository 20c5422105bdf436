package de.quanelia.anifun3.mixer;

/**
 * Etwas, das zu einer Zeit auf der Zeitachse abgespielt werden kann.
 */
public interface Timeline {
	/**
	 * Spielt zur Zeit timelineMillis; active gibt an, ob die Zeit laeuft.
	 */
	public void play(long timelineMillis, boolean active);
}
