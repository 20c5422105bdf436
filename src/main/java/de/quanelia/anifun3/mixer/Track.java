/*
 * Track holds its keys in an array that is replaced on each add, and notifies TrackListeners of
 * changes. On each unmuted play tick, update plays the first key active at that time; subclasses
 * override update. After clear, keys and listeners are null, so the track cannot be used again.
 */
package de.quanelia.anifun3.mixer;

import de.quanelia.log.Log;

import java.util.Vector;

public abstract class Track implements Timeline {
	protected Key[] keys = null;

	protected Key activeKey = null;

	private Vector listeners = null;
	private boolean muted = false;
	private boolean enabled = true;

	public Track() {
		listeners = new Vector(0, 1);
		keys = new Key[0];
	}

	public void addKey(Key key) throws TrackException {
		Log.log("[Track] addKey(): " + key);
		if(key == null) throw new TrackException("Key is null.");
		
		// Duplicates are found by equals while copying, and the exception comes before keys is
		// replaced, so a rejected key leaves the array unchanged.
		Key[] newKeys = new Key[keys.length + 1];
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key))
				throw new TrackException("Key already exists on Track.");
			newKeys[i] = keys[i];
		}
		newKeys[keys.length] = key;
		
		// The track registers itself with the key as its Timeline listener.
		key.addListener(this);
		
		keys = newKeys;
		fireEvent();
	}

	public void addListener(TrackListener listener) {
		if(listener==null || listeners.contains(listener)) 
			return;
		
		listeners.addElement(listener);
	}
	

	public void clear() {
		// Keys are cleared last; each key's clear also stops it.
		onStop();
		activeKey = null;
		listeners.setSize(0);
		listeners = null;
		for(int i = 0; i < keys.length; i++) {
			keys[i].clear();
		}
		keys = null;
	}
	

	public boolean containsKey(Key key) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key)) {
				return true;
			}
		}
		return false;
	}
	
	protected void update(long timelineMillis, boolean active) {
		// With overlapping keys, the earlier one in the array wins.
		activeKey = findKeyAt(timelineMillis);
		if (activeKey != null) {
			activeKey.play(timelineMillis, active);
			activeKey.onTick(timelineMillis);
		}
	}
	
	protected void fireEvent() {
		// A failing listener is logged, and the remaining listeners are still notified.
		for(int i = 0; i < listeners.size(); i++) {
			try {
				((TrackListener)listeners.elementAt(i)).trackChanged(this);
			} catch (Exception e) {
				Log.log("[Track] Exception while fire TrackListener-Event: " + e ,1);
			}
		}
	}
	
	public Key findKeyAt(long time) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].isActiveAt(time)) {
				return keys[i];
			}
		}
		return null;
	}
	

	public Key[] getKeys() {
		return keys;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isAudible() {
		if(!isEnabled()) return false;
		return !muted;
	}
	
	public void onStart() {
	}

	public void onStop() {
	}

	public void removeListener(TrackListener listener) {
		try {
			listeners.removeElement(listener);
		} catch (Exception e) {
			Log.log("[Track] can't remove Listener: " + e, 1);
		}
	}
	
	protected void setEnabled(boolean enabled) {
		this.enabled = enabled;
		fireEvent();
	}

	public void setMuted(boolean mute) {
		this.muted = mute;
		
		// Keys are stopped on both mute and unmute; play resumes them on the next unmuted tick.
		stopKeys();
	}
	
	public void stopKeys() {
		for (int i = 0; i < keys.length; i++) {
			keys[i].stop();
		}
	}

	public void play(long timelineMillis, boolean active) {
		// While muted, update is skipped, so activeKey keeps its last value.
		if (muted)
			return;
		
		update(timelineMillis, active);
	}

}
