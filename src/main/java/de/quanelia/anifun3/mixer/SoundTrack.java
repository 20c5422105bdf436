package de.quanelia.anifun3.mixer;

/**
 * Common base for audio and MIDI tracks; it adds nothing to Track.
 */
public abstract class SoundTrack extends Track {

}
