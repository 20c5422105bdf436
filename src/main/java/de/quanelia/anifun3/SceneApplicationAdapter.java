/*
 * Adapts a SceneGraphManager to the AniApplicationBase interface so applications can query and
 * drive a scene through one object. Most lookups come in three forms: a no-argument getter returns
 * a fresh enumeration over one of the manager's per-type lists, a Node overload asks the manager
 * for the objects under that node, and a String overload runs searchSceneGraphObject over the full
 * list to find the object whose user data matches the name. Clock, mixer, resource registry and
 * display are fetched from the manager on every call, so the manager reference is the adapter's
 * only state. Scene control methods map onto the manager's clock operations, and alphas come from
 * the AniObjectFactory singleton bound to the manager's clock.
 */
package de.quanelia.anifun3;

import com.sun.j3d.utils.geometry.Primitive;

import de.quanelia.log.Log;
import de.quanelia.anifun3.app.AniApplicationBase;
import de.quanelia.anifun3.app.AniToolkit;
import de.quanelia.anifun3.app.CustomObject;

import java.awt.Canvas;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import javax.media.j3d.Alpha;
import javax.media.j3d.Appearance;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingLeaf;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Geometry;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Locale;
import javax.media.j3d.Material;
import javax.media.j3d.Morph;
import javax.media.j3d.Node;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.SceneGraphObject;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TexCoordGeneration;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Implementiert die Schnittstelle, welche Applets zur Ansteuerung und
 * Verwaltung von 3D-Szenen dient. Im Grunde stellt diese Klasse nur
 * den Zugriff auf den SceneGraphManager her, mit dessen Hilfe die
 * anfallenden Aktionen durchgeführt werden.
 */
final class SceneApplicationAdapter implements AniApplicationBase {
    /**
     * Only state of the adapter; final and set once, so every call sees the same manager and
     * nothing is cached here.
     */
    private final SceneGraphManager manager;


    /**
     * Standardkonstruktor
     * @param sceneManager SceneGraphManager, an welchen die Aktion gehen soll
     */
    SceneApplicationAdapter(SceneGraphManager sceneManager) {
        // The reference is stored without a null check; a null manager would only show up when a
        // method first delegates to it.
        manager = sceneManager;
    }


    public Alpha createAlpha() {
        // With a null name the factory builds one from the language bundle plus its alpha counter,
        // so the first unnamed alpha gets suffix #1 and the next #2, with the counter shared by
        // all scenes because the factory is a singleton. The alpha repeats endlessly with a 2000
        // ms rise. If the factory has no timer yet, this clock becomes its reference timer, and if
        // the manager's clock is null the factory's stored timer is used instead.
        return AniObjectFactory.getInstance().createAlpha(
                SceneGraphManager.getClockOf(manager), null
        );
    }


    /**
     * Gibt alle Resourcen frei.
     */
    public void clear() {
        // Reset failures stop here: an OutOfMemoryException is logged at level 1 and clear returns
        // normally, so callers cannot tell whether resources were freed.
        try {
            manager.reset();
        } catch(OutOfMemoryException omeEx) {
            Log.log("[SceneGraphManager::CustomObjectBase]clear(): "
                + "Unable to free resources: " + omeEx,
                1
            );
        }
    }


    /**
     * Gibt den Pfad zur Szene zurück
     * @return Der Pfad der Szene, in der das Objekt hängt
     */
    public String getAbsolutePath() {
        // The scene name stored for this manager is returned as the path; the adapter adds no path
        // logic of its own.
        return (SceneGraphManager.getSceneNameOf(manager));
    }


    public Alpha getAlpha(String name) {
        // Searches the whole alpha list by name; every String-taking getter below follows this
        // pattern, and a name that matches nothing gives null.
        return ((Alpha) searchSceneGraphObject(getAlphas(), name));
    }


    public Enumeration getAlphas() {
        // A new enumeration is created on each call, so a search that exhausts it leaves later
        // callers unaffected.
        return (SceneGraphManager.getAlphaList(manager).elements());
    }


    public Appearance getAppearance(String name) {
        return ((Appearance) searchSceneGraphObject(
                getAppearances(), name));
    }


    public Enumeration getAppearances() {
        return (SceneGraphManager.getAppearanceList(manager).elements());
    }


    public Enumeration getBehaviors() {
        return (SceneGraphManager.getBehaviorList(manager).elements());
    }


