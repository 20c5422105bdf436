/*
 * Parses a tokenized scene file into Java 3D scene graph objects, resource entries and mixer
 * tracks, and registers them with the shared context inherited from AbstractSceneWriter. load
 * opens a TokenReader on the URL, and readScene reads the sections in a fixed order: meta data,
 * resource binaries, scene graph, mixer, password and checksum. readElement turns each object
 * block into nested Hashtables, calls the public autoGet method named after the element's simple
 * class name, and then applies the shared attribute setters by type. A reference to an element not
 * yet built stays a uid string; flushUpdateStack later resolves it through objectsByUid and
 * replays the queued PendingInvocations. Most caught errors set ivEnabled to true and store their
 * text through setTitleIfEmpty, and load returns that flag.
 */
package de.quanelia.anifun3.io;

import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.ColorCube;
import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.image.TextureLoader;

import de.quanelia.log.Log;
import de.quanelia.stream.AniLoadable;
import de.quanelia.stream.ReaderSource;
import de.quanelia.stream.TokenReader;
import de.quanelia.anifun3.AniAlpha;
import de.quanelia.anifun3.AniObjectFactory;
import de.quanelia.anifun3.LanguageResources;
import de.quanelia.anifun3.SceneGraphManager;
import de.quanelia.anifun3.Transform3DLog;
import de.quanelia.anifun3.UserData;
import de.quanelia.anifun3.app.AniApplicationBase;
import de.quanelia.anifun3.app.AniIOProgressObserver;
import de.quanelia.anifun3.app.CustomObject;
import de.quanelia.anifun3.behavior.AniKeyNavigatorBehavior;
import de.quanelia.anifun3.behavior.AniMouseRotate;
import de.quanelia.anifun3.behavior.AniMouseTranslate;
import de.quanelia.anifun3.behavior.AniMouseZoom;
import de.quanelia.anifun3.behavior.interpolator.AniRotPosPathInterpolator;
import de.quanelia.anifun3.behavior.interpolator.AniRotPosScalePathInterpolator;
import de.quanelia.anifun3.behavior.interpolator.AniRotationPathInterpolator;
import de.quanelia.anifun3.behavior.interpolator.MorphInterpolator;
import de.quanelia.anifun3.cache.CachedEntry;
import de.quanelia.anifun3.geometry.AniText2D;
import de.quanelia.anifun3.mixer.AudioKey;
import de.quanelia.anifun3.mixer.AudioTrack;
import de.quanelia.anifun3.mixer.Key;
import de.quanelia.anifun3.mixer.MIDIKey;
import de.quanelia.anifun3.mixer.MIDITrack;
import de.quanelia.anifun3.mixer.SceneGraphKey;
import de.quanelia.anifun3.mixer.SceneGraphTrack;
import de.quanelia.anifun3.mixer.SoundKey;
import de.quanelia.anifun3.mixer.Track;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.j3d.Alpha;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BoundingLeaf;
import javax.media.j3d.BoundingPolytope;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColorInterpolator;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DecalGroup;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.Interpolator;
import javax.media.j3d.Light;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.Morph;
import javax.media.j3d.Node;
import javax.media.j3d.OrderedGroup;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.PointLight;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.PositionInterpolator;
import javax.media.j3d.PositionPathInterpolator;
import javax.media.j3d.QuadArray;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.ScaleInterpolator;
import javax.media.j3d.SceneGraphObject;
import javax.media.j3d.Shape3D;
import javax.media.j3d.SpotLight;
import javax.media.j3d.TexCoordGeneration;
import javax.media.j3d.Text3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TextureUnitState;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TransparencyInterpolator;
import javax.media.j3d.TriangleArray;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;
import javax.swing.JOptionPane;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector4d;
import javax.vecmath.Vector4f;

/**
 *  Diese Klasse iteriert ueber den Parser-Stream und
 *  erzeugt den Szenengraph in einer Hashtable ab.
 */
public final class AniReader extends AbstractSceneWriter implements AniLoadable{
  /**
   * Source of line tokens and raw byte blocks. It is created in load, and closed and set to null
   * at the end of readScene.
   */
  private TokenReader tokenReader=null;  // Token-Parser
  
  // betrachtete Daten
  private Hashtable objectsByUid=null;
  /**
   * Maps a uid to its class name only while that element's object is being built and its setters
   * run. A uid that is already present is logged as a duplicate instead of being stored again.
   */
  private Hashtable classNamesByUid=null;
  /**
   * Holds one TextureLoader per resource uid, so several ImageComponent2D elements that share one
   * image resource decode it only once. readScene clears it after each load.
   */
  private Hashtable textureLoaders=null;

  /**
   * Joined with an element's simple class name to find the factory method by reflection. For
   * example, class javax.media.j3d.Shape3D resolves to autoGetShape3D.
   */
  private String methodPrefix="autoGet";  // Prefix fuer Objekt-Factory
  /**
   * Holds the properties of the meta section plus the decoded password under the key pwd. The
   * nodes, keys and streams entries give the progress total.
   */
  private Hashtable metaInfo=null;        // Metainformationen zum Inhalt
  /**
   * Counts the nodes, keys and resource streams built so far. It is the numerator of the progress
   * computed in updateProgress.
   */
  private int loadedCount=0;              // Zaehler fuer Ladefortschritt
  /**
   * FIFO queue of PendingInvocation entries. Each one holds a call whose arguments are uids that
   * can only be resolved after the whole scene graph has been read.
   */
  private Vector updateStack=null;        // Aufzeichnung von UpdateSets

  /**
   * Component passed to readScene. MediaTracker and TextureLoader use it for images, and it is the
   * parent of the library access error dialog in autoGetCustomObject.
   */
  private Component component=null;       // Parent
  /**
   * Set from outside through setApplicationBase and handed to each CustomObject through
   * prepareApplicationBase. It may still be null when a CustomObject is built.
   */
  private AniApplicationBase applicationBase=null;  // Applikations-Basis
  
  /**
   * Percentage reported through setProgress. While inPreload is true it makes up 70 percent of the
   * combined progress value.
   */
  private int loadProgress=0;  // Progressanzeige
  /**
   * Selects the combined formula in updateProgress. load sets it to true before reading starts.
   */
  private boolean inPreload=false; // bildet PreLoads ab

  /**
   * AniReader - Konstruktor
   * @param sgm
   */
  public AniReader(SceneGraphManager sgm){
    super(sgm);
    
    // All lookup tables start empty. readScene clears them again both before and after each load.
    objectsByUid=new Hashtable();
    this.classNamesByUid=new Hashtable();
    textureLoaders=new Hashtable();

    this.updateStack=new Vector(0,1);
    this.metaInfo=new Hashtable();
    
    // Labels setzen
    super.setMetaSection(LanguageResources.languageBundle.getString
      ("Status_LoadMeta"));
    // The status labels for the sections read by readMeta, readResourceManager and readSceneGraph
    // come from the language bundle.
    super.setBinariesSection(LanguageResources.languageBundle.getString
      ("Status_LoadBin"));
    super.setSceneSection(LanguageResources.languageBundle.getString
      ("Status_LoadScene"));
  }
  
  public AmbientLight autoGetAmbientLight(Hashtable h) throws IOException{
    return new AmbientLight();
  }
      
  /**
   * All eleven timing properties must be present. Long.parseLong and Integer.parseInt throw
   * NumberFormatException on null, and readElement then logs the failure and yields null for this
   * element.
   */
  public AniAlpha autoGetAniAlpha(Hashtable h) throws IOException{
    AniAlpha ret=new AniAlpha();
    ret.setAlphaAtOneDuration(Long.parseLong((String)h.get("atone")));
    ret.setAlphaAtZeroDuration(Long.parseLong((String)h.get("atzero")));
    ret.setDecreasingAlphaDuration(Long.parseLong((String)h.get("decdur")));
    ret.setDecreasingAlphaRampDuration(
      Long.parseLong((String)h.get("decrampdur")));
    ret.setIncreasingAlphaDuration(Long.parseLong((String)h.get("incdur")));
    ret.setIncreasingAlphaRampDuration(
      Long.parseLong((String)h.get("incrampdur")));
    ret.setPhaseDelayDuration(Long.parseLong((String)h.get("delay")));
    ret.setStartTime(Long.parseLong((String)h.get("start")));
    ret.setTriggerTime(Long.parseLong((String)h.get("trigger")));
    ret.setLoopCount(Integer.parseInt((String)h.get("loop")));
    ret.setMode(Integer.parseInt((String)h.get("mode")));

    return ret;
  }
  
  /**
   * Builds the key navigator around the TransformGroup found among the subobjects. A String
   * subobject is the uid that readElement returned for a class-less block whose target was not
   * built yet. Without a TransformGroup, a placeholder group is used and a setTarget call carrying
   * that uid is queued. flushUpdateStack runs the call once the scene graph is complete and
   * objectsByUid can map the uid to the real group.
   */
  public AniKeyNavigatorBehavior autoGetAniKeyNavigatorBehavior(Hashtable h) throws IOException{
    TransformGroup tg=null;
    boolean delayTarget=false;
    String targetUid=null;
    
    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    // If several TransformGroups are nested, the last one wins. Likewise, only the last String
	    // uid is kept.
	    if((tmp=enumObjects.nextElement()) instanceof TransformGroup){
		  tg=(TransformGroup)tmp;
		  continue;
		}
		if(tmp instanceof String)
		  targetUid=(String)tmp;
	  }
	
	// Sub-Objekte muessen erzeugt werden
	if(tg==null){
      tg=new TransformGroup();
      delayTarget=true;
	}	
	AniKeyNavigatorBehavior ret=new AniKeyNavigatorBehavior(tg);
	
	// Zielverknuepfung
	if(delayTarget){
	  try{
        // The method is looked up reflectively so that it can be stored in a PendingInvocation
        // with the behavior as target and the uid as the only argument.
        Class clazz=Class.forName("de.quanelia.anifun3.behavior."+
                      "AniKeyNavigatorBehavior");
        Method m=clazz.getMethod("setTarget",new Class[]{
                      Class.forName("javax.media.j3d.TransformGroup")});
        updateStack.addElement(new PendingInvocation(this,m,ret,
          new Object[]{targetUid}));
      }
      catch(Exception e){
        // If queuing fails, the behavior keeps the placeholder group and the error is recorded for
        // the caller.
        Log.log("[AniReader] autoGetAniKeyNavigatorBehavior() "+
              "Exception occured while creating UpdateSet: "+e,0);
	    super.ivEnabled=true;
	    super.setTitleIfEmpty(e.toString());
	  }
	}
    
