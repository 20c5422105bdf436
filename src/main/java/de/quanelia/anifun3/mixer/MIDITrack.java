/*
 * MIDITrack keeps a track-wide volume and pan, applies them to each MIDI key when it is added and
 * whenever they change, and on each tick lets every key decide for itself whether it plays.
 */
package de.quanelia.anifun3.mixer;

public class MIDITrack extends SoundTrack {

	private float pan = 0;
	private float volume = 0.8f;
	
	public void addKey(Key key) throws TrackException {

		MIDIKey midiKey = (MIDIKey) key;

		midiKey.setPan(pan);
		midiKey.setVolume(volume);
		
		super.addKey(key);
	}

	protected void update(long timelineMillis, boolean active) {
		for(int i = 0; i < keys.length; i++)
			keys[i].play(timelineMillis,active);
	}
	
	
	
	public void setVolume(float fVolume) {
		volume = fVolume;
		for(int i = 0; i < getKeys().length; i++)
			((MIDIKey)getKeys()[i]).setVolume(fVolume);
	}

	public void setPan(float fPan) {
		pan = fPan;
		for(int i = 0; i < getKeys().length; i++)
			((MIDIKey)getKeys()[i]).setPan(fPan);
	}

}