    public Behavior getBehavior(String name) {
        return ((Behavior) searchSceneGraphObject(getBehaviors(), name));
    }


    public BoundingLeaf getBoundingLeaf(String name) {
        return (BoundingLeaf) searchSceneGraphObject(getBoundingLeafs(), name);
    }


    public Enumeration getBoundingLeafs() {
        return (SceneGraphManager.getBoundingLeafList(manager).elements());
    }


    public Enumeration getBoundingLeafs(Node node) {
        // Node overloads such as this one do no filtering here; which objects belong to the node
        // is decided by the manager.
        return (manager.getBoundingLeafsOf(node));
    }


    public BranchGroup getBranchGroup(String name) {
        return ((BranchGroup) searchSceneGraphObject(
                getBranchGroups(), name));
    }


    public Enumeration getBranchGroups() {
        return (SceneGraphManager.getBranchGroupList(manager).elements());
    }


    public Canvas3D getCanvas3D() {
        // getCanvas3D and getCanvas both return the manager's canvas; only the declared return
        // type differs.
        return (manager.getCanvas());
    }


    public Canvas getCanvas() {
        return (manager.getCanvas());
    }


    public ColoringAttributes getColoringAttributes(String name) {
        // The String and no-argument overloads share one name, so the parameter list alone decides
        // between a name lookup and a full listing; the same holds for the other attribute
        // getters.
        return ((ColoringAttributes) searchSceneGraphObject(
                getColoringAttributes(), name));
    }


    public Enumeration getColoringAttributes(Node node) {
        return (manager.getColoringAttributesOf(node));
    }


    public Enumeration getColoringAttributes() {
        return (SceneGraphManager.getColoringList(manager).elements());
    }


    public CustomObject getCustomObject(String name) {
        return ((CustomObject) searchSceneGraphObject(
                getCustomObjects(), name));
    }


    /**
     * Custom objects are searched like scene graph objects, so each element of this list must be
     * castable to SceneGraphObject for a name lookup to work.
     */
    public Enumeration getCustomObjects() {
        return (SceneGraphManager.getCustomObjectList(manager).elements());
    }


    public Geometry getGeometry(String name) {
        return ((Geometry) searchSceneGraphObject(
                getGeometries(), name));
    }


    public Enumeration getGeometries() {
        return (SceneGraphManager.getGeometryList(manager).elements());
    }


    public Group getGroup(String name) {
        return ((Group) searchSceneGraphObject(getGroups(), name));
    }


    public Enumeration getGroups() {
        return (SceneGraphManager.getGroupList(manager).elements());
    }


    public Enumeration getGroups(Node node) {
        return (manager.getGroupsOf(node));
    }


    public boolean getIsSceneRunning() {
        // Running state comes straight from the manager's SceneTimer, whose flag is set by start
        // and cleared by stop.
        return (SceneGraphManager.getClockOf(manager).isRunning());
    }


    /**
     * Class.forName is tried first. The manager's library loader is used only when that
     * fails. If that loader is absent, a new ClassNotFoundException is thrown instead of the first
     * one. An exception from the loader itself reaches the caller unchanged.
     */
    public Class getLibrary(String path) throws ClassNotFoundException {
        Class result = null;


        try {
            // Class.forName resolves through this class's own defining loader, so classes visible
            // there win over any the library loader could define.
            result = Class.forName(path);
        } catch(ClassNotFoundException cnfEx) {
            if(manager.getLibraryLoader() != null) {
                result = manager.getLibraryLoader().loadClass(path);
            } else {
                throw new ClassNotFoundException(
                    "Unable to Create Classloader"
                );
            }

        }

        // Reached only when one of the two loaders produced a class; the case without a library
        // loader has already thrown.
        return (result);
    }


    public Light getLight(String name) {
        return ((Light) searchSceneGraphObject(getLights(), name));
    }


    public Enumeration getLights() {
        return (SceneGraphManager.getLightList(manager).elements());
    }


    public Enumeration getLights(Node node) {
        return (manager.getLightsOf(node));
    }


    public LineAttributes getLineAttributes(String name) {
        return ((LineAttributes) searchSceneGraphObject(
                getLineAttributes(), name));
    }


    public Enumeration getLineAttributes() {
        return (SceneGraphManager.getLineAttributeList(manager).elements());
    }


