/*
 * Loads an animated scene on a low-priority background thread, then serves as the runtime facade
 * over the loaded scene. load() stores the URL, component and progress observer and starts a
 * worker. The worker's run() builds a fresh SceneGraphRebuilder, feeds it through an AniReader,
 * seeks to time 0 and reports either success or the caught exception to the registered
 * AniAppBaseImplListeners. The scene accessors and controls all delegate to that rebuilder, so
 * they need a load whose run() has at least created it; before that ivSGM is null. Lookups by name
 * walk the rebuilder's enumerations with searchSceneGraphObject, matching on each object's
 * UserData.
 */
package de.quanelia.anifun3.app;

import com.sun.j3d.loaders.ParsingErrorException;

import de.quanelia.log.Log;
import de.quanelia.anifun3.AniObjectFactory;
import de.quanelia.anifun3.OutOfMemoryException;
import de.quanelia.anifun3.SceneGraphRebuilder;
import de.quanelia.anifun3.io.AniReader;

import java.awt.Canvas;
import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Locale;
import javax.media.j3d.SceneGraphObject;

/**
 * Dies ist die Default-Implementation von AniApplicationBase.
 * Es enthaelt den SceneGraphRebuilder, der zum Laden und bearbeiten der Szene
 * verwendet wird und die Methoden, die auf der Applet- ( und Viewer- ) Ebene
 * aufgerufen werden.
 *
 * @see de.quanelia.anifun3.app.AniApplicationBase
 * @see de.quanelia.anifun3.SceneGraphRebuilder
 */


public final class AniAppBaseImpl implements Runnable, AniApplicationBase {
  /**
   * Component, observer and URL handed over by load(). run() reads them on the worker thread,
   * which sees them because they are written before Thread.start().
   */
  private  Component ivComponent;
  private  AniIOProgressObserver ivObserver;
  private  URL           ivPath;
  /**
   * The last worker started by load(). It is checked with isAlive() so that a second load is
   * refused while one is running.
   */
  private  Thread        ivWorker;
  /**
   * Registered listeners, kept free of nulls and duplicates by addAniAppBaseImplListener. The
   * capacity starts at 0 and grows by one element at a time.
   */
  private  Vector        ivBaseListener;
  /**
   * Scene state behind every accessor. It is replaced by a new instance at the start of each
   * run().
   */
  private SceneGraphRebuilder ivSGM;

  public AniAppBaseImpl() {
    super();
    ivPath = null;
    ivObserver = null;
    ivWorker = null;
    ivComponent = null;
    ivSGM = null;
    ivBaseListener = new Vector(0, 1);
  }

  /**
   * Method addAniAppBaseImplListener.
   * Fuegt einen Listener hinzu, der freigegebene Ereignisse erhaelt
   * @param pListener Der Listener
   */
  public void addAniAppBaseImplListener(AniAppBaseImplListener pListener) {
    // A null listener is ignored and a listener already registered is not added again, so each
    // listener receives each event once.
    if ((pListener != null) && !ivBaseListener.contains(pListener)) {
      ivBaseListener.addElement(pListener);
    }
  }

  /**
   * Loescht die geladene Szene
   */
  public void clear() {
    try {
      // On OutOfMemoryException the failure is only logged at level 1 and is not passed on to the
      // caller.
      ivSGM.reset();
    } catch (OutOfMemoryException e) {
      Log.log(new StringBuffer("[AniAppBaseImpl]clear(): Unable to free resources: ").append(e).toString(), 1);
      return;
    }
  }

  /**
   * Method createAlpha.
   * @return Alpha Die neuangelegte Alpha
   */
  public javax.media.j3d.Alpha createAlpha() {
    // Builds the Alpha through the factory singleton with the rebuilder's clock; the second
    // argument is passed as null.
    return AniObjectFactory.getInstance().createAlpha(ivSGM.getClock(), null);
  }


  /**
   * Calls loadingCompleted on each listener in registration order. An Exception from one listener
   * is logged at level 0 and the loop goes on to the next. When called from run() this executes on
   * the worker thread.
   */
  private void fireLoadingCompleted() {
    for (int i = 0;i < ivBaseListener.size();i++) {
      try {
        ((AniAppBaseImplListener)ivBaseListener.elementAt(i)).loadingCompleted(this);
      } catch (Exception e) {
        Log.log(new StringBuffer("[AniPlayerBase] Exception while fire LoadingCompleted-Action: ").append(e).toString(), 0);
      }
    }
  }