    return ret;
  }

  public AniMouseRotate autoGetAniMouseRotate(Hashtable h) throws IOException{
    TransformGroup tg=null;
    boolean delayTarget=false;
    String targetUid=null;
    double x=toDouble(h.get("x"));
    double y=toDouble(h.get("y"));
    
    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof TransformGroup){
		  tg=(TransformGroup)tmp;
		  continue;
		}
		if(tmp instanceof String)
		  targetUid=(String)tmp;
	  }
	
	// Sub-Objekte muessen erzeugt werden
	if(tg==null){
      tg=new TransformGroup();
      delayTarget=true;
	}
	AniMouseRotate ret=new AniMouseRotate(tg);
    ret.setFactors(x,y);
    ret.setInverted(toBoolean(h.get("invert")));
    ret.setYawLimited(toBoolean(h.get("x2")));
    ret.setPitchLimited(toBoolean(h.get("y2")));
    ret.setMinYaw(toDouble(h.get("x3")));
    ret.setMinPitch(toDouble(h.get("y3")));
    ret.setMaxYaw(toDouble(h.get("x4")));
    ret.setMaxPitch(toDouble(h.get("y4")));
    
    // Zielverknuepfung
    if(delayTarget){
      try{
        Class clazz=Class.forName("de.quanelia.anifun3.behavior."+
                      "AniMouseRotate");
        Method m=clazz.getMethod("setTransformGroup",
                      new Class[]{
                        Class.forName("javax.media.j3d.TransformGroup")
                      });
        updateStack.addElement(new PendingInvocation(this,m,ret,
          new Object[]{targetUid}));
      }
      catch(Exception e){
        Log.log("[AniReader] autoGetAniMouseRotate() "+
              "Exception occured while creating UpdateSet: "+e,0);
	    super.ivEnabled=true;
	    super.setTitleIfEmpty(e.toString());
	  }
	}
    
    return ret;
  }

  /**
   * Uses the same deferred-target scheme with setTransformGroup. x and y go to setFactor, and
   * invert goes to setInverted, with false when it is missing.
   */
  public AniMouseTranslate autoGetAniMouseTranslate(Hashtable h) throws IOException{
    TransformGroup tg=null;
    boolean delayTarget=false;
    String targetUid=null;
    double x=toDouble(h.get("x"));
    double y=toDouble(h.get("y"));
    
    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof TransformGroup){
		  tg=(TransformGroup)tmp;
		  continue;
		}
		if(tmp instanceof String)
		  targetUid=(String)tmp;
	  }
	
	// Sub-Objekte muessen erzeugt werden
	if(tg==null){
      tg=new TransformGroup();
      delayTarget=true;
	}
	AniMouseTranslate ret=new AniMouseTranslate(tg);
    ret.setFactor(x,y);
    ret.setInverted(toBoolean(h.get("invert")));
    
    // Zielverknuepfung
    if(delayTarget){
      try{
        Class clazz=Class.forName("de.quanelia.anifun3.behavior."+
                      "AniMouseTranslate");
        Method m=clazz.getMethod("setTransformGroup",
                      new Class[]{
                        Class.forName("javax.media.j3d.TransformGroup")
                      });
        updateStack.addElement(new PendingInvocation(this,m,ret,
          new Object[]{targetUid}));
      }
      catch(Exception e){
        Log.log("[AniReader] autoGetAniMouseTranslate() "+
              "Exception occured while creating UpdateSet: "+e,0);
	    super.ivEnabled=true;
	    super.setTitleIfEmpty(e.toString());
	  }
	}
    
    return ret;
  }

  /**
   * Uses the same deferred-target scheme with setTransformGroup, but with only the single factor
   * z.
   */
  public AniMouseZoom autoGetAniMouseZoom(Hashtable h) throws IOException{
    TransformGroup tg=null;
    boolean delayTarget=false;
    String targetUid=null;
    double z=toDouble(h.get("z"));
    
    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof TransformGroup){
		  tg=(TransformGroup)tmp;
		  continue;
		}
		if(tmp instanceof String)
		  targetUid=(String)tmp;
	  }
	
	// Sub-Objekte muessen erzeugt werden
	if(tg==null){
      tg=new TransformGroup();
      delayTarget=true;
	}
	AniMouseZoom ret=new AniMouseZoom(tg);
    ret.setFactor(z);
    ret.setInverted(toBoolean(h.get("invert")));
    
    // Zielverknuepfung
    if(delayTarget){
      try{
        Class clazz=Class.forName("de.quanelia.anifun3.behavior."+
                      "AniMouseZoom");
        Method m=clazz.getMethod("setTransformGroup",
                      new Class[]{
                        Class.forName("javax.media.j3d.TransformGroup")
                      });
        updateStack.addElement(new PendingInvocation(this,m,ret,
          new Object[]{targetUid}));
      }
      catch(Exception e){
        Log.log("[AniReader] autoGetAniMouseZoom() "+
              "Exception occured while creating UpdateSet: "+e,0);
	    super.ivEnabled=true;
	    super.setTitleIfEmpty(e.toString());
	  }
	}
    
    return ret;
  }

  /**
   * len sets both the knot count and the size of the Transform3DLog array. For example, len=3 with
   * knot "0,0.5,1" gives the knots {0, 0.5, 1}, and the first three Transform3DLog subobjects fill
   * the array in file order. A fourth log throws ArrayIndexOutOfBoundsException, and too few knot
   * tokens throw NoSuchElementException; readElement catches and logs both. A Transform3D
   * subobject becomes the axis, and the target is resolved as in the mouse behaviors.
   */
  public AniRotationPathInterpolator autoGetAniRotationPathInterpolator(Hashtable h)
                            throws IOException{
    TransformGroup tg=null;
    Transform3D trans=null;
    boolean delayTarget=false;
    String targetUid=null;
    int keyCount=Integer.parseInt((String)h.get("len"));

    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	// Knot values are read directly with Float.parseFloat, so unlike toFloat a comma decimal
	// separator is not accepted here.
	float[] knots=new float[keyCount];   // Knot-Angaben
	StringTokenizer st=new StringTokenizer((String)h.get("knot"),",");
	for(int i=0;i<knots.length;i++)
	  knots[i]=Float.parseFloat(st.nextToken());
	
	Transform3DLog[] trls=new Transform3DLog[keyCount];
	int curTrl=0;
	
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof Transform3D){
		  trans=(Transform3D)tmp;
		  continue;
		}
		if(tmp instanceof TransformGroup){
		  tg=(TransformGroup)tmp;
		  continue;
		}
		if(tmp instanceof String)
		  targetUid=(String)tmp;
		else if(tmp instanceof Transform3DLog)
		  trls[curTrl++]=(Transform3DLog)tmp;
	  }
	
	// Sub-Objekte muessen erzeugt werden
	if(tg==null){
      tg=new TransformGroup();
      delayTarget=true;
	}
    AniRotationPathInterpolator ret=new AniRotationPathInterpolator(
        new Alpha(),tg,trans,knots,trls);
    
	// Zielverknuepfung
	if(delayTarget){
	  try{
        Class clazz=Class.forName("javax.media.j3d.RotationPathInterpolator");
        Method m=clazz.getMethod("setTarget",new Class[]{
                      Class.forName("javax.media.j3d.TransformGroup")});
                      
        updateStack.addElement(new PendingInvocation(this,m,ret,
          new Object[]{targetUid}));
      }
      catch(Exception e){
        Log.log("[AniReader] autoGetAniRotationPathInterpolator() "+
              "Exception occured while creating UpdateSet: "+e,0);
	    super.ivEnabled=true;
	    super.setTitleIfEmpty(e.toString());
	  }
	}
    
    return ret;
  }

  /**
   * Reads knots and Transform3DLog keys exactly as autoGetAniRotationPathInterpolator does. Only
   * the interpolator class and the class searched for setTarget differ.
   */
  public AniRotPosPathInterpolator autoGetAniRotPosPathInterpolator(Hashtable h)
                            throws IOException{
    TransformGroup tg=null;
    Transform3D trans=null;
    boolean delayTarget=false;
    String targetUid=null;
    int keyCount=Integer.parseInt((String)h.get("len"));

    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	float[] knots=new float[keyCount];   // Knot-Angaben
	StringTokenizer st=new StringTokenizer((String)h.get("knot"),",");
	for(int i=0;i<knots.length;i++)
	  knots[i]=Float.parseFloat(st.nextToken());
	
	Transform3DLog[] trls=new Transform3DLog[keyCount];
	int curTrl=0;
	
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof Transform3D){
		  trans=(Transform3D)tmp;
		  continue;
		}
		if(tmp instanceof TransformGroup){
		  tg=(TransformGroup)tmp;
		  continue;
		}
		if(tmp instanceof String)
		  targetUid=(String)tmp;
		else if(tmp instanceof Transform3DLog)
		  trls[curTrl++]=(Transform3DLog)tmp;
	  }
	
	// Sub-Objekte muessen erzeugt werden
	if(tg==null){
      tg=new TransformGroup();
      delayTarget=true;
	}
    AniRotPosPathInterpolator ret=new AniRotPosPathInterpolator(
        new Alpha(),tg,trans,knots,trls);
	
	// Zielverknuepfung
	if(delayTarget){
	  try{
        Class clazz=Class.forName("javax.media.j3d.RotPosPathInterpolator");
        Method m=clazz.getMethod("setTarget",new Class[]{
                      Class.forName("javax.media.j3d.TransformGroup")});
                      
        updateStack.addElement(new PendingInvocation(this,m,ret,
          new Object[]{targetUid}));
      }
      catch(Exception e){
        Log.log("[AniReader] autoGetAniRotPosPathInterpolator() "+
              "Exception occured while creating UpdateSet: "+e,0);
	    super.ivEnabled=true;
	    super.setTitleIfEmpty(e.toString());
	  }
	}
    
    return ret;
  }

  /**
   * Reads knots and Transform3DLog keys exactly as autoGetAniRotationPathInterpolator does. Here
   * the keys feed a rotation, position and scale path.
   */
  public AniRotPosScalePathInterpolator autoGetAniRotPosScalePathInterpolator(Hashtable h)
                            throws IOException{
    TransformGroup tg=null;
    Transform3D trans=null;
    boolean delayTarget=false;
    String targetUid=null;
    int keyCount=Integer.parseInt((String)h.get("len"));

    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	float[] knots=new float[keyCount];   // Knot-Angaben
	StringTokenizer st=new StringTokenizer((String)h.get("knot"),",");
	for(int i=0;i<knots.length;i++)
	  knots[i]=Float.parseFloat(st.nextToken());
	
	Transform3DLog[] trls=new Transform3DLog[keyCount];
	int curTrl=0;
	
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof Transform3D){
		  trans=(Transform3D)tmp;
		  continue;
		}
		if(tmp instanceof TransformGroup){
		  tg=(TransformGroup)tmp;
		  continue;
		}
		if(tmp instanceof String)
		  targetUid=(String)tmp;
		else if(tmp instanceof Transform3DLog)
		  trls[curTrl++]=(Transform3DLog)tmp;
	  }
	
	// Sub-Objekte muessen erzeugt werden
	if(tg==null){
      tg=new TransformGroup();
      delayTarget=true;
	}
    AniRotPosScalePathInterpolator ret=new AniRotPosScalePathInterpolator(
        new Alpha(),tg,trans,knots,trls);
	
	// Zielverknuepfung
	if(delayTarget){
	  try{
        Class clazz=Class.forName("javax.media.j3d.RotPosScalePathInterpolator");
        Method m=clazz.getMethod("setTarget",new Class[]{
                      Class.forName("javax.media.j3d.TransformGroup")});
                      
        updateStack.addElement(new PendingInvocation(this,m,ret,
          new Object[]{targetUid}));
      }
      catch(Exception e){
        Log.log("[AniReader] autoGetAniRotPosScalePathInterpolator() "+
              "Exception occured while creating UpdateSet: "+e,0);
	    super.ivEnabled=true;
	    super.setTitleIfEmpty(e.toString());
	  }
	}
    
    return ret;
  }

  /**
   * Builds the text from text, the colour r/g/b, the font name, size and style. x is passed to
   * setRectangleScaleFactor before the string is set again.
   */
  public AniText2D autoGetAniText2D(Hashtable h) throws IOException{
    AniText2D a2t2=new AniText2D((String)h.get("text"),
                              new Color3f(toFloat(h.get("r")),
                                          toFloat(h.get("g")),
                                          toFloat(h.get("b"))),
                              (String)h.get("name"),
                              toInt(h.get("size")),
                              toInt(h.get("style")));
    a2t2.setRectangleScaleFactor(toFloat(h.get("x")));
    a2t2.setString(a2t2.getString());
    
    return a2t2;
  }
  
  /**
   * texunitcount sizes the TextureUnitState array, and TextureUnitState subobjects fill it in file
   * order, so the count must match their number. For other attribute kinds, a later subobject of
   * the same kind replaces an earlier one. With a count of 0 no unit array is set at all.
   */
  public Appearance autoGetAppearance(Hashtable h) throws IOException{
    Appearance app=new Appearance();
    int texUnits=Integer.parseInt((String)h.get("texunitcount"));
    TextureUnitState[] tusa=null;
    int texUnit=0;
    
    if(texUnits>0)
      tusa=new TextureUnitState[texUnits];
    
    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof TextureUnitState)
		  tusa[texUnit++]=(TextureUnitState)tmp;
		else if(tmp instanceof ColoringAttributes)
		  app.setColoringAttributes((ColoringAttributes)tmp);
		else if(tmp instanceof LineAttributes)
		  app.setLineAttributes((LineAttributes)tmp);
		else if(tmp instanceof Material)
		  app.setMaterial((Material)tmp);
		else if(tmp instanceof PointAttributes)
		  app.setPointAttributes((PointAttributes)tmp);
		else if(tmp instanceof PolygonAttributes)
		  app.setPolygonAttributes((PolygonAttributes)tmp);
		else if(tmp instanceof RenderingAttributes)
		  app.setRenderingAttributes((RenderingAttributes)tmp);
		else if(tmp instanceof TexCoordGeneration)
		  app.setTexCoordGeneration((TexCoordGeneration)tmp);
		else if(tmp instanceof Texture)
		  app.setTexture((Texture)tmp);
		else if(tmp instanceof TextureAttributes)
		  app.setTextureAttributes((TextureAttributes)tmp);
		else if(tmp instanceof TransparencyAttributes)
		  app.setTransparencyAttributes((TransparencyAttributes)tmp);
	  }
	
	if(tusa!=null)
	  app.setTextureUnitState(tusa);
    
    return app;
  }

  /**
   * Looks up the audio stream that readResourceManager registered with addEntry, using findEntry
   * on resuid. Any Exception or Error is only logged at level 1 and does not mark the load as
   * failed. The key is then returned without an entry.
   */
  public AudioKey autoGetAudioKey(Hashtable h) throws IOException{
    AudioKey ret=new AudioKey();
    try{
      ret.setEntry(super.ivContext.getResourceRegistry().
        findEntry((String)h.get("resuid")));
    }
    catch(Exception e){
      Log.log("[AniReader] Exception while creating AudioKey: "+
        e,1);
    }
    catch(Error err){
      Log.log("[AniReader] Error while creating AudioKey: "+
        err,1);
    }
    return ret;
  }
  
  /**
   * The gain property becomes the track volume and pan the stereo position. Both must be present
   * for Float.parseFloat.
   */
  public AudioTrack autoGetAudioTrack(Hashtable h) throws IOException{
    AudioTrack ret=new AudioTrack();
    ret.setVolume(Float.parseFloat((String)h.get("gain")));
    ret.setPan(Float.parseFloat((String)h.get("pan")));
    return ret;
  }

  /**
   * Expects a subobject list. A Bounds sets the application bounds, a BoundingLeaf the application
   * bounding leaf, and an ImageComponent2D the background image, with the last of each kind
   * winning. The background geometry is attached later by setSceneGraphObjectAttributes.
   */
  public Background autoGetBackground(Hashtable h) throws IOException{
    Background ret=new Background();
    ret.setColor(new Color3f(Float.parseFloat((String)h.get("r")),
      Float.parseFloat((String)h.get("g")),
      Float.parseFloat((String)h.get("b"))));
    
    Vector subobject=(Vector)h.get("subobject");
    Object tmp=null;
    for(Enumeration enumObject=subobject.elements();
        enumObject.hasMoreElements();){
        
      if((tmp=enumObject.nextElement()) instanceof Bounds)
        ret.setApplicationBounds((Bounds)tmp);
      if(tmp instanceof BoundingLeaf)
        ret.setApplicationBoundingLeaf((BoundingLeaf)tmp);
      if(tmp instanceof ImageComponent2D)
        ret.setImage((ImageComponent2D)tmp);
    }
    return ret;
  }
  
  /**
   * x, y and z are the upper corner and x2, y2 and z2 the lower corner.
   */
  public BoundingBox autoGetBoundingBox(Hashtable h) throws IOException{
    BoundingBox ret=new BoundingBox();
    ret.setUpper(Double.parseDouble((String)h.get("x")),
      Double.parseDouble((String)h.get("y")),
      Double.parseDouble((String)h.get("z")));
    ret.setLower(Double.parseDouble((String)h.get("x2")),
      Double.parseDouble((String)h.get("y2")),
      Double.parseDouble((String)h.get("z2")));
    return ret;
  }

  /**
   * Only the first Bounds subobject becomes the region; the loop stops there.
   */
  public BoundingLeaf autoGetBoundingLeaf(Hashtable h) throws IOException{
    BoundingLeaf ret=new BoundingLeaf();
        
    Vector subobject=(Vector)h.get("subobject");
    Object tmp=null;
    for(Enumeration enumObject=subobject.elements();
        enumObject.hasMoreElements();){
        
      if((tmp=enumObject.nextElement()) instanceof Bounds){
        ret.setRegion((Bounds)tmp);
        break;
      }
    }
    return ret;
  }
  
  /**
   * x gives the plane count and pos holds four numbers per plane. For example, x=2 needs eight
   * values, and the first four form the first plane's Vector4d (a, b, c, d).
   */
  public BoundingPolytope autoGetBoundingPolytope(Hashtable h) throws IOException{
    BoundingPolytope ret=new BoundingPolytope();
    int size=toInt(h.get("x"));
    StringTokenizer st=new StringTokenizer((String)h.get("pos"),",");
    
    Vector4d[] tmp=new Vector4d[size];   // Puffer
    
    // Ebenen auslesen
    for(int i=0;i<size;i++)
      tmp[i]=new Vector4d(toDouble(st.nextToken()),
                          toDouble(st.nextToken()),
                          toDouble(st.nextToken()),
                          toDouble(st.nextToken()));
    ret.setPlanes(tmp);
    
    return ret;
  }
  
  public BoundingSphere autoGetBoundingSphere(Hashtable h) throws IOException{
    BoundingSphere ret=new BoundingSphere();
    ret.setCenter(new Point3d(Double.parseDouble((String)h.get("x")),
      Double.parseDouble((String)h.get("y")),
      Double.parseDouble((String)h.get("z"))));
    ret.setRadius(Double.parseDouble((String)h.get("radius")));
    return ret;
  }
  
  /**
   * The primitive flags come from the pflag property of the nested primitive section, which
   * readElement stored under the key primitive. The appearance is left null here and set later by
   * setPrimitiveAttributes.
   */
  public Box autoGetBox(Hashtable h) throws IOException{
    Hashtable primh=(Hashtable)h.get("primitive");
    int flags=toInt(primh.get("pflag"));
    return new Box(toFloat(h.get("x")),
      toFloat(h.get("y")),
      toFloat(h.get("z")),
      flags,
      null);
  }

  public BranchGroup autoGetBranchGroup(Hashtable h) throws IOException{
    return new BranchGroup();
  }
  
  /**
   * uscale is the uniform scale handed to the ColorCube constructor.
   */
  public ColorCube autoGetColorCube(Hashtable h) throws IOException{
    return new ColorCube(Double.parseDouble((String)h.get("uscale")));
  }
    
  public ColoringAttributes autoGetColoringAttributes(Hashtable h) throws IOException{
    ColoringAttributes ret=new ColoringAttributes();
    ret.setColor(new Color3f(Float.parseFloat((String)h.get("r")),
      Float.parseFloat((String)h.get("g")),
      Float.parseFloat((String)h.get("b"))));
    ret.setShadeModel(Integer.parseInt((String)h.get("shademodel")));
    return ret;
  }
  
  /**
   * Starts with a fresh AniAlpha, so the interpolator has an alpha even when none is nested. The
   * last AniAlpha and Material subobjects win. x, y and z give the start colour, and x2, y2 and z2
   * the end colour.
   */
  public ColorInterpolator autoGetColorInterpolator(Hashtable h) throws IOException{
    Object tmp=null;
    
    AniAlpha aa=new AniAlpha();
    Material m=null;
    
    for(Iterator iterObject=((Vector)h.get("subobject")).iterator();
     iterObject.hasNext();){
      
      if((tmp=iterObject.next()) instanceof AniAlpha) aa=(AniAlpha)tmp;
      if(tmp instanceof Material) m=(Material)tmp;
    }
    ColorInterpolator ret=new ColorInterpolator(aa,m);
    
    ret.setStartColor(new Color3f(Float.parseFloat((String)h.get("x")),
      Float.parseFloat((String)h.get("y")),
      Float.parseFloat((String)h.get("z"))));
    ret.setEndColor(new Color3f(Float.parseFloat((String)h.get("x2")),
      Float.parseFloat((String)h.get("y2")),
      Float.parseFloat((String)h.get("z2"))));
    return ret;
  }
  
  /**
   * x and y are passed as the two division counts of the Cone constructor, and the flags come from
   * the primitive section as in autoGetBox.
   */
  public Cone autoGetCone(Hashtable h) throws IOException{
    Hashtable primh=(Hashtable)h.get("primitive");
    int flags=toInt(primh.get("pflag"));
    return new Cone(toFloat(h.get("radius")),
      toFloat(h.get("height")),
      flags,
      toInt(h.get("x")),
      toInt(h.get("y")),
      null);
  }
  
  /**
   * Instantiates the class named by cclass through ivContext.getLibraryClass and attaches the
   * application base. It then queues setParameters with the cobject table, so the parameters
   * arrive only when flushUpdateStack runs after the scene graph is complete. If an
   * AccessControlException occurs and a component is present, an error dialog is also shown. Every
   * failure records the error, and the method returns null when instantiation failed.
   */
  public CustomObject autoGetCustomObject(Hashtable h) throws IOException{
    CustomObject ret=null;
    Hashtable coh=(Hashtable)h.get("cobject");
    String libclass=(String)h.get("cclass");
    
    try{
      // Objekt erzeugen
      ret=(CustomObject)super.ivContext.getLibraryClass(libclass).newInstance();
      ret.setApplicationBase(prepareApplicationBase());
      try{
        Class clazz=super.ivContext.getLibraryClass(libclass);
        // The parameter type is taken from the cobject table's own class, so the library class
        // must declare a public setParameters accepting that type.
        Method m=clazz.getMethod("setParameters",new Class[]{coh.getClass()});
        updateStack.addElement(new PendingInvocation(this,m,ret,
          new Object[]{coh}));

      }
      catch(Exception e){
        Log.log("[AniReader] autoGetCustomObject() "+
              "Exception occured while creating UpdateSet: "+e,0);
	    super.ivEnabled=true;
	    super.setTitleIfEmpty(e.toString());
	  }
    }
    catch(Exception e){
      super.ivEnabled=true;
      super.setTitleIfEmpty(e.toString());
      // falls Probleme beim Erzeugen kompatiblen Objektes,
      // so informiere Benutzer...
      if(component!=null&&(e instanceof AccessControlException))
        JOptionPane.showMessageDialog(component,
              LanguageResources.languageBundle.getString("Error_LibraryAccess"),
              "AniFun3",
              JOptionPane.ERROR_MESSAGE);
    }
    return ret;
  }
  
  /**
   * Reads radius, height and the x/y division counts like autoGetCone, with the flags from the
   * primitive section.
   */
  public Cylinder autoGetCylinder(Hashtable h) throws IOException{
    Hashtable primh=(Hashtable)h.get("primitive");
    int flags=toInt(primh.get("pflag"));
    return new Cylinder(toFloat(h.get("radius")),
      toFloat(h.get("height")),
      flags,
      toInt(h.get("x")),
      toInt(h.get("y")),
      null);
  }
 
  public DecalGroup autoGetDecalGroup(Hashtable h) throws IOException{
    return new DecalGroup();
  }
  
  /**
   * x, y and z form the light direction; the colour and enable flag are set later by
   * setLightAttributes.
   */
  public DirectionalLight autoGetDirectionalLight(Hashtable h) throws IOException{
    DirectionalLight ret=new DirectionalLight();
    ret.setDirection(Float.parseFloat((String)h.get("x")),
                     Float.parseFloat((String)h.get("y")),
                     Float.parseFloat((String)h.get("z")));
    
    return ret;
  }
  
  public Font autoGetFont(Hashtable h) throws IOException{
    return new Font((String)h.get("name"),
      Integer.parseInt((String)h.get("style")),
      Integer.parseInt((String)h.get("size")));
  }

  /**
   * A tolerance of -1 marks that the property is absent, and then the constructor without
   * tolerance is used. For example, tolerance=0.01 selects new Font3D(f,0.01,fe). The last Font
   * and FontExtrusion subobjects are used.
   */
  public Font3D autoGetFont3D(Hashtable h) throws IOException{
	double tolerance=-1.0;
	FontExtrusion fe=null;
	Font f=null;
    
    // Toleranz ermitteln
    if(h.get("tolerance")!=null)
      tolerance=Double.parseDouble((String)h.get("tolerance"));
	
	// Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof FontExtrusion)
		  fe=(FontExtrusion)tmp;
	    if(tmp instanceof Font)
		  f=(Font)tmp;
	  }
      
    // Fallunterscheidung...
    Font3D ret=null;
    if(tolerance>=0.0) ret=new Font3D(f,tolerance,fe);
    else ret=new Font3D(f,fe);

    return ret;
  }

  /**
   * The last Shape subobject defines the extrusion. Without one, the default FontExtrusion is
   * built and any tolerance is ignored.
   */
  public FontExtrusion autoGetFontExtrusion(Hashtable h) throws IOException{
	double tolerance=-1.0;
	Shape f=null;
    
    // Toleranz ermitteln
    if(h.get("tolerance")!=null)
      tolerance=Double.parseDouble((String)h.get("tolerance"));
	
    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof Shape)
		  f=(Shape)tmp;
	  }
      
    // Fallunterscheidung...
    FontExtrusion ret=null;
    if(f!=null){
      if(tolerance>=0.0) ret=new FontExtrusion(f,tolerance);
      else ret=new FontExtrusion(f);
    }
    if(ret==null) ret=new FontExtrusion();
    
    return ret;
  }
  
  public Group autoGetGroup(Hashtable h) throws IOException{
    return new Group();
  }
  
  /**
   * Builds an image of the size given in the imagecomp section from a cached or newly created
   * TextureLoader. If anything fails, the error is recorded and null is returned.
   */
  public ImageComponent2D autoGetImageComponent2D(Hashtable h) throws IOException{
    ImageComponent2D ret=null;
    TextureLoader tl=null;
    Hashtable comph=(Hashtable)h.get("imagecomp");
    String resuid=(String)h.get("resuid");
    
    try{
      // Gives the cached loader for this resource uid, or null on the first use of that resource.
      tl=(TextureLoader)textureLoaders.get(resuid);
    }
    catch(Exception e){}
    
    // Image ist verfuegbar?
    try{
      if(tl==null){
        Log.log("[AniReader]autoGetImageComponent2D() "+
              "Erzeuge TexturLoader fuer "+resuid);
        
        // Image aus Ressourcen holen
        CachedEntry ce=super.ivContext.getResourceRegistry().findLocalEntry(resuid);
        // The image bytes were stored by readResourceManager through addLocalEntry, which is why
        // findLocalEntry is used here.
        Image image=Toolkit.getDefaultToolkit().createImage(ce.getData());
  
        // Bild zur Weiterverarbeitung aufbereiten
        String colorFormat=AniObjectFactory.getInstance().getColorFormatName(
          toInt(comph.get("format")));
        // waitForID blocks until the image has finished loading, so TextureLoader receives
        // complete pixel data.
        MediaTracker mt=new MediaTracker(component);
        mt.addImage(image,0);
        mt.waitForID(0);
        tl=new TextureLoader(image,colorFormat,component);
        // Caching the loader lets later elements with the same resuid skip decoding.
        this.textureLoaders.put(resuid,tl);
      }
      
      // Each element scales the shared loader's image to its own width and height from the
      // imagecomp section.
      ret=tl.getScaledImage(toInt(comph.get("width")),
        toInt(comph.get("height")));
    }
    catch(Exception e){
      Log.log("[AniReader]autoGetImageComponent2D() Error while creating Image: "+e,
        0);
      super.ivEnabled=true;
      super.setTitleIfEmpty(e.toString());
    }
    
    return ret;
  }


  /**
   * The index count comes from the idgeomarray section and the vertex data from geometryarray;
   * toInt turns a missing value into 0 here. When texcoordmaplen is greater than 0, that many
   * comma-separated set indices are parsed and the constructor with texture sets is used.
   * Coordinates and indices are filled afterwards by setGeometryArrayAttributes and
   * setIndexedGeometryAttributes.
   */
  public IndexedTriangleArray autoGetIndexedTriangleArray(Hashtable h) throws IOException{
    IndexedTriangleArray ret=null;
    Hashtable harray=null;

    // Sub-Hashtables holen
    harray=(Hashtable)h.get("idgeomarray");
    Hashtable hgeomarray=(Hashtable)h.get("geometryarray");
    
    int indexCount=toInt(harray.get("indexCount"));
    int vertexCount=toInt(hgeomarray.get("vcount"));
    int vertexFormat=toInt(hgeomarray.get("vformat"));
    int texCoordSets=toInt(hgeomarray.get("texcoordsets"));
    
    int texcoordmapLength=toInt(hgeomarray.get("texcoordmaplen"));
    int[] texcoordmap=null;
    StringTokenizer st=null;
    if(texcoordmapLength>0){
      texcoordmap=new int[texcoordmapLength];
      st=new StringTokenizer((String)hgeomarray.get("texcoordmap"),",");
      for(int i=0;i<texcoordmapLength;i++)
        texcoordmap[i]=Integer.parseInt(st.nextToken());
    }
    
    // Instanziere Geometrie
    if(texcoordmap!=null)
      ret=new IndexedTriangleArray(vertexCount,vertexFormat,texCoordSets,
              texcoordmap,indexCount);
    else
      ret=new IndexedTriangleArray(vertexCount,vertexFormat,indexCount);
    
    return ret;
  }
  
  /**
   * Flags and numbers missing from the table fall back to false or 0 through the to* helpers.
   */
  public LineAttributes autoGetLineAttributes(Hashtable h) throws IOException{
    LineAttributes ret=new LineAttributes();
    ret.setLineAntialiasingEnable(toBoolean(h.get("antialiasing")));
    ret.setLinePattern(toInt(h.get("pattern")));
    ret.setLineWidth(toFloat(h.get("width")));
    ret.setPatternMask(toInt(h.get("mask")));
    ret.setPatternScaleFactor(toInt(h.get("scale")));
    return ret;
  }
  
  /**
   * The four colour triples are ambient (x, y, z), diffuse (x2, y2, z2), emissive (x3, y3, z3) and
   * specular (x4, y4, z4).
   */
  public Material autoGetMaterial(Hashtable h) throws IOException{
    Material ret=new Material();
    
    ret.setAmbientColor(Float.parseFloat((String)h.get("x")),
                       Float.parseFloat((String)h.get("y")),
                       Float.parseFloat((String)h.get("z")));
    
    ret.setDiffuseColor(Float.parseFloat((String)h.get("x2")),
                       Float.parseFloat((String)h.get("y2")),
                       Float.parseFloat((String)h.get("z2")));
    
    ret.setEmissiveColor(Float.parseFloat((String)h.get("x3")),
                       Float.parseFloat((String)h.get("y3")),
                       Float.parseFloat((String)h.get("z3")));
    
    ret.setSpecularColor(Float.parseFloat((String)h.get("x4")),
                       Float.parseFloat((String)h.get("y4")),
                       Float.parseFloat((String)h.get("z4")));
    
    // Boolean.valueOf returns true only for "true" in any case; a missing property gives false.
    ret.setLightingEnable(Boolean.valueOf((String)h.get("lightingenable")));
    ret.setShininess(Float.parseFloat((String)h.get("shininess")));
    
    return ret;
  }  

  /**
   * findSharedEntry matches the addSharedEntry that readResourceManager uses for MIDI streams. A
   * failure is logged at level 1 and does not mark the load as failed.
   */
  public MIDIKey autoGetMIDIKey(Hashtable h) throws IOException{
    MIDIKey ret=new MIDIKey();
    try{
      ret.setEntry(super.ivContext.getResourceRegistry().
        findSharedEntry((String)h.get("resuid")));
    }
    catch(Exception e){
      Log.log("[AniReader] Exception while creating MIDIKey: "+
        e,1);
    }
    return ret;
  }
  
  public MIDITrack autoGetMIDITrack(Hashtable h) throws IOException{
    MIDITrack ret=new MIDITrack();
    ret.setVolume(Float.parseFloat((String)h.get("gain")));
    ret.setPan(Float.parseFloat((String)h.get("pan")));
    return ret;
  }
  
  /**
   * len gives the number of weights parsed from weights and the size of the geometry array, which
   * the GeometryArray subobjects fill in file order. For example, len=2 with weights "0.25,0.75"
   * expects two GeometryArrays. The last Appearance and Bounds win, and the bounds become the
   * collision bounds.
   */
  public Morph autoGetMorph(Hashtable h) throws IOException{
    Morph ret=null;
    int length=toInt(h.get("len"));
    StringTokenizer st=null;
    double[] weights=new double[length];
    GeometryArray[] ga=new GeometryArray[length];
    int geomCur=0;
    Appearance app=null;
    Bounds bnds=null;
    
    // Gewichte setzen
    st=new StringTokenizer((String)h.get("weights"),",");
    for(int i=0;i<length;i++)
      weights[i]=toDouble(st.nextToken());

    // Sub-Objekte betrachten
    Object tmp=null;
    Vector subobjects=(Vector)h.get("subobject");
    if(subobjects!=null)
      for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof GeometryArray){
		  ga[geomCur++]=(GeometryArray)tmp;
		  continue;
		}
		if(tmp instanceof Appearance)
		  app=(Appearance)tmp;
		if(tmp instanceof Bounds)
		  bnds=(Bounds)tmp;
	  }
	
	ret=new Morph(ga);
	ret.setWeights(weights);
	ret.setAppearance(app);
	ret.setCollisionBounds(bnds);
		  
    return ret;
  }  

  /**
   * The nested Morph defines morphCount as the number of its weights. The weights property holds
   * len rows of morphCount values, row after row. For example, 2 knots and 3 geometries need 6
   * values, and weights[1][0] is the fourth. A fresh Alpha is used until setInterpolatorAttributes
   * supplies the nested one.
   */
  public MorphInterpolator autoGetMorphInterpolator(Hashtable h) throws IOException{
    MorphInterpolator ret=null;
    
    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	Morph morph=null;
	int keyCount=Integer.parseInt((String)h.get("len"));
	int morphCount=0;
	
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof Morph){
	      morph=(Morph)tmp;
          morphCount=morph.getWeights().length;
		  continue;
		}
	  }
    
    float[] knots=new float[keyCount];   // Knot-Angaben
	StringTokenizer st=new StringTokenizer((String)h.get("knot"),",");
	for(int i=0;i<knots.length;i++)
	  knots[i]=Float.parseFloat(st.nextToken());
	
	// Gewichtsvektoren laden
	double[][] weights=new double[keyCount][morph.getWeights().length];
	st=new StringTokenizer((String)h.get("weights"),",");
	for(int i=0;i<knots.length;i++)
	  for(int j=0;j<morphCount;j++)
	    weights[i][j]=toDouble(st.nextToken());
	
	ret=new MorphInterpolator(new Alpha(),morph,knots,weights);
    
    return ret;
  }

  public OrderedGroup autoGetOrderedGroup(Hashtable h) throws IOException{
    return new OrderedGroup();
  }
  
  public PointAttributes autoGetPointAttributes(Hashtable h) throws IOException{
    PointAttributes ret=new PointAttributes();
    ret.setPointAntialiasingEnable(toBoolean(h.get("antialiasing")));
    ret.setPointSize(toFloat(h.get("size")));
    return ret;
  }
  
  public PointLight autoGetPointLight(Hashtable h) throws IOException{
    return new PointLight();
  }
  
  public PolygonAttributes autoGetPolygonAttributes(Hashtable h) throws IOException{
    PolygonAttributes ret=new PolygonAttributes();
    ret.setBackFaceNormalFlip(Boolean.valueOf((String)h.get("bfnflip")));
    ret.setCullFace(Integer.parseInt((String)h.get("cullf")));
    ret.setPolygonMode(Integer.parseInt((String)h.get("mode")));
    ret.setPolygonOffset(Float.parseFloat((String)h.get("off")));
    ret.setPolygonOffsetFactor(Float.parseFloat((String)h.get("ofactor")));
    return ret;
  }
  
  /**
   * A Transform3D subobject is the axis, x is the start position and x2 the end position. The
   * target is resolved or deferred as in the other interpolators. applyTransform may later replace
   * the axis with the transform held in the UserData.
   */
  public PositionInterpolator autoGetPositionInterpolator(Hashtable h) throws IOException{
    TransformGroup tg=null;
    Transform3D trans=null;
    boolean delayTarget=false;
    String targetUid=null;

    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof Transform3D){
		  trans=(Transform3D)tmp;
		  continue;
		}
		if(tmp instanceof TransformGroup){
		  tg=(TransformGroup)tmp;
		  continue;
		}
		if(tmp instanceof String)
		  targetUid=(String)tmp;
	  }
	
	// Sub-Objekte muessen erzeugt werden
	if(tg==null){
      tg=new TransformGroup();
      delayTarget=true;
	}
	PositionInterpolator ret=new PositionInterpolator(new Alpha(),tg);
	ret.setAxisOfTranslation(trans);
	ret.setStartPosition(Float.parseFloat((String)h.get("x")));
	ret.setEndPosition(Float.parseFloat((String)h.get("x2")));
    
	// Zielverknuepfung
	if(delayTarget){
	  try{
        Class clazz=Class.forName("javax.media.j3d.PositionInterpolator");
        Method m=clazz.getMethod("setTarget",new Class[]{
                      Class.forName("javax.media.j3d.TransformGroup")});
                      
        updateStack.addElement(new PendingInvocation(this,m,ret,
          new Object[]{targetUid}));
      }
      catch(Exception e){
        Log.log("[AniReader] autoGetPositionInterpolator() "+
              "Exception occured while creating UpdateSet: "+e,0);
	    super.ivEnabled=true;
	    super.setTitleIfEmpty(e.toString());
	  }
	}
    
    return ret;
  }

  /**
   * knot holds len values and pos three per key. For example, len=2 with pos "0,0,0,1,2,3" gives
   * the path from (0,0,0) to (1,2,3). Missing tokens throw NoSuchElementException, which
   * readElement logs.
   */
  public PositionPathInterpolator autoGetPositionPathInterpolator(Hashtable h)
                            throws IOException{
    TransformGroup tg=null;
    Transform3D trans=null;
    boolean delayTarget=false;
    String targetUid=null;
    int keyCount=Integer.parseInt((String)h.get("len"));

    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	float[] knots=new float[keyCount];   // Knot-Angaben
	Point3f[] pos=new Point3f[keyCount]; // Pfad-Positionen

	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof Transform3D){
		  trans=(Transform3D)tmp;
		  continue;
		}
		if(tmp instanceof TransformGroup){
		  tg=(TransformGroup)tmp;
		  continue;
		}
		if(tmp instanceof String)
		  targetUid=(String)tmp;
	  }
	
	// Knot-Angaben sollten gesetzt sein...
	StringTokenizer st=new StringTokenizer((String)h.get("knot"),",");
	for(int i=0;i<knots.length;i++)
	  knots[i]=Float.parseFloat(st.nextToken());
	
	// Fuellt die Positionsangaben
	st=new StringTokenizer((String)h.get("pos"),",");
	for(int i=0;i<pos.length;i++)
	  pos[i]=new Point3f(Float.parseFloat(st.nextToken()),
	    Float.parseFloat(st.nextToken()),
        Float.parseFloat(st.nextToken()));
	
	// Sub-Objekte muessen erzeugt werden
	if(tg==null){
      tg=new TransformGroup();
      delayTarget=true;
	}
    PositionPathInterpolator ret=new PositionPathInterpolator(
        new Alpha(),tg,trans,knots,pos);
    
	// Zielverknuepfung
	if(delayTarget){
	  try{
        Class clazz=Class.forName("javax.media.j3d.PositionPathInterpolator");
        Method m=clazz.getMethod("setTarget",new Class[]{
                      Class.forName("javax.media.j3d.TransformGroup")});
                      
        updateStack.addElement(new PendingInvocation(this,m,ret,
          new Object[]{targetUid}));
      }
      catch(Exception e){
        Log.log("[AniReader] autoGetPositionPathInterpolator() "+
              "Exception occured while creating UpdateSet: "+e,0);
	    super.ivEnabled=true;
	    super.setTitleIfEmpty(e.toString());
	  }
	}
    
    return ret;
  }

  /**
   * Unlike autoGetIndexedTriangleArray, all four counts are required here, since Integer.parseInt
   * rejects null. The texture coordinate map is read the same way.
   */
  public QuadArray autoGetQuadArray(Hashtable h) throws IOException{
    QuadArray ret=null;
    Hashtable harray=null;
    
    // Sub-Hashtables holen ...
    harray=(Hashtable)h.get("geometryarray");
    int vertexCount=Integer.parseInt((String)harray.get("vcount"));
    int vertexFormat=Integer.parseInt((String)harray.get("vformat"));
    int texCoordSets=Integer.parseInt((String)harray.get("texcoordsets"));
    
    int texcoordmapLength=Integer.parseInt((String)harray.get("texcoordmaplen"));
    int[] texcoordmap=null;
    StringTokenizer st=null;
    if(texcoordmapLength>0){
      texcoordmap=new int[texcoordmapLength];
      st=new StringTokenizer((String)harray.get("texcoordmap"),",");
      for(int i=0;i<texcoordmapLength;i++)
        texcoordmap[i]=Integer.parseInt(st.nextToken());
    }
    
    // Instanziere Geometrie
    if(texcoordmap!=null)
      ret=new QuadArray(vertexCount,vertexFormat,texCoordSets,texcoordmap);
    else
      ret=new QuadArray(vertexCount,vertexFormat);
    
    return ret;
  }
  
  /**
   * Missing entries fall back to 0 or false through the to* helpers, so an absent visible property
   * hides the geometry.
   */
  public RenderingAttributes autoGetRenderingAttributes(Hashtable h) throws IOException{
    RenderingAttributes ret=new RenderingAttributes();
    ret.setAlphaTestFunction(toInt(h.get("atf")));
    ret.setAlphaTestValue(toFloat(h.get("atv")));
    ret.setDepthBufferEnable(toBoolean(h.get("denable")));
    ret.setDepthBufferWriteEnable(toBoolean(h.get("dwenable")));
    ret.setIgnoreVertexColors(toBoolean(h.get("ignorevc")));
    ret.setRasterOp(toInt(h.get("rop")));
    ret.setRasterOpEnable(toBoolean(h.get("ropenable")));
    ret.setVisible(toBoolean(h.get("visible")));
    return ret;
  }
  
  /**
   * min and max give the angle range. The Transform3D subobject is the axis, and the target is
   * resolved or deferred as in autoGetPositionInterpolator.
   */
  public RotationInterpolator autoGetRotationInterpolator(Hashtable h) throws IOException{
    TransformGroup tg=null;
    Transform3D trans=null;
    boolean delayTarget=false;
    String targetUid=null;

    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof Transform3D){
		  trans=(Transform3D)tmp;
		  continue;
		}
		if(tmp instanceof TransformGroup){
		  tg=(TransformGroup)tmp;
		  continue;
		}
		if(tmp instanceof String)
		  targetUid=(String)tmp;
	  }
	
	// Sub-Objekte muessen erzeugt werden
	if(tg==null){
      tg=new TransformGroup();
      delayTarget=true;
	}
	RotationInterpolator ret=new RotationInterpolator(new Alpha(),tg);
	ret.setAxisOfRotation(trans);
	ret.setMinimumAngle(Float.parseFloat((String)h.get("min")));
	ret.setMaximumAngle(Float.parseFloat((String)h.get("max")));
    
	// Zielverknuepfung
	if(delayTarget){
	  try{
        Class clazz=Class.forName("javax.media.j3d.RotationInterpolator");
        Method m=clazz.getMethod("setTarget",new Class[]{
                      Class.forName("javax.media.j3d.TransformGroup")});
                      
        updateStack.addElement(new PendingInvocation(this,m,ret,
          new Object[]{targetUid}));
      }
      catch(Exception e){
        Log.log("[AniReader] autoGetRotationInterpolator() "+
              "Exception occured while creating UpdateSet: "+e,0);
	    super.ivEnabled=true;
	    super.setTitleIfEmpty(e.toString());
	  }
	}
    
    return ret;
  }

  /**
   * min and max give the scale range. The Transform3D subobject is the axis, and the target is
   * resolved or deferred as in autoGetPositionInterpolator.
   */
  public ScaleInterpolator autoGetScaleInterpolator(Hashtable h) throws IOException{
    TransformGroup tg=null;
    Transform3D trans=null;
    boolean delayTarget=false;
    String targetUid=null;

    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof Transform3D){
		  trans=(Transform3D)tmp;
		  continue;
		}
		if(tmp instanceof TransformGroup){
		  tg=(TransformGroup)tmp;
		  continue;
		}
		if(tmp instanceof String)
		  targetUid=(String)tmp;
	  }
	
	// Sub-Objekte muessen erzeugt werden
	if(tg==null){
	  tg=new TransformGroup();
      delayTarget=true;
	}
	ScaleInterpolator ret=new ScaleInterpolator(new Alpha(),tg);
	ret.setAxisOfScale(trans);
	ret.setMinimumScale(Float.parseFloat((String)h.get("min")));
	ret.setMaximumScale(Float.parseFloat((String)h.get("max")));
    
    // Zielverknuepfung
	if(delayTarget){
	  try{
        Class clazz=Class.forName("javax.media.j3d.ScaleInterpolator");
        Method m=clazz.getMethod("setTarget",new Class[]{
                      Class.forName("javax.media.j3d.TransformGroup")});
                      
        updateStack.addElement(new PendingInvocation(this,m,ret,
          new Object[]{targetUid}));
      }
      catch(Exception e){
        Log.log("[AniReader] autoGetScaleInterpolator() "+
              "Exception occured while creating UpdateSet: "+e,0);
	    super.ivEnabled=true;
	    super.setTitleIfEmpty(e.toString());
	  }
	}
    
    return ret;
  }

  /**
   * Start time and duration are applied afterwards by setKeyAttributes, because readElement checks
   * for Key.
   */
  public SceneGraphKey autoGetSceneGraphKey(Hashtable h) throws IOException{
    return new SceneGraphKey();
  }
  
  /**
   * The last Node subobject becomes the track's node. If that node carries a UserData, the track
   * is also registered there, so the node can reach its track.
   */
  public SceneGraphTrack autoGetSceneGraphTrack(Hashtable h) throws IOException{
    SceneGraphTrack ret=new SceneGraphTrack();
    // Sub-Objekte betrachten
	Vector subobjects=(Vector)h.get("subobject");
	Object tmp=null;
	Node node=null;
	if(subobjects!=null)
	  for(Enumeration enumObjects=subobjects.elements();
			enumObjects.hasMoreElements();){
	    if((tmp=enumObjects.nextElement()) instanceof Node)
		  node=(Node)tmp;
	  }
    ret.setNode(node);
    
    // ---------- UserData referenzieren ----------
    if(node!=null&&node.getUserData() instanceof UserData){
      ((UserData)node.getUserData()).setSceneGraphTrack(ret);
    }
    
    return ret;
  }

  public Shape3D autoGetShape3D(Hashtable h) throws IOException{
    return new Shape3D();
  }
  
  /**
   * x is passed as the division count, and the flags come from the primitive section.
   */
  public Sphere autoGetSphere(Hashtable h) throws IOException{
    Hashtable primh=(Hashtable)h.get("primitive");
    int flags=toInt(primh.get("pflag"));
    return new Sphere(toFloat(h.get("radius")),
      flags,
      toInt(h.get("x")),
      null);
  }

  /**
   * x, y and z form the direction, c the concentration and sa the spread angle. The position and
   * attenuation follow in setPointLightAttributes, because SpotLight extends PointLight.
   */
  public SpotLight autoGetSpotLight(Hashtable h) throws IOException{
    SpotLight ret=new SpotLight();
    ret.setDirection(toFloat(h.get("x")),
                     toFloat(h.get("y")),
                     toFloat(h.get("z")));
    ret.setConcentration(toFloat(h.get("c")));
    ret.setSpreadAngle(toFloat(h.get("sa")));
    return ret;
  }

  /**
   * The generation mode and format go into the constructor. planes, planet and planer each hold
   * four comma-separated plane coefficients for S, T and R.
   */
  public TexCoordGeneration autoGetTexCoordGeneration(Hashtable h) throws IOException{
    TexCoordGeneration ret=null;
    Vector4f planeS=null;
    Vector4f planeT=null;
    Vector4f planeR=null;
    StringTokenizer st=null;
    int genmode=toInt(h.get("mode"));
    int genformat=toInt(h.get("format"));
    ret=new TexCoordGeneration(genmode,genformat);
    
    ret.setEnable(toBoolean(h.get("enable")));
    
    // PlaneS setzen
    st=new StringTokenizer((String)h.get("planes"),",");
    planeS=new Vector4f(toFloat(st.nextToken()),
                      toFloat(st.nextToken()),
                      toFloat(st.nextToken()),
                      toFloat(st.nextToken()));
    ret.setPlaneS(planeS);
    
    // PlaneT setzen
    st=new StringTokenizer((String)h.get("planet"),",");
    planeT=new Vector4f(toFloat(st.nextToken()),
                      toFloat(st.nextToken()),
                      toFloat(st.nextToken()),
                      toFloat(st.nextToken()));
    ret.setPlaneT(planeT);
    
    // PlaneR setzen
    st=new StringTokenizer((String)h.get("planer"),",");
    planeR=new Vector4f(toFloat(st.nextToken()),
                      toFloat(st.nextToken()),
                      toFloat(st.nextToken()),
                      toFloat(st.nextToken()));
    ret.setPlaneR(planeR);
    
    return ret;
  }
  
  /**
   * Elements of class Text2D are built as AniText2D from the same properties.
   */
  public Object autoGetText2D(Hashtable h) throws IOException{
    return autoGetAniText2D(h);
  }

  /**
   * align, cspace, path and the position x, y, z are read first. The last Font3D subobject is used
   * as the font, and text becomes the string.
   */
  public Text3D autoGetText3D(Hashtable h) throws IOException{
    Text3D text3D=new Text3D();
    text3D.setAlignment(Integer.parseInt((String)h.get("align")));
    text3D.setCharacterSpacing(Float.parseFloat((String)h.get("cspace")));
    text3D.setPath(Integer.parseInt((String)h.get("path")));
    text3D.setPosition(new Point3f(Float.parseFloat((String)h.get("x")),
      Float.parseFloat((String)h.get("y")),
      Float.parseFloat((String)h.get("z"))));

    // Sub-Objekte betrachten
    Vector subobjects=(Vector)h.get("subobject");
    Object tmp=null;
    if(subobjects!=null)
      for(Enumeration enumObjects=subobjects.elements();
		enumObjects.hasMoreElements();){
        if((tmp=enumObjects.nextElement()) instanceof Font3D)
      	text3D.setFont3D((Font3D)tmp);
      }
    text3D.setString((String)h.get("text"));
    return text3D;
  }
  
  /**
   * The mipmap mode, format, width and height come from the nested texture section. The images and
   * filters are set later by setTextureMapAttributes.
   */
  public Texture2D autoGetTexture2D(Hashtable h) throws IOException{
    Hashtable texh=(Hashtable)h.get("texture");
    return new Texture2D(toInt(texh.get("mmmode")),
      toInt(texh.get("format")),
      toInt(texh.get("width")),
      toInt(texh.get("height")));
  }
  
  /**
   * r, g, b and a form the blend colour. pcmode is the perspective correction mode and mode the
   * texture mode.
   */
  public TextureAttributes autoGetTextureAttributes(Hashtable h) throws IOException{
    TextureAttributes ret=new TextureAttributes();
    ret.setTextureBlendColor(new Color4f(Float.parseFloat((String)h.get("r")),
      Float.parseFloat((String)h.get("g")),
      Float.parseFloat((String)h.get("b")),
      Float.parseFloat((String)h.get("a"))));
    ret.setPerspectiveCorrectionMode(toInt(h.get("pcmode")));
    ret.setTextureMode(toInt(h.get("mode")));
    return ret;
  }

  /**
   * matrix holds the matrix elements in row order, normally 16 values for the 4x4 matrix. The
   * array length follows the token count.
   */
  public Transform3D autoGetTransform3D(Hashtable h) throws IOException{
    Transform3D ret=new Transform3D();
    double[] tmp=null;
    
    StringTokenizer st=new StringTokenizer((String)h.get("matrix"),",");
    tmp=new double[st.countTokens()];
    for(int i=0;i<tmp.length;i++)
      tmp[i]=Double.parseDouble(st.nextToken());
    ret.set(tmp);
    
    return ret;
  }
  /**
   * Stores the rotation angles, translations, per-axis scales and uniform scale on public fields.
   * applyTransform converts them with toTransform3D once the log sits in an object's UserData.
   */
  public Transform3DLog autoGetTransform3DLog(Hashtable h) throws IOException{
    Transform3DLog ret=new Transform3DLog();
    ret.rotX=Double.parseDouble((String)h.get("anglex"));
    ret.rotY=Double.parseDouble((String)h.get("angley"));
    ret.rotZ=Double.parseDouble((String)h.get("anglez"));
    ret.transX=Double.parseDouble((String)h.get("transx"));
    ret.transY=Double.parseDouble((String)h.get("transy"));
    ret.transZ=Double.parseDouble((String)h.get("transz"));
    ret.scaleX=Double.parseDouble((String)h.get("scalex"));
    ret.scaleY=Double.parseDouble((String)h.get("scaley"));
    ret.scaleZ=Double.parseDouble((String)h.get("scalez"));
    ret.scale=Double.parseDouble((String)h.get("uscale"));
    return ret;
  }
  
  public TransformGroup autoGetTransformGroup(Hashtable h) throws IOException{
    return new TransformGroup();
  }
  
  /**
   * The destination and source blend functions, the transparency value and the mode are all
   * required.
   */
  public TransparencyAttributes autoGetTransparencyAttributes(Hashtable h) throws IOException{
    TransparencyAttributes ret=new TransparencyAttributes();
    ret.setDstBlendFunction(Integer.parseInt((String)h.get("dstblend")));
    ret.setSrcBlendFunction(Integer.parseInt((String)h.get("srcblend")));
    ret.setTransparency(Float.parseFloat((String)h.get("trans")));
    ret.setTransparencyMode(Integer.parseInt((String)h.get("mode")));
    return ret;
  }
  
  /**
   * The first subobject is taken as the TransparencyAttributes target. max and min bound the
   * transparency range. The Alpha comes from setInterpolatorAttributes.
   */
  public TransparencyInterpolator autoGetTransparencyInterpolator(Hashtable h) throws IOException{
    TransparencyInterpolator ret=null;
    
    ret=new TransparencyInterpolator(new Alpha(),
      (TransparencyAttributes)(((Vector)h.get("subobject")).elements().nextElement()));
    ret.setMaximumTransparency(Float.parseFloat((String)h.get("max")));
    ret.setMinimumTransparency(Float.parseFloat((String)h.get("min")));
    return ret;
  }

  /**
   * Reads the same counts and texture coordinate map as autoGetQuadArray, with all values
   * required.
   */
  public TriangleArray autoGetTriangleArray(Hashtable h) throws IOException{
    TriangleArray ret=null;
    Hashtable harray=null;
    
    // Sub-Hashtables holen ...
    harray=(Hashtable)h.get("geometryarray");
    int vertexCount=Integer.parseInt((String)harray.get("vcount"));
    int vertexFormat=Integer.parseInt((String)harray.get("vformat"));
    int texCoordSets=Integer.parseInt((String)harray.get("texcoordsets"));
    
    int texcoordmapLength=Integer.parseInt((String)harray.get("texcoordmaplen"));
    int[] texcoordmap=null;
    StringTokenizer st=null;
    if(texcoordmapLength>0){
      texcoordmap=new int[texcoordmapLength];
      st=new StringTokenizer((String)harray.get("texcoordmap"),",");
      for(int i=0;i<texcoordmapLength;i++)
        texcoordmap[i]=Integer.parseInt(st.nextToken());
    }
    
    // Instanziere Geometrie
    if(texcoordmap!=null)
      ret=new TriangleArray(vertexCount,vertexFormat,texCoordSets,texcoordmap);
    else
      ret=new TriangleArray(vertexCount,vertexFormat);
    
    return ret;
  }
  
  /**
   * resuid becomes the path and visible the enabled flag. A Transform3DLog subobject becomes the
   * transform. Any other subobject becomes the nested user data, with the last one winning; for
   * example, a BranchGroup that setSceneGraphObjectAttributes later uses as background geometry.
   */
  public UserData autoGetUserData(Hashtable h) throws IOException{
    UserData ret=new UserData();
    String name=(String)h.get("name");
    boolean visible=toBoolean(h.get("visible"));
    int type=Integer.parseInt((String)h.get("type"));
    String resuid=(String)h.get("resuid");

    Vector subobjects=(Vector)h.get("subobject");

    ret.setName(name);
    ret.setEnabled(visible);
    ret.setType(type);
    ret.setPath(resuid);

    if(subobjects!=null){
      Object tmp=null;
      // Objekte betrachten
      for(Enumeration enumObject=subobjects.elements();
          enumObject.hasMoreElements();){
        tmp=enumObject.nextElement();

	// gefundene Objekte zuordnen
        if(tmp instanceof Transform3DLog)
          ret.setTransform((Transform3DLog)tmp);
        else
          ret.setUserData(tmp);
      }
    }
    return ret;
  }

  /**
   * radius is the activation radius and policy the view attach policy.
   */
  public ViewPlatform autoGetViewPlatform(Hashtable h) throws IOException{
    ViewPlatform ret=new ViewPlatform();
    ret.setActivationRadius(Float.parseFloat((String)h.get("radius")));
    ret.setViewAttachPolicy(Integer.parseInt((String)h.get("policy")));
    return ret;
  }
  
  /**
   * Setzt Transformationsinformation
   */
  private void applyTransform(Object target){
    // Acts only when the target carries a UserData whose transform is set, so null or plain
    // objects pass through. The Transform3DLog is converted and applied according to the target
    // type. For an interpolator, this replaces the axis taken from its Transform3D subobject.
    // Types not listed are logged at level 1.
    Transform3D trans=null;

    if(target instanceof SceneGraphObject &&
        ((SceneGraphObject)target).getUserData() instanceof UserData &&
          ((UserData)((SceneGraphObject)target).getUserData()).getTransform()!=null){
      
      // Transform-Daten holen
      trans=((UserData)((SceneGraphObject)target).getUserData()).
                        getTransform().toTransform3D();    

      // richtiges Objekt wählen
      if(target instanceof TransformGroup)
        ((TransformGroup)target).setTransform(trans);
      else if(target instanceof TextureAttributes)
        ((TextureAttributes)target).setTextureTransform(trans);
      else if(target instanceof PositionInterpolator)
        ((PositionInterpolator)target).setAxisOfTranslation(trans);
      else if(target instanceof RotationInterpolator)
        ((RotationInterpolator)target).setAxisOfRotation(trans);
      else if(target instanceof ScaleInterpolator)
        ((ScaleInterpolator)target).setAxisOfScale(trans);
      else if(target instanceof PositionPathInterpolator)
        ((PositionPathInterpolator)target).setAxisOfTranslation(trans);
      else if(target instanceof AniRotationPathInterpolator)
        ((AniRotationPathInterpolator)target).setAxisOfRotation(trans);
      else if(target instanceof AniRotPosPathInterpolator)
        ((AniRotPosPathInterpolator)target).setAxisOfRotPos(trans);
      else if(target instanceof AniRotPosScalePathInterpolator)
        ((AniRotPosScalePathInterpolator)target).setAxisOfRotPosScale
          (trans);
      else Log.log("[AniReader]checkTransform() "+
      "unresolved Transform3DLog-Information for Object "+
      target.getClass().getName(),1);
    }
  }  
  
  /**
   * Calls attachIndex on the context with this reader, then returns whatever setApplicationBase
   * stored.
   */
  private AniApplicationBase prepareApplicationBase(){
    super.ivContext.attachIndex(this);
    return this.applicationBase;
  }
  
  /**
   * Reads one object block after its opening tag, up to the matching closing tag, and returns the
   * built object. A key=value token goes into the current table. A nested object is read
   * recursively first and appended to the current subobject list, so parents always receive fully
   * built children. Section tags such as key, node or geometryarray open a new table stored under
   * that name in the top-level table.
   */
  private Object readElement()throws IOException{
    Object ret=null;
    String tmp=null;
    Vector subobjects=null;
    Hashtable cHashtable=null;
    Hashtable elems=new Hashtable();
    // cHashtable is the table that receives properties and subobjects. It starts as the element's
    // top-level table elems.
    cHashtable=elems;
    
    // alle Objekte bearbeiten ...
    while(!(tmp=readToken()).equals(closingTag("object"))){
      // The subobject list is created lazily on the first nested object and stored under the key
      // subobject of the current table.
      if(tmp.equals(openingTag("object"))){         // Objekt enthalten?

        // Objekte ggf. anlegen und in Hashtable uebernehmen
        if(subobjects==null){
          subobjects=new Vector(0,1);
          cHashtable.put("subobject",subobjects);
        }

        // Objekt einfuegen
        subobjects.addElement(readElement());
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("key"))){         // Key Attribute?
        // Resetting subobjects makes objects nested inside this section go into the section
        // table's own subobject list, which setters such as setKeyAttributes read.
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("key",cHashtable);   // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("soundkey"))){    // SoundKey Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("soundkey",cHashtable);  // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("track"))){       // Track Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("track",cHashtable);     // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("node"))){        // Node Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("node",cHashtable);      // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("primitive"))){   // Primitive Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("primitive",cHashtable);      // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("group"))){           // Group Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("group",cHashtable);       // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("scobject"))){       // SceneGraphObject Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("scobject",cHashtable);    // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("behavior"))){       // Behavior Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("behavior",cHashtable);    // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("interpolator"))){   // Interpolator Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("interpolator",cHashtable);    // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("shape3d"))){   // Shape3D Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("shape3d",cHashtable);    // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("geometryarray"))){   // GeometryArray Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("geometryarray",cHashtable);    // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("idgeomarray"))){   // IndexedGeometryArray Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("idgeomarray",cHashtable);    // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("light"))){   // Light Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("light",cHashtable);    // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("plight"))){   // PointLight Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("plight",cHashtable);    // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("texture"))){   // Textur Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("texture",cHashtable);    // in Hashtabelle setzen
        continue;
      }
      
      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("imagecomp"))){   // ImageComponent Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("imagecomp",cHashtable);    // in Hashtabelle setzen
        continue;
      }

      //------------------------------------------------------------
      // bedarfsweise neue Hashtabellen anlegen
      else if(tmp.equals(openingTag("cobject"))){   // CustomObject Attribute?
        cHashtable=new Hashtable();
        subobjects=null;
        elems.put("cobject",cHashtable);    // in Hashtabelle setzen
        continue;
      }

      //------------------------------------------------------------
      // Ende des aktuellen Objektes?
      else if(tmp.startsWith("</")){
        // Any closing tag other than the object's own, which the loop condition catches first,
        // ends the current section. The top-level subobject list is restored so that later nested
        // objects append to it.
        cHashtable=elems;
        subobjects=(Vector)cHashtable.get("subobject");
        continue;
      }
      
      else if(tmp.equals(openingTag("darray"))){   // DoubleArray?
        // The array is stored under its name in the current section table; for example, coords
        // inside geometryarray for setGeometryArrayAttributes.
        readDoubleArray(cHashtable);
        continue;
      }
      else if(tmp.equals(openingTag("farray"))){   // FloatArray?
        readFloatArray(cHashtable);
        continue;
      }
      else if(tmp.equals(openingTag("barray"))){   // ByteArray?
        readBinary(cHashtable);
        continue;
      }
      
      // Property hinzufuegen
      putProperty(cHashtable,tmp);
    }
    
    // pruefen ob Behandlung erforderlich
    if(objectsByUid.containsKey(cHashtable.get("uid")))
      return objectsByUid.get(cHashtable.get("uid"));
    
    // Objekte auswerten
    try{
      // An element whose uid was already in objectsByUid was returned above as the existing
      // instance, which is how one node can be referenced from several places. A block without a
      // class is a reference: its uid string is returned, for the factories to queue or resolve.
      String clsname=(String)cHashtable.get("class");
      
      if(clsname==null)
        return cHashtable.get("uid");
      
      // UID einfuegen
      if(classNamesByUid.containsKey(cHashtable.get("uid")))
        Log.log("[AniReader]::getSceneGraphElement(): Doppelte UID: "+
          cHashtable.get("uid"),0);
      else classNamesByUid.put(cHashtable.get("uid"),clsname);
      
      // For example, javax.media.j3d.TransformGroup becomes autoGetTransformGroup. getMethod finds
      // only public methods with a single Hashtable parameter, which is why every factory here is
      // public.
      String className=clsname.substring(clsname.lastIndexOf(".")+1);
      Method m=getClass().getMethod(this.methodPrefix+className,
                      new Class[]{cHashtable.getClass()});
      ret=m.invoke(this,new Object[]{cHashtable});
      
      // ---------- Lade-Fortschritt merken ----------
      if(ret instanceof Node||
         ret instanceof Key){
        // Only Node and Key results count toward progress, together with the resource streams
        // counted in readResourceManager.
        loadedCount++;
        updateProgress();
      }
      
      // ---------- Initialisierungen ----------
      if(ret instanceof Key)
        setKeyAttributes((Key)ret,(Hashtable)cHashtable.get("key"));
      // The type checks are not exclusive, so an object passes through every setter its class
      // hierarchy matches, down to Node and SceneGraphObject. For example, a TransformGroup gets
      // setGroupAttributes, setNodeAttributes and setSceneGraphObjectAttributes in that order.
      if(ret instanceof SoundKey)
        setSoundKeyAttributes((SoundKey)ret,(Hashtable)cHashtable.get("soundkey"));
      if(ret instanceof Track)
        setTrackAttributes((Track)ret,(Hashtable)cHashtable.get("track"));
      if(ret instanceof Texture)
        setTextureMapAttributes((Texture)ret,(Hashtable)cHashtable.get("texture"));
      if(ret instanceof ImageComponent)
        setImageComponentAttributes((ImageComponent)ret,
          (Hashtable)cHashtable.get("imagecomp"));
      if(ret instanceof Light)
        setLightAttributes((Light)ret,(Hashtable)cHashtable.get("light"));
      if(ret instanceof PointLight)
        setPointLightAttributes((PointLight)ret,(Hashtable)cHashtable.get("plight"));
      if(ret instanceof GeometryArray)
        setGeometryArrayAttributes((GeometryArray)ret,
          (Hashtable)cHashtable.get("geometryarray"));
      // Runs after setGeometryArrayAttributes, so the vertex data is in place before the index
      // lists are written.
      if(ret instanceof IndexedGeometryArray)
        setIndexedGeometryAttributes((IndexedGeometryArray)ret,
          (Hashtable)cHashtable.get("idgeomarray"));
      if(ret instanceof Shape3D)
        setShape3DAttributes((Shape3D)ret,(Hashtable)cHashtable.get("shape3d"));
      if(ret instanceof Interpolator)
        setInterpolatorAttributes((Interpolator)ret,
          (Hashtable)cHashtable.get("interpolator"));
      if(ret instanceof Behavior)
        setBehaviorAttributes((Behavior)ret,(Hashtable)cHashtable.get("behavior"));
      if(ret instanceof Primitive)
        setPrimitiveAttributes((Primitive)ret,(Hashtable)cHashtable.get("primitive"));
      if(ret instanceof Group)
        setGroupAttributes((Group)ret,(Hashtable)cHashtable.get("group"));
      if(ret instanceof Node)
        setNodeAttributes((Node)ret,(Hashtable)cHashtable.get("node"));
      // Runs last among the setters because it attaches the UserData that applyTransform below
      // reads.
      if(ret instanceof SceneGraphObject)
        setSceneGraphObjectAttributes((SceneGraphObject)ret,
          (Hashtable)cHashtable.get("scobject"));
      
      // The object is registered only after all setters succeed. A later block with the same uid
      // then receives this instance, and flushUpdateStack can resolve the uid.
      if(ret!=null)
        objectsByUid.put(cHashtable.get("uid"),ret);
      
      // ---------- prüfen ob und welche Transform-Daten ----------
      applyTransform(ret);
      
      // Verbindung entfernen
      classNamesByUid.remove(cHashtable.get("uid"));
    }
    catch(Exception e){
      // When a setter failed, ret already holds the object. It is then returned unregistered and
      // without its transform, and its class name entry stays until readScene clears the table.
      Log.log("[AniReader] Failed AutoGetting "+cHashtable.get("class")+
            " Reason: "+e,0);
      super.ivEnabled=true;
      super.setTitleIfEmpty(e.getMessage());
    }

    return ret;
  }
  
  /**
   * Runs one complete load, then always cleans up, whether or not an exception stopped the
   * reading. Resources are read before the scene so that the image and audio factories find their
   * registry entries. The mixer is read after the scene so that tracks can still reach scene nodes
   * through objectsByUid, which is cleared only at the end.
   */
  private boolean readScene(Component comp) throws IOException{
    String tmp=null;
    long start=System.currentTimeMillis();
    this.component=comp;
    
    // ivEnabled is false with an empty title when no error has occurred yet. The catches in this
    // class set it back to true.
    super.ivEnabled=false;
    super.clearTitle();
    loadedCount=0;
    objectsByUid.clear();
    classNamesByUid.clear();
    updateStack.setSize(0);

    
    try{
      // lese bis Beginn gefunden wurde
      while(!(tmp=readToken()).equals(openingTag("anifun3")));
      // The context is reset only after the start tag is found, so leading tokens do not touch it.
      super.ivContext.reset();

      // Lese Metadaten (Version etc.)
      Log.log("[AniReader] lese Metainformationen");
      // readMeta also sets ivCount, which updateProgress divides by, so it must run before any
      // progress is reported.
      readMeta();
      metaInfo.get("version").equals("1.3302");

      // Resourcen laden
      Log.log("[AniReader] lese Resourcen");
      // All binary streams must be registered before readSceneGraph creates the keys and images
      // that look them up.
      readResourceManager();
    
      // Szenengraph starten
      Log.log("[AniReader] lese Szene");
      // Reading the scene includes flushing the deferred calls and handing the branches to the
      // context.
      readSceneGraph();
      
      Log.log("[AniReader] lese Mixerdaten");
      // Tracks read here can refer to scene nodes by uid, because objectsByUid still holds every
      // registered object.
      readMixer();
      
      // Passwort setzen
      if(!super.ivContext.setPassword((String)metaInfo.get("pwd")))
        throw new Exception("Problem while setting PW");
      
      // CheckSum prüfen
      verifyChecksum();
      
      // ... und mit Ende abschließen
      while(!(tmp=readToken()).equals(closingTag("anifun3")));
    }
    // Fehler ... abspeichern
    catch(Exception e){
      Log.log("[AniReader] Exception occured: "+e,0);
      super.ivEnabled=true;
      super.setTitleIfEmpty(e.toString());
    }
    
    // The final progress update and the cleared status run even after an error.
    updateProgress();
    setStatus(null);
    tokenReader.close();
    // Runs after the whole file has been processed, so every resource the scene uses has been
    // looked up.
    this.ivContext.markUsedResources();
    
    // Releases per-load state so that the next readScene starts empty and large decoded data can
    // be collected.
    textureLoaders.clear();       // TextureLoader loeschen
    objectsByUid.clear();         // Objekte loeschen
    metaInfo.clear();             // Meta-Daten loeschen
    classNamesByUid.clear();      // Klassennamen-Referenzen loeschen
    updateStack.setSize(0);       // Update-Eintraege loeschen
    tokenReader=null;             // TokenParser loeschen
    loadedCount=0;                // Fortschritt des Ladens loeschen
    System.gc();                  // GC anstossen
    
    // ---------- Updates einfordern ----------
    ivContext.onUpdate(false);
    
    long end=System.currentTimeMillis();
    // The duration is logged in whole seconds; for example, 2750 ms logs 2.
    Log.log("[AniReader] Einlesen dauerte "+((end-start)/1000)+" Sek.");
    return super.ivEnabled;
  }
  
  /**
   * Tries a TokenReader with flag true first, and falls back to false when that construction
   * throws. ReaderSource receives this reader, which offers setProgress. The scene name is set to
   * the URL text even when reading recorded errors, and the returned flag is true when an error
   * was recorded.
   */
  public boolean load(URL url,Component comp,AniIOProgressObserver observer) 
                        throws IOException{
    // Resets the external progress and selects the combined formula before any token is read.
    this.loadProgress=0;
    this.inPreload=true;
    super.ivObserver=observer;
    try{
      tokenReader=new TokenReader(new ReaderSource(url,this),true);
    }
    catch(Exception e){
      tokenReader=new TokenReader(new ReaderSource(url,this),false);
    }
    
    readScene(comp);
    ivContext.setSceneName(url.toString());  // Name hinzufuegen
    return super.ivEnabled;
  }
  
  /**
   * While inPreload is true, the external progress takes 70 percent and the loaded element count
   * 30 percent. For example, loadProgress 50 with 10 of 40 elements gives 35 + round(7.5) = 43.
   * Otherwise only the element share counts, for example 100*10/40 = 25.
   */
  private void updateProgress(){
    if(super.ivObserver!=null){
      if(inPreload)
        super.ivObserver.setProgress(
          70*loadProgress/100+
          Math.round(30.0f*loadedCount/ivCount));
      else
        super.ivObserver.setProgress(
          Math.round(100.0f*loadedCount/ivCount));
    }
  }
  
  private void setStatus(String msg){
    if(super.ivObserver!=null)
      super.ivObserver.setStatus(msg);
  }
  
  /**
   * Boolean.valueOf gives true only for "true" in any case; anything else, or null, gives false.
   */
  private boolean toBoolean(Object o){
    if(o!=null) return Boolean.valueOf((String)o).booleanValue();
    else return false;
  }
  /**
   * A comma decimal separator is turned into a dot first, so "1,5" gives 1.5. Null gives 0.
   */
  private double toDouble(Object o){
    if(o!=null) return Double.parseDouble(((String)o).replace(',','.'));
    else return 0.0d;
  }
  private float toFloat(Object o){
    if(o!=null) return Float.parseFloat(((String)o).replace(',','.'));
    else return 0.0f;
  }
  /**
   * Null gives 0. Other values must be plain integers, with no comma handling.
   */
  private int toInt(Object o){
    if(o!=null) return Integer.parseInt((String)o);
    else return 0;
  }
  private long toLong(Object o){
    if(o!=null) return Long.parseLong((String)o);
    else return 0;
  }
  /**
   * Splits at the first '=' only, so "a=b=c" stores key a with value "b=c". Tokens without '=' are
   * ignored.
   */
  private void putProperty(Hashtable ht,String tmp){
    if(tmp.indexOf("=")!=-1) ht.put(tmp.substring(0,tmp.indexOf("=")),
        tmp.substring(tmp.indexOf("=")+1));
  }
  
  /**
   * Reads name and len properties until the bin tag, takes exactly len raw bytes, and skips to the
   * end tag. The bytes are returned and, when a table is given, also stored under the name.
   */
  private byte[] readBinary(Hashtable allocTable) throws IOException{
    /*
     * BinaryStream:
     *   <bin name="..." len="...">
     *         // ... bytebreiter BinaryStream
     *   </barray>
     */
    String tmp=null;
    Hashtable ht=new Hashtable();
    while(!(tmp=readToken()).equals(openingTag("bin")))
      putProperty(ht,tmp);
    String name=(String)ht.get("name");
    int length=toInt(ht.get("len"));

    // Array einlesen
    byte[] data=tokenReader.readFully(length);
    // Without a table, the data is only returned, not stored.
    if(allocTable!=null) allocTable.put(name,data);
    
    while(!(tmp=readToken()).equals(closingTag("barray")));
    return data;
  }

  /**
   * liest einen Double-Array aus dem Storage.
   * @param allocTable die zu verwendende Daten-Hashtable.
   * @return double[] Array mit Double-Werten.
  */
  private double[] readDoubleArray(Hashtable allocTable) throws IOException{
    /*
     * Double Array:
     *        Eigenschaften (name, len, blength) bis <bin>
     *        Double-Elemente (blength Bytes)
     *        </darray>
     */
    String tmp=null;
    // len is the element count and blength the byte count read as one block. DataInputStream
    // decodes big-endian 8-byte doubles, so len=3 consumes 24 bytes; a shorter block throws
    // EOFException.
    Hashtable ht=new Hashtable();
    while(!(tmp=readToken()).equals(openingTag("bin")))
      putProperty(ht,tmp);
    String name=(String)ht.get("name");
    int length=toInt(ht.get("len"));
    int blength=toInt(ht.get("blength"));
    
    double[] result=new double[length];

    // Array einlesen
    DataInputStream dis=new DataInputStream(
      new ByteArrayInputStream(tokenReader.readFully(blength)));
    for(int i=0;i<length;i++)
      result[i]=dis.readDouble();

    
    // Werte in Hashtabelle ablegen
    if(allocTable!=null) allocTable.put(name,result);
    
    while(!(tmp=readToken()).equals(closingTag("darray")));
    
    return result;
  }
  
  /**
   * liest einen Float-Array aus dem Storage.
   * @param allocTable die zu verwendende Daten-Hashtable.
   * @return float[] Array mit Float-Werten.
  */
  private float[] readFloatArray(Hashtable allocTable) throws IOException{
    /*
     * Float Array:
     *        Eigenschaften (name, len, blength) bis <bin>
     *        Float-Elemente (blength Bytes)
     *        </farray>
     */
    String tmp=null;
    // Works like readDoubleArray, but with 4-byte floats; for example, len=6 needs at least 24
    // bytes.
    Hashtable ht=new Hashtable();
    while(!(tmp=readToken()).equals(openingTag("bin")))
      putProperty(ht,tmp);
    String name=(String)ht.get("name");
    int length=toInt(ht.get("len"));
    int blength=toInt(ht.get("blength"));
    
    float[] result=new float[length];

    // Array einlesen
    DataInputStream dis=new DataInputStream(
      new ByteArrayInputStream(tokenReader.readFully(blength)));
    for(int i=0;i<length;i++)
      result[i]=dis.readFloat();
    
    // Werte in Hashtabelle ablegen
    if(allocTable!=null) allocTable.put(name,result);

    while(!(tmp=readToken()).equals(closingTag("farray")));
    
    return result;
  }
  
  private void verifyChecksum() throws IOException{
    // The reader's checksum is taken before the cs block itself is read, and it is compared with
    // that block's x property. A missing x counts as 0.
    long cs_value=tokenReader.getChecksum();
    String tmp;
    Hashtable ht=new Hashtable();

    // Lese bis Anfang der CS gefunden wurde
    Log.log("[AniReader]CS: "+cs_value);
    while(!(readToken().equals(openingTag("cs"))));

    // Lese komplette Chekcsumme
    while(!(tmp=readToken()).equals(closingTag("cs")))
      putProperty(ht,tmp);

    if(cs_value!=toLong(ht.get("x"))){
      try{
        super.ivContext.reset();
      }
      catch(Exception e){
        super.ivEnabled=true;
        super.setTitleIfEmpty(e.toString());
      }
      // This IOException reaches the catch in readScene, which logs it and records the message.
      throw new IOException("File corrupt (wrong CS)");
    }
  }
  
  /**
   * Yields the thread before each line so that other threads keep running during a long load.
   */
  private String readToken()throws IOException{
    // Rechenzeit abgeben
    Thread.currentThread().yield();
    return tokenReader.readLine();
  }
  
  /**
   * liest Hashtable-Eintraege mit Meta-Information ein.
   */
  private void readMeta()throws IOException{
    // Skips to the meta section. Inside it, pwd and view subsections go to their own readers and
    // other tokens become properties. The total ivCount is nodes + keys + streams; for example, 40
    // + 8 + 2 = 50. All three properties are required.
    metaInfo.clear();
    String tmp=null;

    // Lese bis Beginn gefunden wurde
    while(!(tmp=readToken()).equals(openingTag("meta")));
    setStatus(super.ivMetaSection);

    // Metainformationen einlesen
    while(!(tmp=readToken()).equals(closingTag("meta"))){
    
      if(tmp.equals(openingTag("pwd"))) readPassword();    // Passwort?
      else if(tmp.equals(openingTag("view"))) readView();  // View-Eintrag?
      else putProperty(metaInfo,tmp);
    }
    
    // Gesamtzahl der zu ladenden Elemente ermitteln
    ivCount=Integer.parseInt((String)metaInfo.get("nodes"))+
        Integer.parseInt((String)metaInfo.get("keys"))+
        Integer.parseInt((String)metaInfo.get("streams"));
  }
  
  /**
   * liest Mixer-Daten ein.
   */
  private void readMixer()throws IOException{
    // Skips to the mixer section and turns each top-level object into a Track added to the
    // context's mixer.
    String tmp=null;
    
    // Lese bis Beginn gefunden wurde
    while(!(tmp=readToken()).equals(openingTag("mixer")));
    
    // Daten lesen
    while(!(tmp=readToken()).equals(closingTag("mixer")))
      if(tmp.equals(openingTag("object"))){
        // A result that is not a Track throws ClassCastException. It is logged and recorded, and
        // the remaining tracks are still read.
        try{ super.ivContext.getMixer().addTrack((Track)readElement()); }
        catch(Exception e){
          Log.log("[AniReader] Error while adding Track: "+e,0);
          super.ivEnabled=true;
          super.setTitleIfEmpty(e.toString());
        }
      }
  }
  
  /**
   * liest Passwort ein und legt es in den Metainformationen ab.
   */
  private void readPassword() throws IOException{
    // The token after the pwd tag carries the byte length after '='; for example, len=12 reads the
    // next 12 raw bytes. The bytes become a String in the platform default charset.
    String tmp=null;
    int length=toInt(
      (tmp=readToken()).substring(tmp.indexOf("=")+1));
    byte[] data=tokenReader.readFully(length);
    metaInfo.put("pwd",new String(data));

    // lese Enden
    while(!(tmp=readToken()).equals(closingTag("pwd")));
  }
  
  /**
   * Each resource block becomes one property table. The vector keeps file order, and
   * readResourceManager reads the byte blocks in the same order.
   */
  private Vector readResources(String endConstraint) throws IOException{
    String tmp=null;
    Vector v=new Vector(0,1);
    Hashtable ht=null;
    
    while(!(tmp=readToken()).equals(closingTag(endConstraint)))
      if(tmp.equals(openingTag("resource"))){
        ht=new Hashtable();
        v.addElement(ht);
        while(!(tmp=readToken()).equals(closingTag("resource")))
          putProperty(ht,tmp);
      }
    
    return v;
  }

  /**
   * liest Resource-Streams ein.
   */
  private void readResourceManager()throws IOException{
    // The resource headers come first, then one bin block that holds the raw bytes of all streams
    // back to back: audio, then MIDI, then images, then class streams. Each kind goes to its own
    // registry method, which the factories match with the corresponding lookup.
    String tmp=null;
    Vector audios=null,
           midis=null,
           images=null,
           objects=null;
            
    // Lese bis Beginn gefunden wurde
    while(!(tmp=readToken()).equals(openingTag("resmgr")));
    setStatus(super.ivBinariesSection);

    // ---------- Resource-Baum einlesen ----------
    while(!(tmp=readToken()).equals(closingTag("resmgr"))){

      // ---------- AudioStreams ----------
      if(tmp.equals(openingTag("audiostreams")))
        audios=readResources("audiostreams");
      
      // ---------- MIDIStreams ----------
      else if(tmp.equals(openingTag("midistreams")))
        midis=readResources("midistreams");
      
      // ---------- ImageStream ----------
      else if(tmp.equals(openingTag("imagestreams")))
        images=readResources("imagestreams");
      
      // ---------- ObjectStream ----------
      else if(tmp.equals(openingTag("classstreams")))
        objects=readResources("classstreams");
      
      // ---------- Binaerdaten ----------
      else if(tmp.equals(openingTag("bin"))){
        
        // Daten direkt auslesen
        for(Enumeration enumObjects=audios.elements();
          enumObjects.hasMoreElements();){
            // Blocks have no separators; each resource's size says how many bytes belong to it.
            // For example, sizes 100 and 40 take the first 100 bytes, then the next 40.
            Hashtable ht=(Hashtable)enumObjects.nextElement();
            byte[] data=tokenReader.readFully(Integer.parseInt((String)ht.get("size")));
            super.ivContext.getResourceRegistry().addEntry(new CachedEntry((String)ht.get("name"),data,
                                       (String)ht.get("uid")));
            loadedCount++;
            updateProgress();
        }
        
        // ---------- MIDI-Resourcen ----------
        for(Enumeration enumObjects=midis.elements();
          enumObjects.hasMoreElements();){
            // MIDI data goes in as shared entries, which autoGetMIDIKey finds through
            // findSharedEntry.
            Hashtable ht=(Hashtable)enumObjects.nextElement();
            byte[] data=tokenReader.readFully(Integer.parseInt((String)ht.get("size")));
            super.ivContext.getResourceRegistry().addSharedEntry(new CachedEntry((String)ht.get("name"),data,
                            (String)ht.get("uid")));
            loadedCount++;
            updateProgress();
        }
        
        // ---------- ImageStream ----------
        for(Enumeration enumObjects=images.elements();
          enumObjects.hasMoreElements();){
            // Image data goes in as local entries, which autoGetImageComponent2D finds through
            // findLocalEntry.
            Hashtable ht=(Hashtable)enumObjects.nextElement();
            byte[] data=tokenReader.readFully(Integer.parseInt((String)ht.get("size")));
            super.ivContext.getResourceRegistry().addLocalEntry(new CachedEntry((String)ht.get("name"),data,
                            (String)ht.get("uid")));
            loadedCount++;
            updateProgress();
        }
        
        // ---------- ObjectStream ----------
        for(Enumeration enumObjects=objects.elements();
          enumObjects.hasMoreElements();){
            // Class streams are stored by name, as putByName suggests.
            Hashtable ht=(Hashtable)enumObjects.nextElement();
            byte[] data=tokenReader.readFully(Integer.parseInt((String)ht.get("size")));
            super.ivContext.getResourceRegistry().putByName(new CachedEntry((String)ht.get("name"),data,
                                     (String)ht.get("uid")));
            loadedCount++;
            updateProgress();
        }
        
        // Binaer-Enden lesen
        while(!(tmp=readToken()).equals(closingTag("bin")));
      }
    }
  }
  
  /**
   * liest einen Szenengraph ein.
   */
  private void readSceneGraph()throws IOException{
    // Each top-level object is cast to BranchGroup and collected in order. Only after all of them
    // are built does flushUpdateStack resolve the deferred uid references, so forward references
    // across branches work. The branches are then handed to the context, and failures there are
    // recorded.
    String tmp=null;
    Vector v=new Vector();
    
    // Lese bis Beginn gefunden wurde
    while(!(tmp=readToken()).equals(openingTag("scenegraph")));
    setStatus(super.ivSceneSection);
        
    // Szenengraph Baum einlesen
    while(!(tmp=readToken()).equals(closingTag("scenegraph"))){
      // BranchGroup lesen
      if(tmp.equals(openingTag("object")))
        v.add((BranchGroup)readElement());
    }
    
    // Update-Eintraege bearbeiten ...
    flushUpdateStack();

    // Szenengraph an Manager melden
    try{ super.ivContext.addBranches(v.elements()); }
    catch(Exception e){
      super.ivEnabled=true;
      super.setTitleIfEmpty(e.toString());
    }
  }
  
  /**
   * liest View-Eintrag in Hashtable ein.
   */
  private void readView() throws IOException{
    // Each property is applied only when it is present, so the View keeps its current value for
    // anything missing. The keys are used exactly as written in the file.
    String tmp=null;
    Hashtable ht=new Hashtable();
    View v=super.ivContext.getDisplay().getView();
    
    // Eigenschaften lesen...
    while(!(tmp=readToken()).equals(closingTag("view")))
      putProperty(ht,tmp);
      
    if(ht.get("foview")!=null)
      v.setFieldOfView(toDouble(ht.get("foview")));
    if(ht.get("fcdist")!=null)
      v.setFrontClipDistance(toDouble(ht.get("fcdist")));
    if(ht.get("bcdist")!=null)
      v.setBackClipDistance(toDouble(ht.get("bcdist")));
    if(ht.get("minftiem")!=null)
      v.setMinimumFrameCycleTime(toLong(ht.get("minftiem")));
    if(ht.get("sscale")!=null)
      v.setScreenScale(toDouble(ht.get("sscale")));
    if(ht.get("antialiasing")!=null)
      v.setSceneAntialiasingEnable(toBoolean(ht.get("antialiasing")));
    if(ht.get("dbftreansparent")!=null)
      v.setDepthBufferFreezeTransparent(toBoolean(ht.get("dbftreansparent")));
    if(ht.get("compmode")!=null)
      v.setCompatibilityModeEnable(toBoolean(ht.get("compmode")));
    if(ht.get("ccentering")!=null)
      v.setCoexistenceCenteringEnable(toBoolean(ht.get("ccentering")));
    if(ht.get("lelighting")!=null)
      v.setLocalEyeLightingEnable(toBoolean(ht.get("lelighting")));
    if(ht.get("htracking")!=null)
      v.setTrackingEnable(toBoolean(ht.get("htracking")));
    if(ht.get("ppolicy")!=null)
      v.setProjectionPolicy(toInt(ht.get("ppolicy")));
    if(ht.get("viewpolicy")!=null)
      v.setViewPolicy(toInt(ht.get("viewpolicy")));
    if(ht.get("sscalepolicy")!=null)
      v.setScreenScalePolicy(toInt(ht.get("sscalepolicy")));
    if(ht.get("wrpolicy")!=null)
      v.setWindowResizePolicy(toInt(ht.get("wrpolicy")));
    if(ht.get("wmpolicy")!=null)
      v.setWindowMovementPolicy(toInt(ht.get("wmpolicy")));
    if(ht.get("vispolicy")!=null)
      v.setVisibilityPolicy(toInt(ht.get("vispolicy")));
    if(ht.get("wepolicy")!=null)
      v.setWindowEyepointPolicy(toInt(ht.get("wepolicy")));
    if(ht.get("bcpolicy")!=null)
      v.setBackClipPolicy(toInt(ht.get("bcpolicy")));
    if(ht.get("fcpolicy")!=null)
      v.setFrontClipPolicy(toInt(ht.get("fcpolicy")));
  }
  
  // ---------- nur noch interne Helfermethoden zum setzen von Objekten ----------
  private void setBehaviorAttributes(Behavior trg,Hashtable h){
    // enable is parsed with Boolean.valueOf. A BoundingLeaf subobject sets the scheduling bounding
    // leaf and a Bounds the scheduling bounds, with the last of each kind winning.
    Object tmp=null;
    
    trg.setEnable(Boolean.valueOf((String)h.get("enable")));
    
    // Sub-Objekte betrachten
    Vector subobjects=(Vector)h.get("subobject");
    if(subobjects!=null)
      for(Enumeration enumObjects=subobjects.elements();
          enumObjects.hasMoreElements();){
        tmp=null;
        if((tmp=enumObjects.nextElement()) instanceof BoundingLeaf){
          trg.setSchedulingBoundingLeaf((BoundingLeaf)tmp);
        }
        else if(tmp instanceof Bounds){
          trg.setSchedulingBounds((Bounds)tmp);
        }
      }
  }
  
  /**
   * Calls setCapability with the index of each bit set in the mask. For example, 5 (binary 101)
   * calls setCapability(0) and setCapability(2).
   */
  private void setCapabilities(SceneGraphObject trg,long capabilities){
    for(int i=0;i<64;i++)
      if((capabilities&(long)Math.pow(2,i))==(long)Math.pow(2,i))
    trg.setCapability(i);
  }
  
  /**
   * ermoeglicht das Setzen einer ApplicationBase durch den
   * Benutzer, welche dann den Applets (CustomObjects)
   * gemeldet wird.
   * @param applicationBase durch Benutzer zugewiesene Referenz.
   */
  public void setApplicationBase(AniApplicationBase applicationBase){
    // Must be called before load for CustomObjects to receive a non-null base.
    this.applicationBase=applicationBase;
  }
  
  /**
   * Reads the vertex data arrays that readDoubleArray, readFloatArray and readBinary stored in the
   * geometryarray section: colors as bytes, coords as doubles, and normals and texcoords as
   * floats. BY_REFERENCE formats hand the arrays over, with initial indices for non-indexed
   * arrays. Other formats copy the data starting at vertex 0.
   */
  private void setGeometryArrayAttributes(GeometryArray trg,Hashtable h){
    StringTokenizer st=null;
    int vertexFormat=Integer.parseInt((String)h.get("vformat"));
    int vertexCount=Integer.parseInt((String)h.get("vcount"));
    int texCoordSets=Integer.parseInt((String)h.get("texcoordsets"));

    // Daten holen
    byte[] colors=(byte[])h.get("colors");
    double[] coords=(double[])h.get("coords");
    float[] normals=(float[])h.get("normals");
    float[] tc=(float[])h.get("texcoords"); // gemeinsamer Speicher
    
    // mapsize is the number of floats per texture coordinate, 2 or 3. With neither flag set it
    // stays 0 and each slice is empty.
    int mapsize=0;
    if((vertexFormat&GeometryArray.TEXTURE_COORDINATE_2)==GeometryArray.TEXTURE_COORDINATE_2) mapsize=2;
    else if((vertexFormat&GeometryArray.TEXTURE_COORDINATE_3)==GeometryArray.TEXTURE_COORDINATE_3) mapsize=3;
    
    // nur gueltige Eintraege?
    if(!(trg instanceof IndexedGeometryArray))
      trg.setValidVertexCount(Integer.parseInt((String)h.get("vvcount")));
    
    // besondere Behandlung von GeometryArrays
    // COORDINATES
    if((vertexFormat&GeometryArray.BY_REFERENCE)==GeometryArray.BY_REFERENCE){
      // Koordinaten
      trg.setCoordRefDouble(coords);
      // Initial indices are only set on non-indexed arrays; indexed arrays get their indices from
      // setIndexedGeometryAttributes.
      if(!(trg instanceof IndexedGeometryArray)){
        trg.setInitialCoordIndex(Integer.parseInt((String)h.get("initcoord")));
      }
      
      // COLOR by reference?
      if(colors!=null){
        trg.setColorRefByte(colors);
        if(!(trg instanceof IndexedGeometryArray))
          trg.setInitialColorIndex(Integer.parseInt((String)h.get("initcol")));
      }
        
      // NORMALS by reference?
      if(normals!=null){
        trg.setNormalRefFloat(normals);
        if(!(trg instanceof IndexedGeometryArray))
          trg.setInitialNormalIndex(Integer.parseInt((String)h.get("initnorm")));
      }
      
      // TEXTURES by reference?
      if(tc!=null){
        // texcoords holds all sets back to back, each vertexCount*mapsize floats long. For
        // example, 4 vertices with 2D coordinates and 2 sets give slices of 8, and set 1 copies
        // tc[8..15].
        for(int i=0;i<texCoordSets;i++){
          float[] fa=new float[vertexCount*mapsize];
          System.arraycopy(tc,i*fa.length,fa,0,fa.length);
          trg.setTexCoordRefFloat(i,fa);
        }
        if(!(trg instanceof IndexedGeometryArray)){
          // inittexcoords must list one start index per texture coordinate set.
          st=new StringTokenizer((String)h.get("inittexcoords"),",");
          for(int i=0;i<texCoordSets;i++)
            trg.setInitialTexCoordIndex(i,Integer.parseInt(st.nextToken()));
        }
      }
    }
    
    // INTERLEAVED
    else if((vertexFormat&GeometryArray.INTERLEAVED)==GeometryArray.INTERLEAVED){
      Log.log("[AniReader] setGeometryArrayAttributes(): "+
        "INTERLEAVED not implemented yet!",0);
    }
    
    // Nicht BY_REFERENCE
    else{
      // Copy mode requires coords; colours, normals and texture sets are copied only when present.
      trg.setCoordinates(0,coords);
      if(colors!=null) trg.setColors(0,colors);
      if(normals!=null) trg.setNormals(0,normals);
      if(tc!=null){
        for(int i=0;i<texCoordSets;i++){
          float[] fa=new float[vertexCount*mapsize];
          System.arraycopy(tc,i*fa.length,fa,0,fa.length);
          trg.setTextureCoordinates(i,0,fa);
        }
      }
    }
  }

  /**
   * Children are added in file order. Bounds subobjects set the collision bounds instead of
   * becoming children.
   */
  private void setGroupAttributes(Group trg,Hashtable h){
    Object tmp=null;
    trg.setAlternateCollisionTarget(Boolean.valueOf((String)h.get("collisiontarget")));
    
    // Sub-Objekte betrachten
    Vector subobjects=(Vector)h.get("subobject");
    if(subobjects!=null)
      for(Enumeration enumObjects=subobjects.elements();
          enumObjects.hasMoreElements();){
        tmp=null;
        if((tmp=enumObjects.nextElement()) instanceof Bounds)
          trg.setCollisionBounds((Bounds)tmp);
        else if(tmp instanceof Node)
          trg.addChild((Node)tmp);
      }
  }
  
  private void setImageComponentAttributes(ImageComponent trg,Hashtable h){
    trg.setYUp(toBoolean(h.get("yup")));
  }
  
  /**
   * Each index list must have at least icount comma-separated integers for every component in the
   * vertex format. For example, with COORDINATES and NORMALS and icount 6, both coords and normals
   * must list six indices.
   */
  private void setIndexedGeometryAttributes(IndexedGeometryArray trg,Hashtable h){
    StringTokenizer st=null;
    int format=trg.getVertexFormat();
    int icount=trg.getIndexCount();
    
    // colors
    if((format&GeometryArray.COLOR_3)==GeometryArray.COLOR_3||(format&GeometryArray.COLOR_4)==GeometryArray.COLOR_4){
      st=new StringTokenizer((String)h.get("colors"),",");
      for(int i=0;i<icount;i++)
        trg.setColorIndex(i,toInt(st.nextToken()));
    }
    
    // Koordinaten
    if((format&GeometryArray.COORDINATES)==GeometryArray.COORDINATES){
      st=new StringTokenizer((String)h.get("coords"),",");
      for(int i=0;i<icount;i++)
        trg.setCoordinateIndex(i,toInt(st.nextToken()));
    }
      
    // Normalen
    if((format&GeometryArray.NORMALS)==GeometryArray.NORMALS){
      st=new StringTokenizer((String)h.get("normals"),",");
      for(int i=0;i<icount;i++)
        trg.setNormalIndex(i,toInt(st.nextToken()));
    }
    
    // Textur
    if((format&GeometryArray.TEXTURE_COORDINATE_2)==GeometryArray.TEXTURE_COORDINATE_2||((format&GeometryArray.TEXTURE_COORDINATE_3)==GeometryArray.TEXTURE_COORDINATE_3)){
      // Texture indices are read when the format has either 2D or 3D texture coordinates.
      st=new StringTokenizer((String)h.get("texcoords"),",");
      for(int i=0;i<icount;i++)
        trg.setTextureCoordinateIndex(i/icount,i,toInt(st.nextToken()));
    }
  }

  /**
   * The last Alpha subobject replaces the placeholder Alpha the factory passed to the interpolator
   * constructor.
   */
  private void setInterpolatorAttributes(Interpolator trg,Hashtable h){
    Object tmp=null;
    
    // Sub-Objekte betrachten
    Vector subobjects=(Vector)h.get("subobject");
    if(subobjects!=null)
      for(Enumeration enumObjects=subobjects.elements();
          enumObjects.hasMoreElements();){
        tmp=null;
        if((tmp=enumObjects.nextElement()) instanceof Alpha){
          trg.setAlpha((Alpha)tmp);
        }
      }
  }

  /**
   * x is the start time and x2 the duration; both are required.
   */
  private void setKeyAttributes(Key trg,Hashtable h){
    trg.setStartTime(Long.parseLong((String)h.get("x")));
    trg.setDuration(Long.parseLong((String)h.get("x2")));
  }
  
  /**
   * Sets the colour and enable flag, then the influencing region and the scopes. Group scopes are
   * added at once, and String uids are queued as addScope calls for flushUpdateStack. Both kinds
   * count toward the expected scope number.
   */
  private void setLightAttributes(Light trg,Hashtable h){
    Object tmp=null;
    int scopes=0;
    int scopes_expect=Integer.parseInt((String)h.get("scopes"));
    trg.setColor(new Color3f(Float.parseFloat((String)h.get("r")),
      Float.parseFloat((String)h.get("g")),
      Float.parseFloat((String)h.get("b"))));
    trg.setEnable(Boolean.valueOf((String)h.get("enable")));
    
    // Sub-Objekte betrachten
    Vector subobjects=(Vector)h.get("subobject");
    if(subobjects!=null)
      for(Enumeration enumObjects=subobjects.elements();
          enumObjects.hasMoreElements();){
        tmp=null;
        if((tmp=enumObjects.nextElement()) instanceof BoundingLeaf){
          trg.setInfluencingBoundingLeaf((BoundingLeaf)tmp);
        }
        else if(tmp instanceof Bounds){
          trg.setInfluencingBounds((Bounds)tmp);
        }
        else if(tmp instanceof Group){
          trg.addScope((Group)tmp);
          scopes++;
        }
        else if(tmp instanceof String){
          // A String is a uid of a group not yet built, so the addScope call waits until the whole
          // scene graph is registered.
          try{
            Class clazz=Class.forName("javax.media.j3d.Light");
            Method m=clazz.getMethod("addScope",new Class[]{
                      Class.forName("javax.media.j3d.Group")});
                      
            updateStack.addElement(new PendingInvocation(this,m,trg,
              new Object[]{tmp}));
            scopes++;
          }
          catch(Exception e){
            Log.log("[AniReader] setLightAttributes() "+
                  "Exception occured while creating UpdateSet: "+e,0);
  	        super.ivEnabled=true;
	        super.setTitleIfEmpty(e.toString());
  	      }
        }
      }
      // A mismatch is only logged at level 1; the light is still used with the scopes it got.
      if(scopes_expect!=scopes)
        Log.log("[AniReader] setLightAttributes(): "+
          "expect "+scopes_expect+" but got "+scopes,1);
  }
  
  /**
   * autobounds, collidable and pickable are parsed with Boolean.valueOf, so a missing flag means
   * false. The last Bounds subobject becomes the node bounds.
   */
  private void setNodeAttributes(Node trg,Hashtable h){
    Object tmp=null;
    trg.setBoundsAutoCompute(Boolean.valueOf((String)h.get("autobounds")));
    trg.setCollidable(Boolean.valueOf((String)h.get("collidable")));
    trg.setPickable(Boolean.valueOf((String)h.get("pickable")));

    // Sub-Objekte betrachten
    Vector subobjects=(Vector)h.get("subobject");
    if(subobjects!=null)
      for(Enumeration enumObjects=subobjects.elements();
          enumObjects.hasMoreElements();){
        tmp=null;
        if((tmp=enumObjects.nextElement()) instanceof Bounds)
          trg.setBounds((Bounds)tmp);
      }
  }
  
  /**
   * x, y and z give the position, and c, l and q the constant, linear and quadratic attenuation.
   */
  private void setPointLightAttributes(PointLight trg,Hashtable h){
    trg.setPosition(toFloat(h.get("x")),
                    toFloat(h.get("y")),
                    toFloat(h.get("z")));
    trg.setAttenuation(toFloat(h.get("c")),
                       toFloat(h.get("l")),
                       toFloat(h.get("q")));
  }
  
  /**
   * The last Appearance subobject is used. Without one, the primitive's appearance is set to null.
   */
  private void setPrimitiveAttributes(Primitive trg,Hashtable h){
    // Sub-Objekte betrachten
    Vector subobjects=(Vector)h.get("subobject");
    Appearance app=null;
    Object tmp=null;
    if(subobjects!=null)
      for(Enumeration enumObjects=subobjects.elements();
          enumObjects.hasMoreElements();){
        if((tmp=enumObjects.nextElement()) instanceof Appearance) 
          app=(Appearance)tmp;
      }
      trg.setAppearance(app);
  }
  
  /**
   * setzt den Ladefortschritt in Prozent (0-100%).
   * @param progress Wert, der angibt, wie weit der Ladevorgang 
    *                von einem applikationsinternen 3D-Objekt abgeschlossen ist.
   */
  public void setProgress(int progress){
    // Stores the external percentage and recomputes the combined progress at once.
    this.loadProgress=progress;
    this.updateProgress();
  }
  
  private void setSceneGraphObjectAttributes(SceneGraphObject trg,Hashtable h){
    // The capabilities property is required and holds the bit mask for setCapabilities. A UserData
    // subobject is attached as user data. For a Background whose UserData holds a BranchGroup, a
    // deep copy made by cloneTree(true) becomes the background geometry.
    setCapabilities(trg,Long.parseLong((String)h.get("capabilities")));
    
    // Sub-Objekte betrachten
    Vector subobjects=(Vector)h.get("subobject");
    if(subobjects!=null)
      for(Enumeration enumObjects=subobjects.elements();
          enumObjects.hasMoreElements();){
        Object tmp=enumObjects.nextElement();
        if(tmp instanceof UserData) trg.setUserData(tmp);
      }
      
    // ---------- Hintergrund Geometrie referenzieren ----------
    if(trg instanceof Background &&
        trg.getUserData() instanceof UserData &&
          ((UserData)trg.getUserData()).getUserData() instanceof BranchGroup)
      ((Background)trg).setGeometry((BranchGroup)(
        (BranchGroup)((UserData)trg.getUserData()).getUserData()).cloneTree(true));

  }
  
  /**
   * The first Geometry subobject replaces the shape's geometry and later ones are added. The first
   * Bounds sets the bounds and any later one the collision bounds. The last Appearance wins.
   */
  private void setShape3DAttributes(Shape3D trg,Hashtable h){
    Object tmp=null;
    boolean firstBoundary=false;
    int geomCur=0;

    trg.setAppearanceOverrideEnable(Boolean.valueOf((String)h.get("appoven")));
    
    // Sub-Objekte betrachten
    Vector subobjects=(Vector)h.get("subobject");
    if(subobjects!=null)
      for(Enumeration enumObjects=subobjects.elements();
          enumObjects.hasMoreElements();){
        tmp=null;
        if(((tmp=enumObjects.nextElement())!=null)&&(tmp instanceof Geometry)){
          // Geometrie eintragen
          if(geomCur==0) trg.setGeometry((Geometry)tmp);
          else trg.addGeometry((Geometry)tmp);
          geomCur++;
        }
        if(tmp instanceof Appearance) trg.setAppearance((Appearance)tmp);
        if(tmp instanceof Bounds){
          if(!firstBoundary){
            trg.setBounds((Bounds)tmp);
            firstBoundary=true;
          }
          else
            trg.setCollisionBounds((Bounds)tmp);
        }
      }
  }
  
  /**
   * name becomes the description, x the offset, x2 the trim end and loop the loop count.
   */
  private void setSoundKeyAttributes(SoundKey trg,Hashtable h){
    trg.setDescription((String)h.get("name"));
    trg.setOffset(Long.parseLong((String)h.get("x")));
    trg.setTrimEnd(Long.parseLong((String)h.get("x2")));
    trg.setLoops(Integer.parseInt((String)h.get("loop")));
  }
  
  /**
   * The boundary colour, modes, enable flag and filters come from the texture section.
   * ImageComponent subobjects are set in list order as mipmap levels 0, 1, 2 and so on.
   */
  private void setTextureMapAttributes(Texture trg,Hashtable h){
    trg.setBoundaryColor(new Color4f(toFloat(h.get("r")),
      toFloat(h.get("g")),
      toFloat(h.get("b")),
      toFloat(h.get("a"))));
    trg.setBoundaryModeS(toInt(h.get("modes")));
    trg.setBoundaryModeT(toInt(h.get("modet")));
    trg.setEnable(toBoolean(h.get("enable")));
    trg.setMagFilter(toInt(h.get("magf")));
    trg.setMinFilter(toInt(h.get("minf")));
    
    int imagePos=0;
    // Sub-Objekte betrachten
    Vector subobjects=(Vector)h.get("subobject");
    for(Iterator iterObject=subobjects.iterator();iterObject.hasNext();){
      Object tmpobj=iterObject.next();
      if(tmpobj instanceof ImageComponent){
        trg.setImage(imagePos,(ImageComponent)tmpobj);
        imagePos++;
      }
    }
  }
  
  /**
   * The muted state follows the enable property only when the track reports itself as enabled.
   * Each Key subobject is added separately, so a key the track rejects is logged at level 1 while
   * the rest are still inserted.
   */
  private void setTrackAttributes(Track trg,Hashtable h){
    if(trg.isEnabled())
      trg.setMuted(!Boolean.valueOf((String)h.get("enable")).booleanValue());

    // Sub-Objekte betrachten
    Vector subobjects=(Vector)h.get("subobject");
    if(subobjects!=null){
      for(Enumeration enumObjects=subobjects.elements();
          enumObjects.hasMoreElements();){
          
        // Behandlung von Sub-Elementen
        Object obj=null;
        if((obj=enumObjects.nextElement()) instanceof Key)
          try{ trg.addKey((Key)obj); }
          catch(Exception e){
            Log.log("[AniReader] setTrackAttributes() "+
                  "Exception while insert Key "+obj+": "+e,1);
          }
            
      }
    }
  }
  
  /**
   * Runs the queued calls in FIFO order, removing each one before it is invoked. Every argument is
   * looked up in objectsByUid and replaced by the object found; otherwise it is passed unchanged,
   * like the parameter Hashtable of a CustomObject. A failing call is logged and recorded, and the
   * remaining entries still run.
   */
  private void flushUpdateStack(){
    synchronized(this.updateStack){
      while(this.updateStack.size()>0){
        Log.log("[AniReader] Bearbeite UpdateStack");
        Object[] objarray=null;
        Object rpi=null;
        rpi=this.updateStack.elementAt(0);
        PendingInvocation pi=(PendingInvocation)rpi;
        updateStack.removeElement(rpi);
        objarray=new Object[pi.ivArgs.length];
        
        for(int i=0;i<objarray.length;i++){
          // A uid that was never registered is passed on as the plain string, and the reflective
          // call then fails on the argument type.
          objarray[i]=objectsByUid.get(pi.ivArgs[i]);
          if(objarray[i]==null) objarray[i]=pi.ivArgs[i];
        }
        
        try{
          Log.log("[AniReader] Aktualisiere: "+pi.ivTarget+"."+pi.ivMethod);
          pi.ivMethod.invoke(pi.ivTarget,objarray);
        }
        catch(Exception e){
          Log.log("[AniReader] updateStack(): "+
                "Exception occured"+e,0);
  	      super.ivEnabled=true;
	      super.setTitleIfEmpty(e.toString());
        }
      }
    }
  }
  
}
