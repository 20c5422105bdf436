package de.quanelia.anifun3.app;

import java.awt.Canvas;
import java.io.IOException;
import java.io.InputStream;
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
import javax.media.j3d.Shape3D;
import javax.media.j3d.TexCoordGeneration;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;
import javax.sound.sampled.Clip;

/**
 * Das Interface AniApplicationBase definiert das
 * Funktionsuebersetzer-Interface zwischen der abgespeckten
 * Engine des <code>AniViewers</code>/<code>AniPlayer</code> und dem Viewer-Applet
 * bzw- der Applikation zur Runtime. Dort muessen alle Funktionen
 * die innerhalb eines AnifunScript Verwendung finden, verfuegbar sein.
 *
 * @see AniAppBaseImpl
 */


public interface AniApplicationBase {

/**
 * Resource type codes for getResource. AniAppBaseImpl returns null for any other value.
 */
public final static int IMAGE   = 0;
public final static int SAMPLED_AUDIO = 1;
public final static int MIDI    = 2;

/**
 * Loescht die geladene Szene.
 */

  void clear();

/**
 * Erzeugt eine neue Alpha.
 */
  Alpha createAlpha();

  String getAbsolutePath();
  /**
   * Lookups by name return the first object whose trimmed UserData text equals the trimmed name
   * exactly, otherwise null.
   */
  Alpha getAlpha(String pName);
  Enumeration getAlphas();
  Appearance getAppearance(String pName);
  Enumeration getAppearances();
  Behavior getBehavior(String pName);
  Enumeration getBehaviors();
  BoundingLeaf getBoundingLeaf(String pName);
  Enumeration getBoundingLeafs();
  Enumeration getBoundingLeafs(Node pNode);
  BranchGroup getBranchGroup(String pName);
  Enumeration getBranchGroups();
  Canvas getCanvas();
  /**
   * In AniAppBaseImpl this returns the same object as getCanvas(), typed as Canvas3D.
   */
  Canvas3D getCanvas3D();
  Enumeration getColoringAttributes();
  ColoringAttributes getColoringAttributes(String pName);
  Enumeration getColoringAttributes(Node pNode);
  de.quanelia.anifun3.app.CustomObject getCustomObject(String pName);
  Enumeration getCustomObjects();
  Enumeration getGeometries();
  Geometry getGeometry(String pName);
  Group getGroup(String pName);
  Enumeration getGroups();
  Enumeration getGroups(Node pNode);
  /**
   * Reports whether the scene clock is running.
   */
  boolean getIsSceneRunning();
  /**
   * The channel index is passed to the mixer unchanged, so the valid range is whatever the mixer
   * accepts.
   */
  boolean getIsTrackMute(int pChannel);
  boolean getIsTrackMuteable(int pChannel);
  Light getLight(String pName);
  Enumeration getLights();
  Enumeration getLights(Node pNode);
  Enumeration getLineAttributes();
  LineAttributes getLineAttributes(String pName);
  Locale getLocale();
  Material getMaterial(String pName);
  Enumeration getMaterials();
  Enumeration getMaterials(Node pNode);
  Morph getMorph(String pName);
  Enumeration getMorphs();
  Enumeration getMorphs(Node pNode);
  Enumeration getPointAttributes();
  PointAttributes getPointAttributes(String pName);
  Enumeration getPolygonAttributes();
  PolygonAttributes getPolygonAttributes(String pName);
  com.sun.j3d.utils.geometry.Primitive getPrimitive(String pName);
  Enumeration getPrimitives();
  Enumeration getRenderingAttributes();
  RenderingAttributes getRenderingAttributes(String pName);


/**
 * Dies ist die Abstraktion des Zugriffes auf den Szene-Link.
 *
 * @param pSource Der Pfad, auf dem die Quelle liegt.
 * @param pType Die Art der Quelle: IMAGE, SAMPLED_AUDIO oder MIDI.
 */

InputStream getResource(String pSource, int pType);


/**
 * Method getSceneTime.
 * @return long Die aktuelle Dekoderzeit der Szene
 */
  long getSceneTime();

  Shape3D getShape3D(String pName);
  Enumeration getShape3Ds();
  Enumeration getShape3Ds(Node pNode);
  TexCoordGeneration getTexCoordGeneration(String pName);
  Enumeration getTexCoordGenerations();
  Texture getTexture(String pName);
  Enumeration getTextureAttributes();
  TextureAttributes getTextureAttributes(String pName);
  Enumeration getTextures();
  TransformGroup getTransformGroup(String pName);
  Enumeration getTransformGroups();
  Enumeration getTransformGroups(Node pNode);
  Enumeration getTransparencyAttributes();
  TransparencyAttributes getTransparencyAttributes(String pName);
  Enumeration getTransparencyAttributes(Node pNode);

/**
 * @return Der View der Szene
 */

  View getView();

  /**
   * Method getViewPlatform.
   * @return Die ViewPlatform der Szene
   */

  ViewPlatform getViewPlatform();

  /**
   * Method openAudioClip.
   * @param pInputStream Der InputStream
   * @return javax.sound.sampled.Clip Das Clipobjekt
   * @throws java.io.IOException
   * @throws javax.sound.sampled.LineUnavailableException
   * @throws javax.sound.sampled.UnsupportedAudioFileException
   */
  Clip openAudioClip(InputStream pInputStream) throws IOException, javax.sound.sampled.LineUnavailableException, javax.sound.sampled.UnsupportedAudioFileException;

  /**
   * Stops the clock; stopScene only pauses it.
   */
  void resetScene();
  /**
   * Takes a time in the same units that getSceneTime returns; a load that succeeds seeks to 0.
   */
  void seekScene(long pLong);
  void setTrackMute(int pChannel, boolean pValue);
  void startScene();
  void stopScene();
  /**
   * Returns whether the password is accepted. A missing digest algorithm is thrown, not reported
   * as false.
   */
  boolean trust(String Password) throws java.security.NoSuchAlgorithmException;
}