  /**
   * Same pattern for failures. When called from run() it executes on the worker thread, and when
   * called from load() it runs on the caller's thread.
   */
  private void fireLoadingExceptionOccured(Exception e) {
    for (int i = 0;i < ivBaseListener.size();i++) {
      try {
        ((AniAppBaseImplListener)ivBaseListener.elementAt(i)).loadingExceptionOccured(this, e);
      } catch (Exception be) {
        Log.log(new StringBuffer("[AniPlayerBase] Exception while fire LoadingExceptionOccured-Action: ").append(be).toString(), 0);
      }
    }
  }

  /**
   * Hole den lokalen Pfad.
   * @return String
   *         Der Pfad, mit dem die Szene geladen wurde.
   */

  public String getAbsolutePath() {
    return ivSGM.getIndexPath();
  }

  /**
   * Gibt die Alpha mit benanntem UserData zurueck
   * @return javax.media.j3d.Alpha
   * @param pName String
   */

  public javax.media.j3d.Alpha getAlpha(String pName) {
    // Like every getX(String) in this class, this searches the full enumeration by trimmed
    // UserData and casts the first match; it returns null when nothing matches.
    return (javax.media.j3d.Alpha)searchSceneGraphObject(getAlphas(), pName);
  }

  /**
   * Gibt die Alphas als Enumeration zurueck
   * @return Enumeration Liste der Alphas
   */
  public Enumeration getAlphas() {
    return ivSGM.getAlphas();
  }

  /**
   * Gibt die Appearance mit benanntem UserData zurueck
   * @return javax.media.j3d.Appearance
   * @param pName java.lang.String
   */
  public javax.media.j3d.Appearance getAppearance(String pName) {
    return (javax.media.j3d.Appearance)searchSceneGraphObject(getAppearances(), pName);
  }

  /**
   * Gibt die Appearances als Enumeration zurueck
   * @return Enumeration
   */
  public Enumeration getAppearances() {
    return ivSGM.getAppearances();
  }


  /**
   * Gibt Behavior mit benanntem UserData zurueck
   * @return javax.media.j3d.Behavior
   * @param pName java.lang.String
   */
  public javax.media.j3d.Behavior getBehavior(String pName) {
    return (javax.media.j3d.Behavior)searchSceneGraphObject(getBehaviors(), pName);
  }

/**
 * @return java.util.Enumeration
 */

  public java.util.Enumeration getBehaviors() {
    return ivSGM.getBehaviors();
  }

/**
 * Gibt BoundingLeaf mit bestimmtem UserData zurueck
 * @return javax.media.j3d.BoundingLeaf
 * @param pName java.lang.String
 */

  public javax.media.j3d.BoundingLeaf getBoundingLeaf(String pName) {
    return (javax.media.j3d.BoundingLeaf)searchSceneGraphObject(getBoundingLeafs(), pName);
  }

/**
 * Gibt alle BoundingLeafs als Enumeration zurueck
 * @return java.util.Enumeration
 */

  public java.util.Enumeration getBoundingLeafs() {
    return ivSGM.getBoundingLeafs();
  }

  /**
   * Like the other getX(Node) overloads, this forwards to the rebuilder's matching Of method for
   * that node, with no name matching.
   */
  public java.util.Enumeration getBoundingLeafs(javax.media.j3d.Node pNode) {
    return ivSGM.getBoundingLeafsOf(pNode);
  }

  public javax.media.j3d.BranchGroup getBranchGroup(String pName) {
    return (javax.media.j3d.BranchGroup)searchSceneGraphObject(getBranchGroups(), pName);
  }

  public java.util.Enumeration getBranchGroups() {
    return ivSGM.getBranchGroups();
  }

  /**
   * @return java.awt.Canvas
   * referenziert den J3DCanvas
   */

  public Canvas getCanvas() {
    return ivSGM.getCanvas();
  }

  /**
   * @return javax.media.j3d.Canvas3D
   * referenziert den J3DCanvas in doppelter Ausfuehrung
   * todo: unnoetig, da getCanvas() den !!!selben!!! tut.
   */

  public javax.media.j3d.Canvas3D getCanvas3D() {
    return ivSGM.getCanvas();
  }

  public java.util.Enumeration getColoringAttributes() {
    return ivSGM.getColoringAttributes();
  }

  public javax.media.j3d.ColoringAttributes getColoringAttributes(String pName) {
    return (javax.media.j3d.ColoringAttributes)searchSceneGraphObject(getColoringAttributes(), pName);
  }

  public java.util.Enumeration getColoringAttributes(javax.media.j3d.Node pNode) {
    return ivSGM.getColoringAttributesOf(pNode);
  }

