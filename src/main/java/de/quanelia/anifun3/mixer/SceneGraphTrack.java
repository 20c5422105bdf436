/*
 * SceneGraphTrack shows and hides Java 3D branches in step with the timeline. While a key is
 * active, visibleGroup is attached under localeObject and branchGroup under sceneObject; otherwise
 * both are detached. The setters set capability bits only on objects that are not yet live,
 * because Java 3D rejects capability changes on live nodes. The node given to setNode is passed to
 * every current key and to each key added later.
 */
package de.quanelia.anifun3.mixer;

import de.quanelia.log.Log;

import java.util.Enumeration;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Locale;
import javax.media.j3d.Node;

/**
 * Displays Nodes on different sceneobject-items. The BranchGroups are attached while a Key
 * of this Track is active and detached otherwise.
 */
public class SceneGraphTrack extends Track {
	
	private Object sceneObject = null;
	private Object localeObject = null;
	private BranchGroup branchGroup = null;
	private BranchGroup visibleGroup = null;
	
	private Node node = null;
	
	/**
	 * Constructs a new, disabled SceneGraphTrack
	 */
	public SceneGraphTrack() {
		// Disabled, so isAudible returns false; the change event reaches no one, since no listener
		// exists yet.
		setEnabled(false);
	}

	public void addKey(Key key) throws TrackException {
		// super.addKey runs first, so a null or duplicate key throws before setNode.
		super.addKey(key);
		((SceneGraphKey)key).setNode(node);
	}

	public void clear() {
		super.clear();
		this.sceneObject = null;
		this.localeObject = null;
		this.branchGroup = null;
		this.visibleGroup = null;
		this.node = null;
	}

	protected void update(long timelineMillis, boolean active) {
		// The current key stays chosen while it is still on the track and active, so with
		// overlapping keys the choice does not jump between them.
		if (activeKey != null && 
				(!containsKey(activeKey) || !activeKey.isActiveAt(timelineMillis))) {
			activeKey = null;
		}
			
		if (activeKey == null) {
			
			// Otherwise the first active key in array order is picked.
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].isActiveAt(timelineMillis)) {
					activeKey = keys[i];
					break;
				}
			}
		}
		
		// Runs on every tick; the child checks below keep repeated attaches from adding a branch
		// twice.
		if(activeKey != null) {
			applyVisibility(true);
		} else {
			applyVisibility(false);
		}
	}

	private void setNodeCapabilities(Node n) {
		// Set capabilities while the node is not live yet
		if (n instanceof BranchGroup
				&& !((BranchGroup) n).isLive()) {
			((BranchGroup) n).setCapability(BranchGroup.ALLOW_DETACH);
		}
	}
	
	private void setGroupCapabilities(Object n) {
		// Set capabilities while the group is not live yet
		if (n instanceof Group
				&& !((Group) n).isLive()) {
			((Group) n).setCapability(Group.ALLOW_CHILDREN_READ);
			((Group) n).setCapability(Group.ALLOW_CHILDREN_EXTEND);
			((Group) n).setCapability(Group.ALLOW_CHILDREN_WRITE);
		}
	}
	
	
	/**
	 * Sets the Group, which contains the branch to switch on/off !
	 * @param branch
	 */
	public void setVisibleGroup(BranchGroup branch) {
		this.visibleGroup = branch;
		setNodeCapabilities(branch);		
	}
	
	
	/**
	 * Sets the SceneObject (Locale, Group) where the BranchGroup is added/detached to/from
	 * @param sceneObject
	 */
	public void setLocaleObject(Object sceneObject) {
		this.localeObject = sceneObject;
		setGroupCapabilities(sceneObject);
	}
	
	public void setBranchGroup(BranchGroup branchGroup) {
		this.branchGroup = branchGroup;
		setNodeCapabilities(branchGroup);
	}
	
	public void setSceneObject(Object obj) {
		this.sceneObject = obj;
		setGroupCapabilities(obj);
	}

	public void setNode(Node node) {
		this.node = node;
		
		for(int i = 0; i < keys.length; i++)
			((SceneGraphKey)keys[i]).setNode(node);
	}

	
	/**
	 * A Group takes the branch by addChild and a Locale by addBranchGraph; other types are only
	 * logged. Exceptions are logged, so one failure does not break the tick.
	 */
	private void updateVisibility(BranchGroup node, Object object, boolean visible) {
		
		if(object == null) return;
		
		
		try {
			if (object instanceof Group) {
				updateGroupChild((Group) object, node, visible);
			} else if (object instanceof Locale) {
				updateLocaleChild((Locale) object, node, visible);
			} else {
				Log.log("[SceneGraphKey] " + "setVisible(): Adding/Removing from/to " +
						"Type " + object.getClass().getName() + " not implemented!",
						0);
			}
		} catch (Exception e) {
			Log.log("[SceneGraphKey] " + "setVisible(): Exception occured: " + e
					, 0);
		}	
	}


	private void updateGroupChild(Group group, BranchGroup branchGroup, boolean visible) {
		
		// Searches the children by equals, so the branch is added only when absent and detached
		// only when present.
		boolean exists = false;
		Enumeration oldChildren = group.getAllChildren();
		
		while(oldChildren.hasMoreElements()) {
			Object child = oldChildren.nextElement();
			if (child.equals(branchGroup)) {
				exists = true;
				break;
			}
		}
		
		if (visible && !exists) {
			group.addChild(branchGroup);	
		} else if (!visible && exists) {
			branchGroup.detach();
		}
	}
	
	private void updateLocaleChild(Locale l, BranchGroup branchGroup, boolean visible) {
		
		// Same presence check against the Locale's branch graphs.
		boolean exists = false;
		Enumeration oldBranchGroups = l.getAllBranchGraphs();
		
		while(oldBranchGroups.hasMoreElements()) {
			Object curGroup = oldBranchGroups.nextElement();
			if (curGroup.equals(branchGroup)) {
				exists = true;
				break;
			}
		}
		
		if (visible && !exists) {
			l.addBranchGraph(branchGroup);	
		} else if (!visible && exists) {
			branchGroup.detach();
		}
	}
	
	
	/**
	 * Attaches/Detaches BranchGroup and Node to/from their Locales
	 */
	public void applyVisibility(boolean attach) {
		
		// visibleGroup pairs with localeObject, and branchGroup pairs with sceneObject.
		if(visibleGroup != null) {
			updateVisibility(visibleGroup, localeObject, attach);
		}

		if(branchGroup != null) {
			updateVisibility(branchGroup, sceneObject, attach);
		}
	}
}
