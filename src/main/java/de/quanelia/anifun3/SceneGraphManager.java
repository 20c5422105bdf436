package de.quanelia.anifun3;

import com.sun.j3d.utils.geometry.ColorCube;
import com.sun.j3d.utils.geometry.Primitive;

import de.quanelia.log.Log;
import de.quanelia.anifun3.io.AniReader;
import de.quanelia.anifun3.app.CustomObject;
import de.quanelia.anifun3.behavior.AniKeyNavigatorBehavior;
import de.quanelia.anifun3.behavior.AniMouseRotate;
import de.quanelia.anifun3.behavior.AniMouseTranslate;
import de.quanelia.anifun3.behavior.AniMouseZoom;
import de.quanelia.anifun3.behavior.MixerUpdateBehavior;
import de.quanelia.anifun3.behavior.interpolator.MorphInterpolator;
import de.quanelia.anifun3.cache.CacheEntry;
import de.quanelia.anifun3.cache.ResourceCache;
import de.quanelia.anifun3.geometry.AniText2D;
import de.quanelia.anifun3.mixer.AudioKey;
import de.quanelia.anifun3.mixer.AudioTrack;
import de.quanelia.anifun3.mixer.MIDIKey;
import de.quanelia.anifun3.mixer.MIDITrack;
import de.quanelia.anifun3.mixer.Mixer;
import de.quanelia.anifun3.mixer.MixerClient;
import de.quanelia.anifun3.mixer.Track;
import de.quanelia.anifun3.view.AbstractView;
import de.quanelia.anifun3.view.CameraView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Alpha;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingLeaf;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColorInterpolator;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DanglingReferenceException;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.Interpolator;
import javax.media.j3d.Light;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.Morph;
import javax.media.j3d.Node;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.PositionInterpolator;
import javax.media.j3d.PositionPathInterpolator;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.RotPosPathInterpolator;
import javax.media.j3d.RotPosScalePathInterpolator;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.RotationPathInterpolator;
import javax.media.j3d.ScaleInterpolator;
import javax.media.j3d.SceneGraphCycleException;
import javax.media.j3d.SceneGraphObject;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TexCoordGeneration;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TransparencyInterpolator;
import javax.media.j3d.ViewPlatform;

/**
 * Registrieren des gesamten SceneGraphs, und dessen Eigenschaften. Kennt die
 * Root BranchGruppe eines Szenen SceneGraphs. Der Zugriff auf untergeordnete
 * Szenen Elemente erfolgt immer ueber diesen Manager.
 * 
 * Dies ist die Basisklasse, die Szenen Graphen verwaltet.
 */

public abstract class SceneGraphManager implements MixerClient, SceneTimerListener {
	private SceneTimer clock = null;
	private Mixer mixer = null;

	private ResourceCache resources = null;
	private String sceneName = null;
	/*
	 * Sperrt den Szenengraph ab, so dass nur noch die erlaubten Funktionen
	 * ausgeführt werden.
	 */
	private boolean unlocked = true;
	private String passwordHash = null;
	private MessageDigest digest = null;
	protected BranchGroup rootGroup = null;
	private BundleClassLoader libraryLoader = null;

	private SceneApplicationAdapter sceneIndex = null;

	/* Variablen fuer die Liste der Nodes */
	private int nodeCount = 0;

	/*
	 * Hashtabellen & Queues fuer die verschiedenen Arten von Szenen elementen
	 */
	private Vector alphas = null;
	private Vector branchGroups = null;
	private Vector groups = null;
	private Vector boundingLeaves = null;
	private Vector transformGroups = null;
	private Vector shapes = null;
	private Vector geometries = null;
	private Vector appearances = null;
	private Vector coloringAttributes = null;
	private Vector lineAttributes = null;
	private Vector pointAttributes = null;
	private Vector polygonAttributes = null;
	private Vector renderingAttributes = null;
	private Vector transparencyAttributes = null;
	private Vector materials = null;
	private Vector textureAttributes = null;
	private Vector textures = null;
	private Vector texCoordGenerations = null;
	private Vector morphs = null;
	private Vector backgrounds = null;
	private Vector lights = null;
	private Vector customObjects = null;
	private Vector primitives = null;

	private Vector behaviors = null;

	private Hashtable objectsByUserData = null;

	/*
	 * Angemeldete Listener, die beim Aendern der Szene benachrichtigt werden
	 */
	private Vector listeners = null;
	protected CameraView display = null;

	public SceneGraphManager() {
		//Listener vorbereiten
		sceneIndex = new SceneApplicationAdapter(this);
		// The cache must exist before the mixer, which receives it. The mixer must exist before
		// setClock, which passes it the clock.
		this.resources = new ResourceCache();
		mixer = new Mixer(this.resources);
		listeners = new Vector(1, 1);

		//einen Rootknoten und einen Timer mit in den Szenengraphen einklinken.
		rootGroup = new RootBranchGroup();
		this.setClock(new SceneTimer());
		mixer.setUpdateBehavior(new MixerUpdateBehavior(mixer));
		mixer.addClient(this);

		// Behaelter fuer die Szenenelemente
		alphas = new Vector(0, 1);
		branchGroups = new Vector(0, 1);
		transformGroups = new Vector(0, 1);
		boundingLeaves = new Vector(0, 1);
		groups = new Vector(0, 1);
		shapes = new Vector(0, 1);
		geometries = new Vector(0, 1);
		appearances = new Vector(0, 1);
		coloringAttributes = new Vector(0, 1);
		lineAttributes = new Vector(0, 1);
		pointAttributes = new Vector(0, 1);
		polygonAttributes = new Vector(0, 1);
		renderingAttributes = new Vector(0, 1);
		transparencyAttributes = new Vector(0, 1);
		materials = new Vector(0, 1);
		textureAttributes = new Vector(0, 1);
		textures = new Vector(0, 1);
		texCoordGenerations = new Vector(0, 1);
		morphs = new Vector(0, 1);
		backgrounds = new Vector(0, 1);
		lights = new Vector(0, 1);
		customObjects = new Vector(0, 1);
		primitives = new Vector(0, 1);

		behaviors = new Vector(0, 1);

		objectsByUserData = new Hashtable();

		Log.log("[SceneGraphManager] Universum wird erzeugt");

		display = new CameraView();
		// The mixer's node hangs in the camera view, so audio follows that view.
		display.attachNode(mixer.getNode());
		this.mixer.addView(display);
	}

	/**
	 * Fuegt alle gegebenen BranchGroups in den Szenengraphen ein
	 * 
	 * @param branchGroups
	 *            Die Liste der einzufuegenden BranchGroups
	 */

	public void addBranches(Enumeration branchGroups)
			throws OutOfMemoryException {
		// Every element must be a BranchGroup.
		while (branchGroups.hasMoreElements()) {
			rootGroup.addChild((BranchGroup) branchGroups.nextElement());
		}
		onUpdate(true);
		// Reindexing happens before buildScene so the subclass builds from fresh lists. Listeners
		// are told only if buildScene succeeds.
		this.reindexAll();
		this.buildScene();
		notifyListeners(true);
	}

	/**
	 * Markiert alle Audio-Resourcen des Caches als persistent, die von einem
	 * AudioTrack des Mixers verwendet werden.
	 */
	protected void markUsedAudioResources() {
		AudioTrack currentAudioTrack = null;
		Track[] currentTracks = mixer.getTracks();
		CacheEntry currentCacheEntry = null;
		Enumeration currentCacheEnumeration = this.resources.getEntries();

		while (currentCacheEnumeration.hasMoreElements()) {
			currentCacheEntry = (CacheEntry) currentCacheEnumeration
					.nextElement();
			// Every entry first loses its persistent flag. Only a matching key sets it again, so
			// entries no audio track uses end up non-persistent.
			currentCacheEntry.setPersistent(false);
			for (int i = 0; i < currentTracks.length; i++) {
				if (currentTracks[i] instanceof AudioTrack) {
					currentAudioTrack = (AudioTrack) currentTracks[i];

					for (int j = 0; j < currentAudioTrack.getKeys().length; j++) {
						if (currentCacheEntry.getPath().equals(
								((AudioKey) currentAudioTrack.getKeys()[j])
										.getName())) {
							currentCacheEntry.setPersistent(true);
							// Setting both counters to their last index ends both loops after this
							// pass. The search for this cache entry therefore stops at the first
							// audio key that uses it.
							j = currentAudioTrack.getKeys().length - 1;
							i = currentTracks.length - 1;
						}
					}
				}
			}
		}
	}

