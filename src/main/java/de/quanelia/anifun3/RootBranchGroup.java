package de.quanelia.anifun3;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.SceneGraphObject;

/**
 * RootBranchGroup is only a BranchGroup, so the Name in the SceneTree will be set to "Scene Graph"
 * 
 *	@see javax.media.j3d.BranchGroup
*/

public class RootBranchGroup extends BranchGroup {

	/**
	 * @see javax.media.j3d.BranchGroup
	 */	
	public RootBranchGroup() {
		super();
		// toString of UserData returns this name, so the tree shows "Scene Graph".
		setUserData(new UserData("Scene Graph",null));
	}

}