    public Material getMaterial(String name) {
        return ((Material) searchSceneGraphObject(getMaterials(), name));
    }


    public Enumeration getMaterials(Node node) {
        return (manager.getMaterialsOf(node));
    }


    public Enumeration getMaterials() {
        return (SceneGraphManager.getMaterialList(manager).elements());
    }


    public Morph getMorph(String name) {
        return ((Morph) searchSceneGraphObject(getMorphs(), name));
    }


    public Enumeration getMorphs(Node node) {
        return (manager.getMorphsOf(node));
    }


    public Enumeration getMorphs() {
        return (SceneGraphManager.getMorphList(manager).elements());
    }


    public PointAttributes getPointAttributes(String name) {
        return ((PointAttributes) searchSceneGraphObject(
                getPointAttributes(), name));
    }


    public Enumeration getPointAttributes() {
        return (SceneGraphManager.getPointAttributeList(manager).elements());
    }


    public PolygonAttributes getPolygonAttributes(String name) {
        return ((PolygonAttributes) searchSceneGraphObject(
                getPolygonAttributes(), name));
    }


    public Primitive getPrimitive(String name) {
        // Primitive is a Group subclass, so it passes the SceneGraphObject cast inside the search
        // like any other node.
        return ((Primitive) searchSceneGraphObject(
                getPrimitives(), name));
    }


    public Enumeration getPolygonAttributes() {
        return (SceneGraphManager.getPolygonAttributeList(manager).elements());
    }


    public Enumeration getPrimitives() {
        return (SceneGraphManager.getPrimitiveList(manager).elements());
    }


    public RenderingAttributes getRenderingAttributes(String name) {
        return ((RenderingAttributes) searchSceneGraphObject(
                getRenderingAttributes(), name));
    }


    public Enumeration getRenderingAttributes() {
        return (SceneGraphManager.getRenderingAttributeList(
                manager).elements());
    }


    /**
     * Only IMAGE, SAMPLED_AUDIO and MIDI reach the resource registry, each passed on as given. Any
     * other value returns null without opening anything.
     */
    public InputStream getResource(String path, int parent) {
        switch(parent) {
        case IMAGE:
            return (SceneGraphManager.getResourceRegistryOf(
                manager).openStream(
                    path, IMAGE));
        case SAMPLED_AUDIO:
            return (SceneGraphManager.getResourceRegistryOf(
                manager).openStream(
                    path, SAMPLED_AUDIO));
        case MIDI:
            return (SceneGraphManager.getResourceRegistryOf(
                manager).openStream(
                    path, MIDI));
        }
        return (null);
    }


    public long getSceneTime() {
        // Elapsed scene time in milliseconds: accumulated time plus, while running, the wall-clock
        // time since the last start; after a seek to 1000 and 500 ms of running this returns about
        // 1500.
        return (SceneGraphManager.getClockOf(manager).getElapsedTime());
    }


    public Shape3D getShape3D(String name) {
        return ((Shape3D) searchSceneGraphObject(getShape3Ds(), name));
    }


    public Enumeration getShape3Ds() {
        return (SceneGraphManager.getShapeList(manager).elements());
    }


    public Enumeration getShape3Ds(Node node) {
        return (manager.getShape3DsOf(node));
    }


    public TexCoordGeneration getTexCoordGeneration(String name) {
        return ((TexCoordGeneration) searchSceneGraphObject(
                getTexCoordGenerations(), name));
    }


    public Enumeration getTexCoordGenerations() {
        return (SceneGraphManager.getTexCoordGenerationList(
                manager).elements());
    }


    public TextureAttributes getTextureAttributes(String name) {
        return ((TextureAttributes) searchSceneGraphObject(
                getTextureAttributes(), name));
    }


    public Enumeration getTextureAttributes() {
        return (SceneGraphManager.getTextureAttributeList(
                manager).elements());
    }


    public Texture getTexture(String name) {
        return ((Texture) searchSceneGraphObject(getTextures(), name));
    }


    public Enumeration getTextures() {
        return (SceneGraphManager.getTextureList(manager).elements());
    }


    public TransformGroup getTransformGroup(String name) {
        return ((TransformGroup) searchSceneGraphObject(
                getTransformGroups(), name));
    }


    public Enumeration getTransformGroups() {
        return (SceneGraphManager.getTransformGroupList(
                manager).elements());
    }