	/**
	 * Setzt die Capabilities der Zielobjekte, damit Interpolatoren und
	 * Behaviors sie veraendern koennen
	 * 
	 * @param n
	 *            Beliebiger Interpolator. Wird fuer andere Objekte ignoriert
	 */
	private void setInterpolatorCapabilities(Node n) {
		// The interpolator must already have a target; a null target throws NullPointerException.
		if (n instanceof ColorInterpolator) {
			((ColorInterpolator) n).getTarget().setCapability(
				Material.ALLOW_COMPONENT_WRITE);
		} else if (n instanceof PositionInterpolator) {
			((PositionInterpolator) n).getTarget().setCapability(
				TransformGroup.ALLOW_TRANSFORM_WRITE);
		} else if (n instanceof PositionPathInterpolator) {
			((PositionPathInterpolator) n).getTarget().setCapability(
				TransformGroup.ALLOW_TRANSFORM_WRITE);
		} else if (n instanceof RotationInterpolator) {
			((RotationInterpolator) n).getTarget().setCapability(
				TransformGroup.ALLOW_TRANSFORM_WRITE);
		} else if (n instanceof RotationPathInterpolator) {
			((RotationPathInterpolator) n).getTarget().setCapability(
				TransformGroup.ALLOW_TRANSFORM_WRITE);
		} else if (n instanceof RotPosPathInterpolator) {
			((RotPosPathInterpolator) n).getTarget().setCapability(
				TransformGroup.ALLOW_TRANSFORM_WRITE);
		} else if (n instanceof RotPosScalePathInterpolator) {
			((RotPosScalePathInterpolator) n).getTarget().setCapability(
				TransformGroup.ALLOW_TRANSFORM_WRITE);
		} else if (n instanceof ScaleInterpolator) {
			((ScaleInterpolator) n).getTarget().setCapability(
				TransformGroup.ALLOW_TRANSFORM_WRITE);
		} else if (n instanceof TransparencyInterpolator) {
			((TransparencyInterpolator) n).getTarget().setCapability(
				TransparencyAttributes.ALLOW_VALUE_WRITE);
		} else if (n instanceof MorphInterpolator) {
			Morph m = ((MorphInterpolator) n).getMorph();
			// These capabilities go on the Morph the MorphInterpolator drives, before it goes
			// live.
			m.setCapability(Morph.ALLOW_WEIGHTS_READ);
			m.setCapability(Morph.ALLOW_WEIGHTS_WRITE);
			m.setCapability(Morph.ALLOW_GEOMETRY_ARRAY_READ);
		} else if (n instanceof AniMouseRotate) {
			TransformGroup t = ((AniMouseRotate) n).getTransformGroup();
			t.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			t.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		} else if (n instanceof AniMouseTranslate) {
			TransformGroup t = ((AniMouseTranslate) n).getTransformGroup();
			t.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			t.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		} else if (n instanceof AniMouseZoom) {
			TransformGroup t = ((AniMouseZoom) n).getTransformGroup();
			t.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			t.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		} else if (n instanceof AniKeyNavigatorBehavior) {
			TransformGroup t = ((AniKeyNavigatorBehavior) n).getTarget();
			t.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			t.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		}
	}

	/**
	 * Markiert alle Bild-Resourcen des Caches als persistent, die von einer
	 * Textur oder einem Hintergrund der Szene verwendet werden.
	 */
	protected void markUsedTextureResources() {

		Shape3D currentShape = null;
		CacheEntry currentCacheEntry = null;
		Texture currentTexture = null;
		Background currentBackground = null;

		Enumeration currentCacheEnumeration = this.resources.getLocalEntries();

		while (currentCacheEnumeration.hasMoreElements()) {
			currentCacheEntry = (CacheEntry) currentCacheEnumeration
					.nextElement();
			// Entries scanned here are the cache's local entries. Each is cleared first and set
			// persistent again only if a texture image or background image uses its path.
			currentCacheEntry.setPersistent(false);
			// Holding the Vector's own lock keeps other threads from changing the texture list
			// between size() and elementAt().
			synchronized (textures) {
				for (int i = 0; i < textures.size(); i++) {
					currentTexture = (Texture) textures.elementAt(i);
					//Muss ich prüfen ob ich Mipmapping verwende?
					if (currentTexture.getMipMapMode() == Texture.BASE_LEVEL) {
						//Nein also nur die Base stufe ermitteln.
						if (currentCacheEntry.getPath().equals(
								((UserData) currentTexture
										.getImage(0).getUserData())
										.getPath())) {
							currentCacheEntry.setPersistent(true);
							// A match ends the scan over all textures for this entry.
							i = textures.size() - 1;
						}
					} else {
						//Doch ja. Also alle Stufen prüfen
						for (int j = 0; j < currentTexture.numMipMapLevels(); j++) {
							if (currentCacheEntry.getPath().equals(
									((UserData) currentTexture
											.getImage(j).getUserData())
											.getPath())) {
								currentCacheEntry.setPersistent(true);
								j = currentTexture.numMipMapLevels() - 1;
								i = textures.size() - 1;
							}
						}
					}
				}
			}
			synchronized (backgrounds) {
				for (int i = 0; i < backgrounds.size(); i++) {
					currentBackground = (Background) backgrounds.elementAt(i);

					// Backgrounds without an image are skipped.
					if (currentBackground.getImage() != null) {
						if (currentCacheEntry.getPath().equals(
								((UserData) currentBackground.getImage()
										.getUserData())
										.getPath())) {
							currentCacheEntry.setPersistent(true);
							i = backgrounds.size() - 1;
						}
					}
				}
			}
		}
	}

	/**
	 * Markiert alle MIDI-Resourcen des Caches als persistent, die von einem
	 * MIDITrack des Mixers verwendet werden.
	 */
	protected void markUsedMidiResources() {
		MIDITrack currentMIDITrack = null;
		Track[] currentTracks = mixer.getTracks();
		CacheEntry currentCacheEntry = null;
		Enumeration currentCacheEnumeration = this.resources.getSharedEntries();

		while (currentCacheEnumeration.hasMoreElements()) {
			currentCacheEntry = (CacheEntry) currentCacheEnumeration
					.nextElement();
			// Same pattern as the audio scan, but over the cache's shared entries and MIDI keys. A
			// match ends both loops at once.
			currentCacheEntry.setPersistent(false);
			for (int i = 0; i < currentTracks.length; i++) {
				if (currentTracks[i] instanceof MIDITrack) {
					currentMIDITrack = (MIDITrack) currentTracks[i];

					for (int j = 0; j < currentMIDITrack.getKeys().length; j++) {
						if (currentCacheEntry.getPath().equals(
								((MIDIKey) currentMIDITrack.getKeys()[j])
										.getName())) {
							currentCacheEntry.setPersistent(true);
							j = currentMIDITrack.getKeys().length - 1;
							i = currentTracks.length - 1;
						}
					}
				}
			}
		}
	}