  public de.quanelia.anifun3.app.CustomObject getCustomObject(String pName) {
    return (de.quanelia.anifun3.app.CustomObject)searchSceneGraphObject(getCustomObjects(), pName);
  }

  public java.util.Enumeration getCustomObjects() {
    return ivSGM.getCustomObjects();
  }

  public java.util.Enumeration getGeometries() {
    return ivSGM.getGeometries();
  }

  public javax.media.j3d.Geometry getGeometry(String pName) {
    return (javax.media.j3d.Geometry)searchSceneGraphObject(getGeometries(), pName);
  }

  public javax.media.j3d.Group getGroup(String pName) {
    return (javax.media.j3d.Group)searchSceneGraphObject(getGroups(), pName);
  }

  public java.util.Enumeration getGroups() {
    return ivSGM.getGroups();
  }

  public java.util.Enumeration getGroups(javax.media.j3d.Node pNode) {
    return ivSGM.getGroupsOf(pNode);
  }

  public boolean getIsSceneRunning() {
    // Reads the running state of the rebuilder's clock, the same clock that getSceneTime and
    // createAlpha use.
    return ivSGM.getClock().isRunning();
  }

  public boolean getIsTrackMute(int pChannel) {
    // Channel numbers go straight to the rebuilder's mixer; no range check is done here.
    return ivSGM.getMixer().isTrackMute(pChannel);
  }

  public boolean getIsTrackMuteable(int pChannel) {
    return ivSGM.getMixer().isTrackMuteable(pChannel);
  }

  public javax.media.j3d.Light getLight(String pName) {
    return (javax.media.j3d.Light)searchSceneGraphObject(getLights(), pName);
  }

  public java.util.Enumeration getLights() {
    return ivSGM.getLights();
  }

  public java.util.Enumeration getLights(javax.media.j3d.Node pNode) {
    return ivSGM.getLightsOf(pNode);
  }

  public java.util.Enumeration getLineAttributes() {
    return ivSGM.getLineAttributes();
  }

  public javax.media.j3d.LineAttributes getLineAttributes(String pName) {
    return (javax.media.j3d.LineAttributes)searchSceneGraphObject(getLineAttributes(), pName);
  }

  /**
   * @return Das Locale der geladenen Szene
   */

  public Locale getLocale() {
    // Locale, view and view platform all come from the rebuilder's display object.
    return ivSGM.getDisplay().getLocale();
  }

  public javax.media.j3d.Material getMaterial(String pName) {
    return (javax.media.j3d.Material)searchSceneGraphObject(getMaterials(), pName);
  }

  public java.util.Enumeration getMaterials() {
    return ivSGM.getMaterials();
  }

  public java.util.Enumeration getMaterials(javax.media.j3d.Node pNode) {
    return ivSGM.getMaterialsOf(pNode);
  }

  public javax.media.j3d.Morph getMorph(String pName) {
    return (javax.media.j3d.Morph)searchSceneGraphObject(getMorphs(), pName);
  }

  public java.util.Enumeration getMorphs() {
    return ivSGM.getMorphs();
  }

  public java.util.Enumeration getMorphs(javax.media.j3d.Node pNode) {
    return ivSGM.getMorphsOf(pNode);
  }

  public java.util.Enumeration getPointAttributes() {
    return ivSGM.getPointAttributes();
  }

  public javax.media.j3d.PointAttributes getPointAttributes(String pName) {
    return (javax.media.j3d.PointAttributes)searchSceneGraphObject(getPointAttributes(), pName);
  }

  public java.util.Enumeration getPolygonAttributes() {
    return ivSGM.getPolygonAttributes();
  }

  public javax.media.j3d.PolygonAttributes getPolygonAttributes(String pName) {
    return (javax.media.j3d.PolygonAttributes)searchSceneGraphObject(getPolygonAttributes(), pName);
  }

  public com.sun.j3d.utils.geometry.Primitive getPrimitive(String pName) {
    return (com.sun.j3d.utils.geometry.Primitive)searchSceneGraphObject(getPrimitives(), pName);
  }

  public java.util.Enumeration getPrimitives() {
    return ivSGM.getPrimitives();
  }

  public java.util.Enumeration getRenderingAttributes() {
    return ivSGM.getRenderingAttributes();
  }

  public javax.media.j3d.RenderingAttributes getRenderingAttributes(String pName) {
    return (javax.media.j3d.RenderingAttributes)searchSceneGraphObject(getRenderingAttributes(), pName);
  }

