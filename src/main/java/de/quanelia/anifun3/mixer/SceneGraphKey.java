package de.quanelia.anifun3.mixer;

import de.quanelia.anifun3.UserData;
import de.quanelia.log.Log;

import javax.media.j3d.Node;

/**
 * Displays (3D-)-Objects on SceneGraphTracks.
 *
 */
public class SceneGraphKey extends Key {

	/**
	 * Carries no playback; it marks the time ranges in which the track's branch is attached.
	 */
	private Node node = null;
	
	public void stop() { //NICHTS!
	}

	public void clear() {
		super.clear();
		
		// Removes the track as owner of the node's UserData. A failure, such as a null node, is
		// only logged.
		try {
			((UserData) node.getUserData()).setSceneGraphTrack(null);
		} catch (Exception e) {
			Log.log("[SceneGraphKey]clear(): Exception while removing myself from owner", 1);
		}		
		node = null;
	}

	public void play(long time, boolean active){ //NICHTS!
	}

	/**
	 * Sets the Node of this Key.
	 * @param node
	 */
	public void setNode(Node node) {
		this.node = node;
	}
	
}