    public Enumeration getTransformGroups(Node node) {
        return (manager.getTransformGroupsOf(node));
    }


    public TransparencyAttributes getTransparencyAttributes(String name) {
        return ((TransparencyAttributes) searchSceneGraphObject(
                getTransparencyAttributes(), name));
    }


    public Enumeration getTransparencyAttributes() {
        return (SceneGraphManager.getTransparencyAttributeList(
                manager).elements());
    }


    public Enumeration getTransparencyAttributes(Node node) {
        return (manager.getTransparencyAttributesOf(node));
    }


    public boolean getIsTrackMute(int track) {
        // Mute queries and changes go to the manager's mixer; the track number is passed on as
        // given, with no range check here.
        return (SceneGraphManager.getMixerOf(manager).isTrackMute(track));
    }


    public boolean getIsTrackMuteable(int track) {
        return (SceneGraphManager.getMixerOf(manager).isTrackMuteable(track));
    }


    public void setTrackMute(int track, boolean flag) {
        SceneGraphManager.getMixerOf(manager).setTrackMute(track, flag);
    }


    public Clip openAudioClip(InputStream stream) throws IOException,
        LineUnavailableException, UnsupportedAudioFileException {
        // Clip creation does not touch the manager; the toolkit builds the clip from the stream,
        // and its I/O, line and format exceptions pass through unchanged.
        return (AniToolkit.createAudioClip(stream));
    }


    public void startScene() {
        // Starts the manager's clock; stopScene maps to pauseClock and resetScene to stopClock, so
        // the method names here and on the manager differ.
        manager.startClock();
    }


    public void stopScene() {
        manager.pauseClock();
    }


    public void seekScene(long sticks) {
        // The tick value is handed to the manager's setTime unchanged.
        manager.setTime(sticks);
    }


    public void resetScene() {
        manager.stopClock();
    }


    public boolean trust(String password) throws NoSuchAlgorithmException {
        // The password check is done entirely by the manager; a NoSuchAlgorithmException raised
        // there reaches the caller.
        return (manager.checkPassword(password));
    }


    public View getView() {
        // View, view platform and locale are looked up through the manager's display on every
        // call; nothing is cached here.
        return (manager.getDisplay().getView());
    }


    public ViewPlatform getViewPlatform() {
        return (manager.getDisplay().getView().getViewPlatform());
    }


    public Locale getLocale() {
        return (manager.getDisplay().getLocale());
    }


    /**
     * Durchsucht eine Aufzählung von SceneGraphObjects nach dem Objekt mit
     * dem gewünschten Charakter
     * @param enumeration Aufzählung aller Objekte aus dem SceneGraph, welche
     *        durchsucht werden muss
     * @param charakter String, welches das Objekt charakterisiert
     * @return SceneGraphObject, welches den spezifizierten Charakter besitzt,
     * falls übergebener Enum nicht null ist und ein SceneGraphObject
     * existiert, dessen UserData den gesuchten Charakter aufweist;
     * sonst null.
     */
    private SceneGraphObject searchSceneGraphObject(Enumeration enumeration,
            String charakter) {
        // Holds the trimmed search name so each comparison in the loop does not trim it again.
        String trimmedCharacter = null;
        SceneGraphObject result = null;


        // Abbruch wenn String null
        if(charakter == null) {
            // A null name matches nothing, so it returns null before the enumeration is touched.
            return(null);
        }

        // Abbruch wenn Element null
        if(enumeration == null) {
            return(null);
        }

        // temporärer String zum vergleich
        trimmedCharacter = charakter.trim();

        // Durchsuche die Aufzählung
        while(enumeration.hasMoreElements()) {
            // Element holen
            result = (SceneGraphObject) enumeration.nextElement();

            // Trimme den String aus den UserData des Elements, vergleiche
            // mit dem gesuchten Charakter des Objektes
            // -> falls ja, kehre mit dem Objekt zurück
            if(result.getUserData() != null && result.getUserData().toString().trim().equals(trimmedCharacter)) {
                // The first match in enumeration order wins, and later objects with the same name
                // are never reached. For example, searching " Cube " returns the first element
                // whose user data, turned to a string and trimmed, equals "Cube"; elements with
                // null user data are skipped.
                return(result);
            }
        }
        // Reached once the enumeration is exhausted without a match; the enumeration is consumed
        // and cannot be reused by the caller.
        return(null);
    }
}