  /**
   * Dies ist die Abstraktion des Zugriffes auf den Szene-Link.
   *
   * @see AniApplicationBase
   *
   * @param pSource Der Pfad, auf dem die Quelle liegt.
   * @param pType Die Art der Quelle: IMAGE, SAMPLED_AUDIO oder MIDI.
   * @return Der InputStream der Quelle, bei unbekannter Art null
   */
  public InputStream getResource(String pSource, int pType) {

    // Each of the three known type constants (IMAGE 0, SAMPLED_AUDIO 1, MIDI 2) is passed
    // unchanged to the resource registry. For example, pType 3 matches no case and returns null
    // without opening anything.
    switch (pType) {
      case IMAGE:
        return ivSGM.getResourceRegistry().openStream(pSource, IMAGE);
      case MIDI:
        return ivSGM.getResourceRegistry().openStream(pSource, MIDI);
      case SAMPLED_AUDIO:
        return ivSGM.getResourceRegistry().openStream(pSource, SAMPLED_AUDIO);
    }
    return null;
  }
  /**
   * Method getSceneTime.
   * @return long Die aktuelle Dekoderzeit der Szene
   */
  public long getSceneTime() {
    return ivSGM.getClock().getElapsedTime();
  }

  public javax.media.j3d.Shape3D getShape3D(String pName) {
    return (javax.media.j3d.Shape3D)searchSceneGraphObject(getShape3Ds(), pName);
  }

  public java.util.Enumeration getShape3Ds() {
    return ivSGM.getShape3Ds();
  }

  public java.util.Enumeration getShape3Ds(javax.media.j3d.Node pNode) {
    return ivSGM.getShape3DsOf(pNode);
  }

  public javax.media.j3d.TexCoordGeneration getTexCoordGeneration(String pName) {
    return (javax.media.j3d.TexCoordGeneration)searchSceneGraphObject(getTexCoordGenerations(), pName);
  }

  public java.util.Enumeration getTexCoordGenerations() {
    return ivSGM.getTexCoordGenerations();
  }

  public javax.media.j3d.Texture getTexture(String pName) {
    return (javax.media.j3d.Texture)searchSceneGraphObject(getTextures(), pName);
  }

  public java.util.Enumeration getTextureAttributes() {
    return ivSGM.getTextureAttributes();
  }

  public javax.media.j3d.TextureAttributes getTextureAttributes(String pName) {
    return (javax.media.j3d.TextureAttributes)searchSceneGraphObject(getTextureAttributes(), pName);
  }

  public java.util.Enumeration getTextures() {
    return ivSGM.getTextures();
  }

  public javax.media.j3d.TransformGroup getTransformGroup(String pName) {
    return (javax.media.j3d.TransformGroup)searchSceneGraphObject(getTransformGroups(), pName);
  }

  public java.util.Enumeration getTransformGroups() {
    return ivSGM.getTransformGroups();
  }

  public java.util.Enumeration getTransformGroups(javax.media.j3d.Node pNode) {
    return ivSGM.getTransformGroupsOf(pNode);
  }

  public java.util.Enumeration getTransparencyAttributes() {
    return ivSGM.getTransparencyAttributes();
  }

  public javax.media.j3d.TransparencyAttributes getTransparencyAttributes(String pName) {
    return (javax.media.j3d.TransparencyAttributes)searchSceneGraphObject(getTransparencyAttributes(), pName);
  }

  public java.util.Enumeration getTransparencyAttributes(javax.media.j3d.Node pNode) {
    return ivSGM.getTransparencyAttributesOf(pNode);
  }

  /**
   * Method getView.
   * @return Der View der Szene
   */
  public javax.media.j3d.View getView() {
    return ivSGM.getDisplay().getView();
  }

  /**
   * Method getViewPlatform.
   * @return Die ViewPlatform der Szene
   */

  public javax.media.j3d.ViewPlatform getViewPlatform() {
    return ivSGM.getDisplay().getView().getViewPlatform();
  }

  /**
   * laedt die Szene in einem eigenen Thread.
   */

  public void load(URL Path, Component pComponent, AniIOProgressObserver pObserver) throws IOException {
    // The sound API is checked against the component before anything else, even when the load is
    // then refused.
    AniToolkit.checkSoundAPI(pComponent);
    // A load that is still running blocks a new one. The refusal reaches listeners as a loading
    // exception, and the stored path, observer and component stay as they were.
    if (ivWorker != null && ivWorker.isAlive()) {
      fireLoadingExceptionOccured(new Exception("Multiple Loadings are not allowed."));
      return;
    }
    ivPath = Path;
    ivObserver = pObserver;
    ivComponent = pComponent;
    // The worker is named AniPlayWorker and runs at minimum priority. load() returns at once, and
    // results arrive only through the listeners.
    ivWorker = new Thread(this, "AniPlayWorker");
    ivWorker.setPriority(Thread.MIN_PRIORITY);
    ivWorker.start();
  }