	/**
	 * Bereitet einen Knoten und dessen Kinder fuer die Anzeige in einer
	 * Projektion vor. Deaktivierte Knoten werden aus dem Graphen entfernt.
	 */
	private void visitNode(Node n, AbstractView view) {
		if (n instanceof SceneGraphObject
				&& n.getUserData() instanceof UserData) {
			// A disabled node is removed from the graph and its children are not visited. A
			// BranchGroup detaches itself; any other node is removed from its parent by index.
			if (!((UserData) n.getUserData()).isEnabled()) {
				if (n instanceof BranchGroup) {
					((BranchGroup) n).detach();
				} else {
					this.removeChildNode(n, (Group) n.getParent());
				}

				return;
			}
			if (n instanceof Morph) {
				Morph currentMorph = (Morph) n;
				GeometryArray[] arrays = new GeometryArray[currentMorph
						.getWeights().length];
				for (int i = 0; i < currentMorph.getWeights().length; i++) {
					arrays[i] = currentMorph.getGeometryArray(i);
				}
				currentMorph.setGeometryArrays(arrays);

			}
			if (n instanceof Interpolator) {
				try {
					Alpha a = ((Interpolator) n).getAlpha();

					// Each interpolator is wrapped in an AniAlpha driven by the scene clock. A
					// failure, for example reading the alpha, is logged at level 1 and the node is
					// still attached.
					if (!(a instanceof AniAlpha)) {
						((Interpolator) n).setAlpha(new AniAlpha(a));
						a = ((Interpolator) n).getAlpha();
					}
					((AniAlpha) a).setTimeSource(this.clock);

				} catch (Exception e) {
					Log.log("[SceneGraphManager] Kann Alpha aus " + n + " nicht auslesen: " + e, 1);
				}
			}

			// Capabilities are set before attachNode. Java 3D rejects setCapability on live or
			// compiled objects with RestrictedAccessException.
			setInterpolatorCapabilities(n);
			view.attachNode(n);
			if (n instanceof ViewPlatform) {
				view.reattachPlatform((ViewPlatform) n);
			}

			if (n instanceof BranchGroup && n.getUserData() instanceof UserData && ((UserData) n.getUserData())
					.getSceneGraphTrack() != null) {
				// Top-level branches have already been detached or cloned in visitRootChildren, so
				// they have no parent. The view's Locale is recorded as their parent instead.
				Object parent = n.getParent();
				if (parent == null) {
					parent = view.getLocale();
				}
				// Camera views and other projections keep separate branch and parent records in
				// the same attachment.
				if (view instanceof CameraView) {
					((UserData) n.getUserData())
						.getSceneGraphTrack().setBranchGroup((BranchGroup) n);
					((UserData) n.getUserData())
						.getSceneGraphTrack().setSceneObject(parent);

				} else {
					((UserData) n.getUserData()).getSceneGraphTrack()
						.setVisibleGroup((BranchGroup) n);
					((UserData) n.getUserData()).getSceneGraphTrack()
						.setLocaleObject(parent);

				}
			}
		}

		// Children of a Primitive are never visited; they count as part of the primitive.
		// CustomObject groups are descended into here, unlike in registerObject.
		if (n instanceof Group && !(n instanceof Primitive)) {

			// The try covers the whole loop, so an exception from one child stops the visit of its
			// remaining siblings.
			try {

				Group gnode = (Group) n;

				Enumeration e = gnode.getAllChildren();

				while (e.hasMoreElements()) {
					visitNode((Node) e.nextElement(), view);
				}
			} catch (Exception e) {
				Log.log("[SceneGraphManager] Konnte Childs aus Gruppe " + n
						+ " nicht auslesen" + e, 0);
			}

		}
	}

	/**
	 * Methode labelt allen Resourcen des Manager ob sie verwendet werden oder
	 * nicht
	 */
	public void markUsedResources() {
		this.markUsedAudioResources();
		this.markUsedMidiResources();
		this.markUsedTextureResources();
	}

	/**
	 * Rücksetzen aller Elemente. Die Klasse wird auf ihren Ernit-Zustand
	 * zurückgesetzt.
	 */
	public void reset() throws OutOfMemoryException {
		// The clock is paused before the cache and mixer are cleared, so no animation runs on
		// half-cleared data.
		this.pauseClock();
		this.setSceneName(null);
		this.resources.clear();
		this.mixer.reset();
		this.stopClock();
		// Children are removed one at a time from index 0 until the root is empty. The root group
		// object itself is kept.
		while (this.rootGroup.getAllChildren().hasMoreElements()) {
			this.rootGroup.removeChild(0);
		}
		display.removeAllBranches();
		flushResources();

		// The lock and hash are cleared only after everything else is reset.
		this.unlocked = true;
		this.passwordHash = null;

	}

	/**
	 * Verbindet einen Index (Objektfabrik oder Leser) mit dieser Szene.
	 * 
	 * @param index
	 *            AniObjectFactory oder AniReader
	 */
	public final void attachIndex(Object index) {
		// Other index types are ignored.
		if (index instanceof AniObjectFactory) {
			((AniObjectFactory) index).attachApplication(this.sceneIndex);
		} else if (index instanceof AniReader){
			((AniReader) index).setApplicationBase(this.sceneIndex);
		}
	}

	/**
	 * Filtert eine bekannte Enumeration von Nodes mit einem relevantem Node und
	 * gibt eine neue Enumeration ueber diesen beiden zurueck.
	 * 
	 * @param nodes
	 *            Vorhandene Enumeration von Nodes
	 * @return Gefilterte Enumeration
	 */
	public Enumeration filterRelated(Enumeration nodes, Node relevant) {
		Vector filtered = new Vector(0, 1);
		Node nextNode = null;

		while (nodes.hasMoreElements()) {
			nextNode = (Node) nodes.nextElement();
			if (sharesBranchGroup(nextNode, relevant)) {
				filtered.addElement(nextNode);
			}
		}
		return filtered.elements();
	}

