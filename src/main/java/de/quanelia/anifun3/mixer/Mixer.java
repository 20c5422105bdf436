package de.quanelia.anifun3.mixer;

import de.quanelia.anifun3.SceneTimer;
import de.quanelia.anifun3.SceneTimerListener;
import de.quanelia.anifun3.behavior.MixerUpdateBehavior;
import de.quanelia.anifun3.cache.ResourceCache;
import de.quanelia.anifun3.view.CameraView;

import java.util.Vector;

import javax.media.j3d.Node;

/**
 * Haelt die Tracks einer Szene und spielt sie zur Zeit der Szenenuhr ab.
 * Die MixerUpdateBehavior ruft update() alle 40 ms auf.
 */
public class Mixer implements TrackListener, SceneTimerListener {
	private ResourceCache resources = null;
	private SceneTimer clock = null;
	private MixerUpdateBehavior updateBehavior = null;
	private Track[] tracks = new Track[0];
	private Vector clients = new Vector(0, 1);

	public Mixer(ResourceCache resources) {
		this.resources = resources;
	}

	public void setUpdateBehavior(MixerUpdateBehavior behavior) {
		updateBehavior = behavior;
	}

	/**
	 * @return die MixerUpdateBehavior
	 */
	public Node getNode() {
		return updateBehavior;
	}

	/**
	 * Die Behavior laeuft nur, solange sie live ist: sie wird im Locale der View eingehaengt.
	 */
	public void addView(CameraView view) {
		view.setBehaviorGroup(updateBehavior);
	}

	public void addClient(MixerClient client) {
		if (client != null && !clients.contains(client))
			clients.addElement(client);
	}

	public void setClock(SceneTimer clock) {
		if (this.clock != null)
			this.clock.removeListener(this);
		this.clock = clock;
		clock.addListener(this);
	}

	public void addTrack(Track track) {
		Track[] newTracks = new Track[tracks.length + 1];
		System.arraycopy(tracks, 0, newTracks, 0, tracks.length);
		newTracks[tracks.length] = track;
		tracks = newTracks;
		track.addListener(this);
		fireMixerChanged();
	}

	public Track[] getTracks() {
		return tracks;
	}

	/**
	 * Leert den Mixer; alle Tracks werden geloescht.
	 */
	public void reset() {
		// Die Tracks verlassen den Mixer, bevor sie geleert werden: update() spielt keinen
		// geleerten Track.
		Track[] cleared = tracks;
		tracks = new Track[0];
		for (int i = 0; i < cleared.length; i++)
			cleared[i].clear();
		fireMixerChanged();
	}

	/**
	 * Spielt alle Tracks zur Zeit time, ohne sie zu starten.
	 */
	public void setTime(long time) {
		for (int i = 0; i < tracks.length; i++)
			tracks[i].play(time, false);
	}

	/**
	 * Spielt alle Tracks zur Zeit der Uhr; aktiv, solange die Uhr laeuft.
	 */
	public void update() {
		if (clock == null)
			return;
		for (int i = 0; i < tracks.length; i++)
			tracks[i].play(clock.getElapsedTime(), clock.isRunning());
	}

	/**
	 * Nur aktivierte Tracks (keine Szenengraph-Tracks) lassen sich stummschalten.
	 */
	public boolean isTrackMuteable(int track) {
		return track >= 0 && track < tracks.length && tracks[track].isEnabled();
	}

	public boolean isTrackMute(int track) {
		return isTrackMuteable(track) && !tracks[track].isAudible();
	}

	public void setTrackMute(int track, boolean mute) {
		if (isTrackMuteable(track))
			tracks[track].setMuted(mute);
	}

	public void trackChanged(Track track) {
		fireMixerChanged();
	}

	private void fireMixerChanged() {
		for (int i = 0; i < clients.size(); i++)
			((MixerClient) clients.elementAt(i)).mixerChanged(this);
	}

	/**
	 * Haelt die Uhr an, halten alle Tracks ihre Keys an (ein MIDI-Sequencer spielte sonst weiter).
	 */
	public void onStopped(SceneTimer notice) {
		for (int i = 0; i < tracks.length; i++)
			tracks[i].stopKeys();
	}

	public void onStarted(SceneTimer notice) {
	}

	public void onSeeked(SceneTimer notice) {
	}
}
