package de.quanelia.anifun3.mixer;

/**
 * Wird benachrichtigt, wenn ein Track hinzukommt oder sich aendert.
 */
public interface MixerClient {
	public void mixerChanged(Mixer mixer);
}