	/**
	 * Benachrichtigt alle angemeldeten Listener, sofern die Szene nicht
	 * gesperrt ist.
	 * 
	 * @param isLoaded
	 *            Wird an die Listener weitergereicht
	 */
	protected void notifyListeners(boolean isLoaded) {

		// Nobody is notified while the scene is locked.
		if (!this.isUnlocked()) {
			return;
		}

		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			// A failing listener is logged and the rest are still notified.
			try {
				((NodeAttacher) iterator.next())
						.attach(this.rootGroup, this, isLoaded);
			} catch (Exception e) {
				Log.log("[SceneGraphManager]: Fehler beim Benachrichtigen eines Listeners", 1);
			}
		}
	}

	public String getIndexPath() {
		return this.sceneIndex.getAbsolutePath();
	}

	/**
	 * Liefert alle Alpha-Objekte der Scene.
	 */
	public Enumeration getAlphas() {
		// Like most getters here, this returns null instead of throwing while the scene is locked.
		// Callers must check for null.
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getAlphas();
	}

	/**
	 * Liefert alle in der Szene verwendeten Appearances.
	 * 
	 * @return Alle Appearances
	 */
	public Enumeration getAppearances() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getAppearances();
	}

	/**
	 * Liefert alle in Bezug auf einen Node verwendeten Appearances.
	 * 
	 * @return Alle relevanten Appearances
	 */
	public Enumeration getAppearancesOf(Node n) {
		if (!this.isUnlocked()) {
			return null;
		}

		Vector apps = new Vector(0, 1);
		Enumeration likeShapes = this.getShape3DsOf(n);
		Enumeration likeMorphs = this.getMorphsOf(n);
		Enumeration likePrimitives = this.getPrimitivesOf(n);

		Appearance currentApp = null;
		Shape3D currentShape = null;
		Morph currentMorph = null;
		Primitive currentPrimitive = null;

		//Verarbeite Shape3Ds
		Node current = null;
		while (likeShapes.hasMoreElements()) {
			try {
				current = (Node) likeShapes.nextElement();
				// These exclusions match registerShape, so only appearances the manager itself
				// registers are listed. Nodes that fail the cast are skipped silently.
				if (!(current instanceof AniText2D)
						&& !(current instanceof ColorCube)
						&& (!(current instanceof CustomObject) || (current instanceof CustomObject && ((CustomObject) current)
								.getWriteAppearance()))) {
					currentShape = (Shape3D) current;
					currentApp = currentShape.getAppearance();

					if (currentApp != null && !apps.contains(currentApp)) {
						apps.add(currentApp);
					}
				}
			} catch (Exception e) {
			}
		}

		//Verarbeite Morph3Ds
		while (likeMorphs.hasMoreElements()) {
			try {
				current = (Node) likeMorphs.nextElement();
				// This skips only CustomObjects whose getWriteAppearance() is false; every other
				// morph counts.
				if (current instanceof CustomObject
						&& (!(current instanceof CustomObject) || !((CustomObject) current)
								.getWriteAppearance())) {
					continue;
				}

				currentMorph = (Morph) current;
				currentApp = currentMorph.getAppearance();

				if (currentApp != null && !apps.contains(currentApp)) {
					apps.add(currentApp);
				}
			} catch (Exception e) {
			}
		}

		//Verarbeite Primitive Gewimmel
		while (likePrimitives.hasMoreElements()) {
			try {
				current = (Node) likePrimitives.nextElement();
				if (current instanceof CustomObject
						&& (!(current instanceof CustomObject) || !((CustomObject) current)
								.getWriteAppearance())) {
					continue;
				}

				currentPrimitive = (Primitive) current;
				currentApp = currentPrimitive.getAppearance();
				if (currentApp != null && !apps.contains(currentApp)) {

					apps.add(currentApp);
				}
			} catch (Exception e) {
			}
		}

		return apps.elements();
	}

	/**
	 * Liefert alle vorhandenen Verhaltensknoten.
	 */
	public Enumeration getBehaviors() {
		if (!this.isUnlocked()) {
			return null;
		}

		return this.sceneIndex.getBehaviors();
	}

	/**
	 * Liefert alle vorhandenen BoundingLeafs in der Szene.
	 * 
	 * @return Alle BoundingLeafs
	 */
	public Enumeration getBoundingLeafs() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getBoundingLeafs();
	}

	/**
	 * Liefert alle fuer einen Node relevanten BoundingLeafs.
	 * 
	 * @return Alle relevanten BoundingLeafs
	 */
	public Enumeration getBoundingLeafsOf(Node n) {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.filterRelated(this.getBoundingLeafs(), n);
	}

	/**
	 * Liefert die Root-BranchGroup der Szene
	 **/

	public BranchGroup getRootGroup() {
		if (!this.isUnlocked()) {
			return null;
		}
		return rootGroup;
	}

	/**
	 * Liefert alle befuellten BranchGroups
	 * 
	 * @return Alle BranchGroups
	 */
	public Enumeration getBranchGroups() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getBranchGroups();
	}

	/**
	 * Liefert den verwendeten Canvas3D
	 */
	public Canvas3D getCanvas() {
		// Unlike the list getters, this one works while the scene is locked.
		return display.getCanvas();
	}

	/**
	 * Liefert die Kamera wie getView(), auch bei gesperrter Szene.
	 */
	public CameraView getDisplay() {
		return display;
	}

	/**
	 * Liefert die Kamera, die dem Benutzer den Blick auf die Scene ermoeglicht.
	 */
	public CameraView getView() {
		if (!this.isUnlocked()) {
			return null;
		}
		return display;
	}

	/**
	 * Liefert alle fuer die Szene relevanten und verwendeten Coloring Attributes.
	 */
	public Enumeration getColoringAttributes() {
		if (!this.isUnlocked()) {
			return null;
		}

		return sceneIndex.getColoringAttributes();
	}

	/**
	 * Geht alle in diesem Graph verwendeten Appearances durch und sucht
	 * ColoringAttributes heraus. Es ist aber nicht garantiert, dass alle
	 * Appearances vom SGM untersucht werden !!!!
	 * 
	 * @param n
	 *            Graph nach diesem BranchGraph untersuchen
	 * @return Liefert eine Liste von ColoringAttributes
	 */
	public Enumeration getColoringAttributesOf(Node n) {
		if (!this.isUnlocked()) {
			return null;
		}

		Vector coloring = new Vector(0, 1);
		ColoringAttributes currentColoring = null;

		Enumeration apps = getAppearancesOf(n);
		while (apps.hasMoreElements()) {
			try {
				currentColoring = ((Appearance) apps.nextElement())
						.getColoringAttributes();
				if (currentColoring != null
						&& !coloring.contains(currentColoring)) {
					coloring.add(currentColoring);
				}
			} catch (Exception e) {
			}
		}

		return coloring.elements();
	}

	/**
	 * Liefert alle Objekte, die fuer die Verwendung mit der Bibliothek
	 * vorgesehen sind.
	 */
	public Enumeration getCustomObjects() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getCustomObjects();
	}

	/**
	 * Liefert alle verwendeten Geometrie Objekte.
	 */
	public Enumeration getGeometries() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getGeometries();
	}

	/**
	 * Liefert alle Befuellten GroupenKnoten.
	 */
	public Enumeration getGroups() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getGroups();
	}

	/**
	 * Liefert alle fuer einen Node relevanten GroupenKnoten.
	 */
	public Enumeration getGroupsOf(Node n) {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.filterRelated(this.getGroups(), n);
	}

	/**
	 * Liefert eine AniKlasse aus der Bibliothek.
	 */
	public Class getLibraryClass(String libraryName)
			throws ClassNotFoundException {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getLibrary(libraryName);
	}

	/**
	 * Liefert den Classloader fuer die Bibliothek.
	 * 
	 * @return Classloader der Bibliothek oder null.
	 */
	public BundleClassLoader getLibraryLoader() {

		// Created on first call. If creation fails the error is logged, null is returned and the
		// next call tries again.
		if (this.libraryLoader == null) {
			try {
				this.libraryLoader = new BundleClassLoader(this.getClass()
						.getClassLoader(), this.resources);
			} catch (Exception e) {
				Log.log("[SceneGraphManager]getLibraryLoader(): Der ClassLoader kann nicht erzeugt werden: "
								+ e, 1);
			}
		}

		return this.libraryLoader;
	}

	/**
	 * Liefert alle in der Szene verwendeten Lichter.
	 */
	public Enumeration getLights() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getLights();
	}

	/**
	 * Liefert alle fuer einen Node relevanten Lichtknoten.
	 */
	public Enumeration getLightsOf(Node n) {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.filterRelated(this.getLights(), n);
	}

	/**
	 * Liefert alle in der Szene verwendeten LineAttributes.
	 */
	public Enumeration getLineAttributes() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getLineAttributes();
	}

	/**
	 * Liefert alle vorhandenen Materialien der Scene.
	 */
	public Enumeration getMaterials() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getMaterials();
	}

	/**
	 * Liefert alle in Bezug auf einen Node vorhandenen Materialien.
	 */
	public Enumeration getMaterialsOf(Node n) {
		if (!this.isUnlocked()) {
			return null;
		}

		Vector materials = new Vector(0, 1);
		Material currentMaterial = null;

		Enumeration apps = getAppearancesOf(n);
		while (apps.hasMoreElements()) {
			try {
				currentMaterial = ((Appearance) apps.nextElement())
						.getMaterial();
				if (currentMaterial != null
						&& !materials.contains(currentMaterial)) {
					materials.add(currentMaterial);
				}
			} catch (Exception e) {
			}
		}

		return materials.elements();
	}

	/**
	 * Liefert den Digest fuer alle Operationen an dem Szenen Graphen
	 * 
	 * @return The MessageDigest
	 * @throws NoSuchAlgorithmException
	 */
	private MessageDigest getDigest() throws NoSuchAlgorithmException {
		// Created on first use and reused. digest() resets it after each call.
		if (this.digest == null) {
			this.digest = MessageDigest.getInstance("SHA");
		}
		return digest;
	}

	/**
	 * Liefert den Universalen Mixer
	 */
	public Mixer getMixer() {
		return this.mixer;
	}

	/**
	 * Liefert alle Morph-Knoten des Szenengraphen.
	 */
	public Enumeration getMorphs() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getMorphs();

	}

	/**
	 * Liefert alle fuer einen Node relevanten Morph-Knoten.
	 */
	public Enumeration getMorphsOf(Node n) {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.filterRelated(this.getMorphs(), n);
	}

	/**
	 * Liefert eine Auflistung aller uebergeordneten Branchgruppen (ohne die
	 * Root-Gruppe).
	 * 
	 * @param n
	 *            Node des BranchGraphen
	 * @return Liste mit BranchGroups
	 */
	public Enumeration getParentBranchGroups(Node n) {
		if (!this.isUnlocked()) {
			return null;
		}
		Vector front = new Vector(0, 1);

		if (n != null) {
			BranchGroup root = getRootGroup();

			// The node itself counts if it is a BranchGroup. The list runs from the nearest
			// ancestor upward.
			if (n instanceof BranchGroup) {
				front.add(n);
			}
			while (n.getParent() != null) {
				// The root group is never included. Two nodes that meet only at the root, for
				// example under sibling branches A and B, do not share a BranchGroup.
				if (n.getParent() instanceof BranchGroup
						&& !n.getParent().equals(root)) {
					front.add(n.getParent());
				}
				n = n.getParent();
			}
		}
		return front.elements();
	}

	/**
	 * Liefert alle fuer die Szene relevanten und verwendeten PointAttributes.
	 */
	public Enumeration getPointAttributes() {
		if (!this.isUnlocked()) {
			return null;
		}

		return this.sceneIndex.getPointAttributes();
	}

	/**
	 * Liefert alle fuer die Szene relevanten und verwendeten PolygonAttributes.
	 */
	public Enumeration getPolygonAttributes() {
		if (!this.isUnlocked()) {
			return null;
		}
		return sceneIndex.getPolygonAttributes();
	}

	/**
	 * Liefert alle vorhandenen Primitive Geometrieobjekte in der Scene.
	 */
	public Enumeration getPrimitives() {
		if (!this.isUnlocked()) {
			return null;
		}

		return this.sceneIndex.getPrimitives();
	}

	/**
	 * Liefert alle in Bezug auf einen Node vorhandenen Primitive Geometrieobjekte
	 * in der Scene.
	 */
	public Enumeration getPrimitivesOf(Node n) {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.filterRelated(this.getPrimitives(), n);
	}

	/**
	 * Liefert alle verwendeten RenderingAttributes der Scene.
	 */
	public Enumeration getRenderingAttributes() {
		if (!this.isUnlocked()) {
			return null;
		}

		return sceneIndex.getRenderingAttributes();
	}

	/**
	 * Liefert den Cache, in dem die Resourcendateien liegen.
	 */
	public ResourceCache getResourceRegistry() {
		return this.resources;
	}

	/**
	 * Liefert alle in der Scene vorhandenen Shape3D Elemente.
	 */
	public Enumeration getShape3Ds() {
		if (!this.isUnlocked()) {
			return null;
		}
		return sceneIndex.getShape3Ds();
	}

	/**
	 * Liefert alle in Bezug auf einen Node vorhandenen Shape3D Elemente.
	 * 
	 * @param n
	 *            Node zu dem die releveanten Shape3D Objekte gesucht werden sollen
	 * @return Ein Enumeration of Shape3D oder null im Fehlerfall
	 */
	public Enumeration getShape3DsOf(Node n) {
		if (!this.isUnlocked()) {
			return null;
		}

		return this.filterRelated(getShape3Ds(), n);
	}

	/**
	 * Liefert alle vorhandenen TexCoordGenerations in der Scene.
	 */
	public Enumeration getTexCoordGenerations() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getTexCoordGenerations();
	}

	/**
	 * Liefert alle fuer Texturen relvanten Attribute der Scene.
	 */
	public Enumeration getTextureAttributes() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getTextureAttributes();
	}

	/**
	 * Liefert alle verwendeten Texturen der Scene.
	 */
	public Enumeration getTextures() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getTextures();
	}

	/**
	 * Liefert die verwendete Zeitmessung der Szene
	 */
	public SceneTimer getClock() {
		return this.clock;
	}

	/**
	 * Liefert alle verwendeten Position und Orientationsknoten der Scene.
	 */
	public Enumeration getTransformGroups() {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.sceneIndex.getTransformGroups();
	}

	/**
	 * Liefert alle fuer einen Node relevanten Transformationsknoten.
	 */
	public Enumeration getTransformGroupsOf(Node n) {
		if (!this.isUnlocked()) {
			return null;
		}
		return this.filterRelated(this.getTransformGroups(), n);
	}

	/**
	 * Liefert alle fuer Transparenzen relevanten Attribute der Scene.
	 */
	public Enumeration getTransparencyAttributes() {
		if (!this.isUnlocked()) {
			return null;
		}

		return sceneIndex.getTransparencyAttributes();
	}

	/**
	 * Liefert alle in Bezug auf einen Node fuer Transparenzen relevanten
	 * Attribute.
	 */
	public Enumeration getTransparencyAttributesOf(Node n) {
		if (!this.isUnlocked()) {
			return null;
		}

		Vector attrs = new Vector(0, 1);
		TransparencyAttributes currentAttribute = null;

		Enumeration apps = getAppearancesOf(n);
		while (apps.hasMoreElements()) {
			try {
				currentAttribute = ((Appearance) apps.nextElement())
						.getTransparencyAttributes();
				if (currentAttribute != null
						&& !attrs.contains(currentAttribute)) {
					attrs.add(currentAttribute);
				}
			} catch (Exception e) {
			}
		}

		return attrs.elements();
	}

	/**
	 * Meldet, ob ein Node und ein anderer Node der gleichen BranchGroup
	 * angehoeren
	 * 
	 * @return true, wenn Knoten sich eine BranchGroup teilen
	 */
	public boolean sharesBranchGroup(Node n1, Node n2) {
		Enumeration parents1 = getParentBranchGroups(n1);
		Enumeration parents2 = getParentBranchGroups(n2);
		Vector parents = new Vector(0, 1);

		// The second node's ancestors are copied into a Vector so contains() can be used. One
		// common BranchGroup is enough for true.
		while (parents2.hasMoreElements()) {
			parents.addElement(parents2.nextElement());
		}
		while (parents1.hasMoreElements()) {
			if (parents.contains(parents1.nextElement())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Meldet, ob die Szene entsperrt ist.
	 */
	public boolean isUnlocked() {
		return unlocked;
	}

	/**
	 * Wird vom Mixer bei Aenderungen aufgerufen.
	 */
	public void mixerChanged(Mixer mixer) {
		onUpdate(true);
		// Only audio and MIDI marks depend on the mixer; texture marks are untouched here.
		markUsedAudioResources();
		markUsedMidiResources();
	}

	/**
	 * Leert den Resourcen-Cache und alle Registrierungen der Szenenelemente.
	 */
	public void flushResources() {
		this.getResourceRegistry().flush();
		this.clearRegistries();
	}

	/**
	 * Methode sorgt dafuer, dass alle bekannten Elemente aus den Registrierungen
	 * entfernt werden, und indiziert die Szene neu.
	 */
	protected void clearRegistries() {
		//Geometrien freigeben
		this.geometries.removeAllElements();
		this.appearances.removeAllElements();
		this.coloringAttributes.removeAllElements();
		this.lineAttributes.removeAllElements();
		this.pointAttributes.removeAllElements();
		this.polygonAttributes.removeAllElements();
		this.renderingAttributes.removeAllElements();
		this.transparencyAttributes.removeAllElements();
		this.materials.removeAllElements();
		this.textureAttributes.removeAllElements();
		this.textures.removeAllElements();
		this.texCoordGenerations.removeAllElements();

		// reindexAll does nothing while the scene is locked, so the lists then stay empty.
		this.reindexAll();
	}

	/**
	 * Sorgt dafuer, dass ein Objekt UserData nach dem internen Standard
	 * besitzt.
	 */
	protected void prepareUserData(SceneGraphObject ob) {
		//Userdata und U@Identifier nachtragen
		if (ob.getUserData() == null) {
			// The generated name is the simple class name, "@" and the hex hash code, e.g.
			// "Shape3D@1f" for a Shape3D with hash 31.
			ob.setUserData(new UserData(ob.getClass().getName().substring(
					ob.getClass().getName().lastIndexOf(".") + 1)
					+ "@" + Integer.toHexString(ob.hashCode()), null));
		}

		if (!(ob.getUserData() instanceof UserData)) {
			UserData data = null;

			// A String user data becomes the name and is kept as the wrapped value. Any other
			// object is kept as the wrapped value under a generated name.
			if (ob.getUserData() instanceof String) {
				data = new UserData((String) ob.getUserData(), ob.getUserData());
			} else {
				data = new UserData(ob.getClass().getName().substring(
						ob.getClass().getName().lastIndexOf(".") + 1)
						+ "@" + Integer.toHexString(ob.hashCode()), ob
						.getUserData());
			}
			ob.setUserData(data);
		}
		//Wenn es sich um eine TransformGroup kümmer ich mich um das erste Transform im Userdata
		if (ob instanceof TransformGroup
				&& ((UserData) ob.getUserData()).getTransform() == null) {
			((UserData) ob.getUserData()).setTransform(new Transform3DLog());
			((TransformGroup) ob).setTransform(((UserData) ob.getUserData())
					.getTransform().toTransform3D());
		}
	}

	private void registerAppearance(Appearance app) {
		if (!this.appearances.contains(app)) {
			this.appearances.add(app);
		}
		registerObject(app.getColoringAttributes());
		registerObject(app.getLineAttributes());
		registerObject(app.getPointAttributes());
		registerObject(app.getPolygonAttributes());
		registerObject(app.getRenderingAttributes());
		registerObject(app.getTransparencyAttributes());
		registerObject(app.getMaterial());

		// With texture units, each unit's attributes, texture and coordinate generation are
		// registered. Otherwise the single-texture getters of the appearance are used.
		if (app.getTextureUnitCount() > 0) {
			for (int unit = 0; unit < app.getTextureUnitCount(); unit++) {
				registerObject(app.getTextureUnitState(unit)
						.getTextureAttributes());
				registerObject(app.getTextureUnitState(unit).getTexture());
				registerObject(app.getTextureUnitState(unit)
						.getTexCoordGeneration());
			}
		} else {
			registerObject(app.getTextureAttributes());
			registerObject(app.getTexture());
			registerObject(app.getTexCoordGeneration());
		}
	}

	private void registerInterpolator(Interpolator i) {

		Alpha a = i.getAlpha();
		// A plain Alpha is wrapped once and given the scene clock. An alpha that is already an
		// AniAlpha keeps its clock here; visitNode sets it again.
		if (!(a instanceof AniAlpha)) {
			i.setAlpha(new AniAlpha(a));
			a = i.getAlpha();
			((AniAlpha) a).setTimeSource(this.clock);
		}
		registerObject(a);

		registerObject(i.getSchedulingBoundingLeaf());
	}

	private void registerMorph(Morph m) {
		if (!morphs.contains(m)) {
			morphs.add(m);
		}
		// For CustomObject morphs the appearance is registered only if getWriteAppearance() is
		// true. Their geometry arrays are never registered.
		if ((!(m instanceof CustomObject))
				|| (m instanceof CustomObject && ((CustomObject) m)
						.getWriteAppearance())) {
			registerObject(m.getAppearance());

		}

		if (!(m instanceof CustomObject)) {
			for (int i = 0; i < m.getWeights().length; i++) {
				registerObject(m.getGeometryArray(i));
			}
		}
	}

	/***************************************************************************
	 * Methoden (public) fuer die Arbeit mit dem Szenengraphen
	 **************************************************************************/

	/**
	 * Leert alle Registrierungen der Szenenknoten und registriert den
	 * gesamten Szenengraphen ab der Root-Gruppe neu.
	 */
	public void reindexAll() {
		if (!this.isUnlocked()) {
			return;
		}

		Log.log("[SceneGraphManager] Registriere alle Objekte.", 2);

		//Knotenzaehler zuruecksetzen
		nodeCount = -1;

		// Behaelter der Szene Elemente wird entleert
		branchGroups.removeAllElements();
		// Only node lists are emptied here. Geometry, appearance and attribute lists are emptied
		// only by clearRegistries. Their contains checks in registerObject keep repeated
		// reindexing from adding duplicates.
		transformGroups.removeAllElements();
		boundingLeaves.removeAllElements();
		groups.removeAllElements();
		shapes.removeAllElements();
		morphs.removeAllElements();
		backgrounds.removeAllElements();
		lights.removeAllElements();
		customObjects.removeAllElements();
		alphas.removeAllElements();
		primitives.removeAllElements();

		behaviors.removeAllElements();

		objectsByUserData.clear();

		// Die Scene wird nun bearbeitet
		try {
			registerObject(this.rootGroup);
		} catch (Exception e) {
			Log
					.log("[SceneGraphManager] Fehler beim durchlaufen der BranchGraphs: "
							+ e, 0);
		}

	}

	/**
	 * registriert ein Objekt und falls es sich dabei um ein Objekt
	 * handelt, dass Kinder akzeptiert, entsprechend tiefer.
	 */
	private void registerObject(SceneGraphObject object) {
		if (object == null) {
			return;
		}

		// The table is keyed by the user data the object has before prepareUserData runs below. An
		// object that arrives with no user data is not entered in this pass and only appears after
		// a later reindex.
		if (object.getUserData() != null) {
			objectsByUserData.put(object.getUserData(), object);
		}
		if (object instanceof Node) {
			nodeCount++;
		}
		prepareUserData(object);

		//Einzelne Attribute untersuchen

		if (object instanceof CustomObject && !this.customObjects.contains(object)) {
			// Wenn ein Custom Objekt gefunden wird, kümmer ich mich nicht um das Unterstehende

			customObjects.add(object);
		}

		// Registering a Primitive also registers its appearance.
		if (object instanceof Primitive) {
			primitives.add(object);

			//Appearance des Primitives registrieren
			registerObject(((Primitive) object).getAppearance());
		}

		if (object instanceof Group && !(object instanceof Primitive)) {
			if (!this.groups.contains(object)) {
				this.groups.add(object);
			}
			if (object instanceof BranchGroup && !branchGroups.contains(object)) {
				branchGroups.add(object);
			}
			if (object instanceof TransformGroup
					&& !transformGroups.contains(object)) {
				transformGroups.add(object);
			}
		}

		if (object instanceof Behavior && !behaviors.contains(object)) {
			this.behaviors.add(object);
		}

		if (object instanceof BoundingLeaf) {
			if (!boundingLeaves.contains(object)) {
				this.boundingLeaves.add(object);
			}
		} else if (object instanceof Morph) {
			this.registerMorph((Morph) object);
		} else if (object instanceof Background) {
			if (!backgrounds.contains(object)) {
				backgrounds.add(object);
			}
		} else if (object instanceof Interpolator) {
			registerInterpolator((Interpolator) object);
		} else if (object instanceof Alpha) {
			if (!this.alphas.contains(object)) {
				this.alphas.add(object);
			}
		} else if (object instanceof Shape3D) {
			registerShape((Shape3D) object);
		} else if (object instanceof Light) {
			if (!lights.contains(object)) {
				lights.add(object);
			}
		} else if (object instanceof Appearance) {
			registerAppearance((Appearance) object);
		} else if (object instanceof ColoringAttributes) {
			if (!this.coloringAttributes.contains(object)) {
				this.coloringAttributes.add(object);
			}
		} else if (object instanceof LineAttributes) {
			if (!this.lineAttributes.contains(object)) {
				this.lineAttributes.add(object);
			}
		} else if (object instanceof PointAttributes) {
			if (!this.pointAttributes.contains(object)) {
				this.pointAttributes.add(object);
			}
		} else if (object instanceof PolygonAttributes) {
			if (!this.polygonAttributes.contains(object)) {
				this.polygonAttributes.add(object);
			}
		} else if (object instanceof RenderingAttributes) {
			if (!this.renderingAttributes.contains(object)) {
				this.renderingAttributes.add(object);
			}
		} else if (object instanceof TransparencyAttributes) {
			if (!transparencyAttributes.contains(object)) {
				this.transparencyAttributes.add(object);
			}
		} else if (object instanceof Material) {
			if (!this.materials.contains(object)) {
				this.materials.add(object);
			}
		} else if (object instanceof TextureAttributes) {
			if (!textureAttributes.contains(object)) {
				this.textureAttributes.add(object);
			}

		} else if (object instanceof Texture) {
			if (!this.textures.contains(object)) {
				this.textures.add(object);
			}

		} else if (object instanceof TexCoordGeneration) {
			if (!this.texCoordGenerations.contains(object)) {
				this.texCoordGenerations.add(object);
			}
		} else if (object instanceof Geometry && !geometries.contains(object)) {
			geometries.add(object);
		}

		// Children of CustomObjects and Primitives are not registered. Those objects are
		// registered as a whole.
		if (object instanceof Group && !(object instanceof CustomObject)
				&& !(object instanceof Primitive)) {

			try {

				Group gnode = (Group) object;

				Enumeration e = gnode.getAllChildren();

				while (e.hasMoreElements()) {
					registerObject((SceneGraphObject) e.nextElement());
				}
			} catch (Exception e) {
				Log.log("[SceneGraphManager] Konnte Childs aus Gruppe " + object
						+ " nicht auslesen" + e, 0);
			}

		}
	}

	private void registerShape(Shape3D shape) {
		if (!shapes.contains(shape)) {
			shapes.add(shape);
		}

		// AniText2D never contributes its appearance. ColorCube, AniText2D and CustomObject shapes
		// never contribute geometry.
		if (((!(shape instanceof CustomObject))
				|| (shape instanceof CustomObject && ((CustomObject) shape)
						.getWriteAppearance()))
				&& !(shape instanceof AniText2D)) {
			//Falls Shape3D kein AniText2D ist, übernehm die Appearance
			registerObject(shape.getAppearance());
		}

		if (!(shape instanceof ColorCube) && !(shape instanceof AniText2D)) {
			if (!(shape instanceof CustomObject)) {
				Enumeration geometryEnumeration = shape.getAllGeometries();
				while (geometryEnumeration.hasMoreElements()) {
					registerObject((Geometry) geometryEnumeration.nextElement());
				}
			}
		}
	}

	protected void removeChildNode(Node child, Group parent) {
		// A locked scene is left unchanged without any error.
		if (!this.isUnlocked()) {
			return;
		}

		int index = 0;

		Enumeration e = parent.getAllChildren();
		// The index stops at the first child equal to the given one. If none matches, the index
		// ends past the last child when removeChild is called.
		while (e.hasMoreElements() && !e.nextElement().equals(child)) {
			index++;
		}

		parent.removeChild(index);
	}

	/**
	 * Methode stoppt den Clock und sorgt fuer eine Neuinitialisierung der
	 * Interpolatoren
	 */
	public void stopClock() {
		// Interpolators are restored before the clock itself is reset.
		resetInterpolators();
		clock.reset();
	}

	/**
	 * Setzt die verwendeten Interpolatoren zurueck
	 */
	public void resetInterpolators() {

		Enumeration behaviors = this.sceneIndex.getBehaviors();
		Behavior currentBehaviorNode = null;

		while (behaviors.hasMoreElements()) {
			currentBehaviorNode = (Behavior) behaviors.nextElement();

			// Live behaviors are left alone; only detached ones get their targets restored.
			if (currentBehaviorNode.isLive()) {
				//Behavior-Knotle ist aktiv. Daher muss nichts unternommen werden.
				continue;
			}

			if (currentBehaviorNode instanceof PositionInterpolator) {
				TransformGroup target = ((PositionInterpolator) currentBehaviorNode)
						.getTarget();

				// Targets must have passed prepareUserData, which gives every TransformGroup a
				// Transform3DLog.
				Transform3D t = ((UserData) target
						.getUserData()).getTransform().toTransform3D();
				target.setTransform(t);

			} else if (currentBehaviorNode instanceof PositionPathInterpolator) {
				TransformGroup target = ((PositionPathInterpolator) currentBehaviorNode)
						.getTarget();

				Transform3D t = ((UserData) target
						.getUserData()).getTransform().toTransform3D();
				target.setTransform(t);

			} else if (currentBehaviorNode instanceof RotationInterpolator) {
				TransformGroup target = ((RotationInterpolator) currentBehaviorNode)
						.getTarget();

				Transform3D t = ((UserData) target
						.getUserData()).getTransform().toTransform3D();
				target.setTransform(t);

			} else if (currentBehaviorNode instanceof RotationPathInterpolator) {
				TransformGroup target = ((RotationPathInterpolator) currentBehaviorNode)
						.getTarget();

				Transform3D t = ((UserData) target
						.getUserData()).getTransform().toTransform3D();
				target.setTransform(t);
			} else if (currentBehaviorNode instanceof RotPosPathInterpolator) {
				TransformGroup target = ((RotPosPathInterpolator) currentBehaviorNode)
						.getTarget();

				Transform3D t = ((UserData) target
						.getUserData()).getTransform().toTransform3D();
				target.setTransform(t);
			} else if (currentBehaviorNode instanceof RotPosScalePathInterpolator) {
				TransformGroup target = ((RotPosScalePathInterpolator) currentBehaviorNode)
						.getTarget();

				Transform3D t = ((UserData) target
						.getUserData()).getTransform().toTransform3D();
				target.setTransform(t);
			} else if (currentBehaviorNode instanceof ScaleInterpolator) {
				TransformGroup target = ((ScaleInterpolator) currentBehaviorNode)
						.getTarget();

				Transform3D t = ((UserData) target
						.getUserData()).getTransform().toTransform3D();
				target.setTransform(t);

			} else if (currentBehaviorNode instanceof TransparencyInterpolator) {
				TransparencyInterpolator interpolator = ((TransparencyInterpolator) currentBehaviorNode);
				TransparencyAttributes transparencyAttribut = interpolator
						.getTarget();

				// An increasing alpha starts from the minimum transparency; otherwise the target
				// starts at the maximum.
				if ((interpolator.getAlpha().getMode() & Alpha.INCREASING_ENABLE) == Alpha.INCREASING_ENABLE) {
					transparencyAttribut
							.setTransparency(interpolator
									.getMinimumTransparency());
				} else {
					transparencyAttribut
							.setTransparency(interpolator
									.getMaximumTransparency());
				}

			}

		}
	}

	/**
	 * Setzt die aktuelle Zeit der Szene.
	 * 
	 * @param time
	 *            Die neue Zeit
	 */
	public void setTime(long time) {

		//Wenn die neue Zeit noch vor der Aktuellen liegt muss ich den berreits
		//geworfenen interpolator resetten.
		if (time < clock.getElapsedTime()) {
			this.resetInterpolators();
		}

		clock.seek(time);
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
		this.onUpdate(true);
		notifyListeners(false);
	}

	/**
	 * Hook called after addBranches, mixerChanged, setSceneName and setPassword; empty here.
	 */
	public void onUpdate(boolean sceneChanged) {
	}

	/**
	 * Setzen des Passworts fuer diese Scene
	 * 
	 * @param password
	 *            Der zu speichernde Passwort-Hash oder null
	 * @return true, wenn das Passwort gesetzt werden konnte
	 * @throws NoSuchAlgorithmException
	 */
	public final boolean setPassword(String password)
			throws NoSuchAlgorithmException {
		// A locked scene cannot change its password. A null argument removes the hash but leaves
		// the scene unlocked.
		if (!this.isUnlocked()) {
			return false;
		}

		if (password == null) {
			this.passwordHash = null;
			return true;
		}

		//Den uebergebenen Wert als Passwort-Hash speichern und die Szene sperren.
		this.passwordHash = password;

		this.unlocked = false;
		this.onUpdate(true);
		return true;

	}

	public void setClock(SceneTimer clock) {
		// The old clock is released first so it no longer calls back into this manager.
		if (this.clock != null) {
			this.clock.removeListener(this);
		}
		// A static setter, so the factory uses the clock most recently set by any manager.
		AniObjectFactory.setTimer(clock);
		this.mixer.setClock(clock);
		// The field is assigned before the listener is added, so callbacks already see the new
		// clock.
		this.clock = clock;
		clock.addListener(this);
	}

	public void startClock() {
		this.clock.start();
	}

	public void pauseClock() {
		this.clock.stop();
	}

	public void onSeeked(SceneTimer clock) {
	}

	public void onStarted(SceneTimer clock) {
	}

	public void onStopped(SceneTimer clock) {
	}

	public final boolean checkPassword(String password)
			throws NoSuchAlgorithmException {
		// Bytes and String both use the platform default charset. A null password throws
		// NullPointerException.
		String hash = new String(this.getDigest().digest(password.getBytes()));
		// A wrong password leaves the lock state as it was. A right one unlocks but keeps the
		// hash.
		if (hash.equals(this.passwordHash)) {
			this.unlocked = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Laesst alle CustomObjects ihre Parameter verarbeiten. Methode
	 * durchlaeuft dazu rekursiv alle Gruppen.
	 * 
	 * @param n
	 *            Startknoten
	 */
	private void applyParameters(Node n) {
		// Unlike registerObject, this recursion also enters CustomObjects and Primitives.
		if (n instanceof CustomObject) {
			((CustomObject) n).processParams(((CustomObject) n).getParameters());
		}
		if (n instanceof Group) {

			try {
				Group gnode = (Group) n;

				Enumeration e = gnode.getAllChildren();

				while (e.hasMoreElements()) {
					applyParameters((Node) e.nextElement());
				}
			} catch (Exception e) {
				Log.log("[SceneGraphManager] Konnte Childs aus Gruppe " + n
						+ " nicht auslesen" + e, 0);
			}
		}
	}

	public void applyAllParameters() {
		applyParameters(rootGroup);
	}

	/**
	 * Methode wird aufgerufen wann immer ein die Szene neu zusammengebaut werden
	 * muss.
	 * 
	 * @throws DanglingReferenceException
	 * @throws RestrictedAccessException
	 * @throws SceneGraphCycleException
	 * @throws OutOfMemoryException
	 */
	public abstract void buildScene() throws DanglingReferenceException,
			RestrictedAccessException, SceneGraphCycleException,
			OutOfMemoryException;

	/**
	 * Bedient die Projektion mit den verschiedenen Unterelementen. Methode
	 * setzt darueber hinaus die Zeit des Mixers.
	 * 
	 * @param projection
	 *            Die Projektion, die verlangt wurde
	 * @param skipLocked
	 *            Wenn true, werden die BranchGroups geklont und eine nicht
	 *            angezeigte Projektion wird uebersprungen
	 * @throws DanglingReferenceException
	 * @throws RestrictedAccessException
	 * @throws SceneGraphCycleException
	 * @throws OutOfMemoryException
	 */
	protected void visitRootChildren(AbstractView projection, boolean skipLocked)
			throws DanglingReferenceException, RestrictedAccessException,
			SceneGraphCycleException, OutOfMemoryException {

		if (projection == null) {
			return;
		}

		// With skipLocked, a projection that is not showing gets no branches.
		if (!projection.isShowing() && skipLocked) {
			return;
		}

		Enumeration e = rootGroup.getAllChildren();
		BranchGroup currentBranch = null;
		Node currentChild = null;
		BranchGroup currentBranchClone = null;

		Group rootGroupCopy = new BranchGroup();

		try {
			//Die BranchGroups neu einhaengen
			projection.removeAllBranches();
			while (e.hasMoreElements()) {
				currentBranch = (BranchGroup) e.nextElement();
				currentBranchClone = null;

				//Clonen, wenn noetig
				if (skipLocked) {
					// Cloning with duplicated components leaves the root's branches in place for
					// other projections. Without cloning, each branch is detached from the root
					// and moved into the projection.
					currentBranchClone = (BranchGroup) currentBranch.cloneTree(true);
				} else {
					currentBranch.detach();
					currentBranchClone = currentBranch;
				}

				visitNode(currentBranchClone, projection);
				// Every root child must carry UserData, since its enabled flag is read here.
				// Disabled branches are left out of the projection.
				if (((UserData) currentBranchClone.getUserData()).isEnabled()) {
					rootGroupCopy.addChild(currentBranchClone);
				}

			}
			projection.addBranches(rootGroupCopy.getAllChildren());

			// The mixer is set to the clock's time only after all branches are attached.
			this.mixer.setTime(this.clock.getElapsedTime());

		} catch (OutOfMemoryError exception) {
			throw new OutOfMemoryException(exception.getMessage());
		}
	}

	/***************************************************************************
	 * Methoden (package) fuer den Zugriff auf die verschiedenen Knotenlisten -
	 * z.B. auch fuer Unterklassen
	 **************************************************************************/
	static SceneTimer getClockOf(SceneGraphManager scene) {
		return scene.clock;
	}

	/**
	 * Paket-Methode fuer das Auslesen des Scenennamens.
	 * 
	 * @param scene
	 * @return Der Scenenname
	 */
	static String getSceneNameOf(SceneGraphManager scene) {
		return scene.sceneName;
	}

	/**
	 * These return the manager's own lists, so changes by the caller change the registry.
	 */
	static Vector getAlphaList(SceneGraphManager scene) {
		return scene.alphas;
	}

	static Vector getAppearanceList(SceneGraphManager scene) {
		return scene.appearances;
	}

	static Vector getBehaviorList(SceneGraphManager scene) {
		return scene.behaviors;
	}

	static Vector getBoundingLeafList(SceneGraphManager scene) {
		return scene.boundingLeaves;
	}

	static Vector getBranchGroupList(SceneGraphManager scene) {
		return scene.branchGroups;
	}

	static Vector getColoringList(SceneGraphManager scene) {
		return scene.coloringAttributes;
	}

	static Vector getCustomObjectList(SceneGraphManager scene) {

		return scene.customObjects;
	}

	static Vector getGeometryList(SceneGraphManager scene) {

		return scene.geometries;
	}

	static Vector getGroupList(SceneGraphManager scene) {

		return scene.groups;
	}

	static Vector getLightList(SceneGraphManager scene) {

		return scene.lights;
	}

	static Vector getLineAttributeList(SceneGraphManager scene) {

		return scene.lineAttributes;
	}

	static Vector getMaterialList(SceneGraphManager scene) {

		return scene.materials;
	}

	static Vector getMorphList(SceneGraphManager scene) {

		return scene.morphs;
	}

	static Vector getPointAttributeList(SceneGraphManager scene) {

		return scene.pointAttributes;
	}

	static Vector getPolygonAttributeList(SceneGraphManager scene) {
		return scene.polygonAttributes;
	}

	static Vector getPrimitiveList(SceneGraphManager scene) {
		return scene.primitives;
	}

	static Vector getRenderingAttributeList(SceneGraphManager scene) {
		return scene.renderingAttributes;
	}

	static ResourceCache getResourceRegistryOf(SceneGraphManager scene) {
		return scene.resources;
	}

	static Vector getShapeList(SceneGraphManager scene) {
		return scene.shapes;
	}

	static Vector getTexCoordGenerationList(SceneGraphManager scene) {
		return scene.texCoordGenerations;
	}

	static Vector getTextureAttributeList(SceneGraphManager scene) {
		return scene.textureAttributes;
	}

	static Vector getTextureList(SceneGraphManager scene) {
		return scene.textures;
	}

	static Vector getTransformGroupList(SceneGraphManager scene) {
		return scene.transformGroups;
	}

	static Vector getTransparencyAttributeList(SceneGraphManager scene) {
		return scene.transparencyAttributes;
	}

	//Mixing stuff;
	static Mixer getMixerOf(SceneGraphManager scene) {
		return scene.mixer;
	}

}