  public javax.sound.sampled.Clip openAudioClip(InputStream pInputStream)
                                throws java.io.IOException,
                                       javax.sound.sampled.LineUnavailableException,
                                       javax.sound.sampled.UnsupportedAudioFileException {
    // Creating the clip is left to AniToolkit; its three checked exceptions pass through
    // unchanged.
    return AniToolkit.createAudioClip(pInputStream);
  }


  /**
   * Method removeAniAppBaseImplListener.
   * Entfernt den Listener.
   * @param pListener Der Listener
   */
  public void removeAniAppBaseImplListener(AniAppBaseImplListener pListener) {
    try {
      // Removing a listener that was never added leaves the list unchanged.
      ivBaseListener.removeElement(pListener);
    } catch (Exception e) {
      Log.log(new StringBuffer("[AniAppBaseImpl] can't remove Listener: ").append(e).toString(), 1);
    }
  }

  public void resetScene() {
    // resetScene maps to the rebuilder's stopClock, while stopScene maps to pauseClock.
    ivSGM.stopClock();
  }

  public void run() {
    try {
      // A new rebuilder is created for each load. It is assigned before reading starts, so
      // accessors called from other threads during loading already reach this instance.
      ivSGM = new SceneGraphRebuilder();
      AniReader Reader = new AniReader(ivSGM);
      // A true return from the reader marks failure. It is turned into a ParsingErrorException
      // carrying the reader's title, so it takes the same catch path as any other exception.
      boolean vFailure = Reader.load(ivPath, ivComponent, ivObserver);
      if (vFailure) {
        Log.log("[AniAppBaseImpl] run() Waehrend des Ladevorgangs ist ein Fehler aufgetreten", 1);
        throw new ParsingErrorException(Reader.getTitle());
      } else {
        Log.log("[AniAppBaseImpl] run() Daten erfolgreich geladen, setze TikTok auf 0");
        // After a successful read, the scene time is set to 0 before listeners are told.
        seekScene(0L);
      }
    } catch (Exception e) {
      e.printStackTrace();
      fireLoadingExceptionOccured(e);
      return;
    }
    Log.log("[AniAppBaseImpl] run() Ladevorgang abgeschlossen -> fireLoadingCompleted()");
    // Reached only when no Exception occurred, so each run sends exactly one of the two
    // notifications unless an Error escapes.
    fireLoadingCompleted();
    return;
  }

  /**
   * Returns null for a null name or list. Names are trimmed and compared case-sensitively with
   * each object's trimmed UserData text. An object with null UserData never matches.
   * The enumeration is consumed up to the match.
   */
  private SceneGraphObject searchSceneGraphObject(Enumeration pEnum, String pName) {
    if (pName == null) {
      return null;
    }
    if (pEnum == null) {
      return null;
    }
    String vTrimmedName = pName.trim();
    javax.media.j3d.SceneGraphObject vTarget = null;
    boolean vNotFound = true;
    while (pEnum.hasMoreElements() && vNotFound) {
      vTarget = (javax.media.j3d.SceneGraphObject)pEnum.nextElement();
      // UserData is compared through toString(), so UserData that is not a String matches by its
      // text. For example, the name " door " finds UserData "door" but not "Door".
      vNotFound = vTarget.getUserData() == null || !vTarget.getUserData().toString().trim().equals(vTrimmedName);
    }
    // After the loop vTarget holds the last element read, so vNotFound decides whether that
    // element is a match or simply the end of the list.
    return vNotFound ? null : vTarget;
  }

  /**
   * Ueberspringt die Zeit bis zum definierten Offset
   *
   * @param pNewTime long
   */
  public void seekScene(long pNewTime) {
    // Forwards the new time to the rebuilder; run() calls this with 0 after loading.
    ivSGM.setTime(pNewTime);
  }

  public void setLive() {
    try {
      // Exceptions from rebuilding are only printed; neither the caller nor the listeners learn of
      // them.
      ivSGM.rebuildScene();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setTrackMute(int pTrack, boolean pValue) {
    ivSGM.getMixer().setTrackMute(pTrack, pValue);
  }

  public void startScene() {
    ivSGM.startClock();
  }

  public void stopScene() {
    ivSGM.pauseClock();
  }

  public boolean trust(String pPassword) throws java.security.NoSuchAlgorithmException {
    // The password check is done by the rebuilder, and a NoSuchAlgorithmException from it reaches
    // the caller.
    return ivSGM.checkPassword(pPassword);
  }


}
