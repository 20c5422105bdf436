package de.quanelia.anifun3;

import de.quanelia.anifun3.mixer.SceneGraphTrack;

/**
 * <p><b>Description</b></p>
 * <p>UserData is a description used in the SceneTree</p>
 * <p>This class is used internal.</p>
 *
*/

public final class UserData {
	private String				name				= null;
	private Object				userObject			= null;
	/**
	 * Stays null until setSceneGraphTrack is called.
	 */
	private SceneGraphTrack		sceneGraphTrack		= null;
	private String				description			= null;
	/**
	 * Stays null until setTransform is called. Callers must handle a missing transform.
	 */
	private Transform3DLog		transform			= null;
	/**
	 * New instances are enabled.
	 */
	private boolean				enabled				= true;
	/**
	 * Uid of the image resource this object was built from; the cache keeps it as the entry's path.
	 */
	private String				path				= null;
	private int					type				= 0;

	/**
	 * Constructor which sets name and userObject to null.
	 * 
	 *	@see java.lang.String
	 *	@see java.lang.Object
	*/

	public UserData() {
		this(null,null);
	}

	/**
	 * Constructor: Set name and userObject to this values.
	 * 
	 * @param name
	 * @param userObject
	 * 
	 *	@see java.lang.String
	 *	@see java.lang.Object
	*/

	public UserData(String name,Object userObject) {
		this(name,userObject,0);
	}

	/**
	 * Constructor: Set name and userObject to this values.
	 * 
	 * @param name
	 * @param userObject
	 * @param priority
	 * 
	 *	@see java.lang.String
	 *	@see java.lang.Object
	*/

	public UserData(String name,Object userObject,int priority) {
		super();
		setName(name);
		setUserData(userObject);
		// The priority is accepted but not stored.
		setPriority(priority);
	}

	/**
	 * Return if this UserData is enabled.
	 * 
	 * @return boolean
	*/

	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Return description for this UserData
	 * 
	 * @return String
	*/

	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the SceneGraphTrack stored with this UserData.
	 * 
	 * @return SceneGraphTrack
	 * 
	 *	@see de.quanelia.anifun3.mixer.SceneGraphTrack
	*/

	public SceneGraphTrack getSceneGraphTrack() {
		return sceneGraphTrack;
	}

	/**
	 * Get the transformation stored with this UserData.
	 * 
	 * @return Transform3DLog
	*/

	public Transform3DLog getTransform() {
		return transform;
	}

	/**
	 * Get the uid of the resource this object was built from.
	 * 
	 * @return String
	*/

	public String getPath() {
		return path;
	}

	/**
	 * Return this UserData content
	 * 
	 * @return Object
	*/

	public Object getUserData() {
		return userObject;
	}

	/** 
	 * Enable/disable this UserData
	 * 
	 * @param enable
	*/

	public void setEnabled(boolean enable) {
		enabled=enable;
	}

	/** 
	 * Set new name for this UserData
	 * 
	 * @param name
	 * 
	 *	@see java.lang.String
	*/

	public void setName(String name) {
		this.name=name;
	}

	/** 
	 * Set new description for this UserData
	 * 
	 * @param description
	 * 
	 *	@see java.lang.String
	*/

	public void setDescription(String description) {
		this.description=description;
	}
	
	/** 
	 * Store a SceneGraphTrack with this UserData.
	 * 
	 * @param track
	 * 
	 *	@see de.quanelia.anifun3.mixer.SceneGraphTrack
	*/

	public void setSceneGraphTrack(SceneGraphTrack track) {
		sceneGraphTrack=track;
	}
	
	/** 
	 * Set the transformation stored with this UserData
	 * 
	 * @param trans
	*/

	public void setTransform(Transform3DLog trans) {
		transform=trans;
	}
	
	/** 
	 * Set the uid of the resource this object was built from.
	 * 
	 * @param path
	*/

	public void setPath(String path) {
		this.path=path;
	}

	public void setType(int type) {
		this.type=type;
	}

	/**
	 * Priority, currently ignored.
	 * 
	 * @param priority
	 * 
	*/

	public void setPriority(int priority) {
	}

	/** 
	 * Set content for this UserData
	 * 
	 * @param object
	 * 
	 *	@see java.lang.Object
	*/

	public void setUserData(Object object) {
		userObject=object;
	}
	
	/** 
	 * Returns name of this UserData.
	 * <br>If it is not specified, the content will be printed out.
	 * <br>If there is no content either, <i>&lt;class_name&gt;@&lt;hash_code&gt;</i> is returned.
	 * 
	 * @return String
	 * 
	 *	@see java.lang.String
	*/

	public String toString() {
		// The order is name, then the content's own text, then class name and hash code. This text
		// is what the tree shows.
		if(name!=null)
			return name;
		else if(userObject!=null)
			return userObject.toString();
		else
			return this.getClass().getName()+"@"+Integer.toHexString(hashCode());
	}
}
