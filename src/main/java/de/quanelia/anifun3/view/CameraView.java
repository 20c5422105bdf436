package de.quanelia.anifun3.view;

import com.sun.j3d.audioengines.javasound.JavaSoundMixer;
import com.sun.j3d.utils.universe.SimpleUniverse;

import de.quanelia.log.Log;
import de.quanelia.anifun3.AniObjectFactory;
import de.quanelia.anifun3.UserData;
import de.quanelia.anifun3.behavior.MixerUpdateBehavior;

import java.util.ResourceBundle;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;
import javax.media.j3d.VirtualUniverse;
import javax.vecmath.Vector3d;

/**
 * Ein Objekte der Klasse CameraView ist für die direkte grafische 
 * Ausgabe im Canvas zustaendeig.
 */
public class CameraView extends AbstractView{
	
	// Anzeigender View
    private View view = null; 
	
	// BG mit dem gesetzten Behavior
	private BranchGroup behaviorGroup = null; 

	/**
	 * Resource-Bundle auslesen
	 */
	protected static ResourceBundle bundle = 
		ResourceBundle.getBundle("de.quanelia.anifun3.CoreLanguage");
	
	
	/**
	 * Erzeugt eine CameraView mit einem Default-Canvas bzw. Canvas3D.
	 */
	public CameraView() {
		super();
		
		// Thread Priority 
		VirtualUniverse.setJ3DThreadPriority(Thread.MIN_PRIORITY);
		
		// Failures while starting audio, including Errors, are only logged, so the camera view is
		// still built without sound.
		try {
			JavaSoundMixer jsm = new JavaSoundMixer(getPhysicalEnvironment());
			jsm.initialize();
		} catch(Exception e) {
			Log.log("[CameraView] Konstruktor: Audiodevice kann nicht " +
				"initialisiert werden " + e, 1);
		} catch(Error e) {
			Log.log("[CameraView] Konstruktor: Audiodevice kann nicht " +
				"initialisiert werden " + e, 1);
		}
		
		// Das erste buildViewGroup erstellt einen neuen View mit einem
		// neuen Canvas.
        buildViewGroup();
	}
    
    
    /**
     * Liefer den View mit seiner Grundeinstellung. 
     * 
     * @return		View. 
     */
    private View createView() {
    	
        View tmp = new View();

        // PhysicalBody und PhysicalEnvironment setzen
        tmp.setPhysicalBody(super.getPhysicalBody());
        // Each rebuilt view gets the same lazily created body and environment, so it keeps the
        // environment the sound mixer was created with.
        tmp.setPhysicalEnvironment(super.getPhysicalEnvironment());

        // The 40 ms minimum frame cycle set below caps rendering at 25 frames per second.
        tmp.setSceneAntialiasingEnable(true);

        // Minimale Zeit pro Frame in Millisekunden.
        tmp.setMinimumFrameCycleTime(40);

        return tmp;
    }
	

    /**
     * Liefert das erste Canvas des Views.
     */
    public Canvas3D getCanvas() {
    	// Throws NoSuchElementException if the view holds no canvas. After construction,
    	// buildViewGroup has always added one.
    	return (Canvas3D) this.view.getAllCanvas3Ds().nextElement(); 
    }
    
    
    /**
     * Gibt das aktuelle Sicht-Objekt zurück.
     * 
     * @return		Sicht-Objekt, das die Szene darstellt.
     */
    public View getView() {
    	return view;
    }


	/**
	* Pruefen, ob das interne Canvas im Screen geoeffnet ist.
	*
	* @return	Ob Fenster geoeffnet ist.
	*/
	public boolean isShowing(){
		// Das Canvas nullte des jeweiligen Views wird auf Sichtbarkeit geprueft.
		if (view!=null)
			return view.getCanvas3D(0).isShowing();
		// Returns false before any view exists.
		return false;
	}

    
	public void attachNode(Node shape) {
		
	}
    
	/**
	 * Baut einen BG-Knoten mit der Sicht-Transformation. Meistem liefert dieser
	 * BG-Knoten den ViewPlatform für das übergeben Sicht-Koordinatensystem
	 * zurück.
	 * 
	 * @return	BG-Knoten mit Sicht-TFM und ViewPlatform
	 */
	public BranchGroup buildViewGroup() {
        // The first call creates a canvas with the preferred configuration. Later calls reuse
        // canvas 0 of the current view, so the on-screen component stays the same.
        Canvas3D tmpCanvas = this.view != null ? 
        		this.view.getCanvas3D(0) : 
        		new Canvas3D(SimpleUniverse.getPreferredConfiguration());
        
		// Transform-Gruppe fuer die Sicht erstellen
		TransformGroup tGroup =  
			AniObjectFactory.getInstance().createTransformGroup(bundle.getString("NodeName_ViewTransformGroup"));
        
		BranchGroup vpBranchGroup = new BranchGroup();

		// ViewPlatform erzeugen
		ViewPlatform vPlatform = new ViewPlatform();
		
		// Es wird ein neuer View angelegt!
		if (this.view != null) {
		    // The old view gives up the canvas and stops before it is replaced, so the reused
		    // canvas is never held by two views at once.
		    this.view.removeCanvas3D(0);
			this.view.stopView();
		}
		this.view = createView();		
		
		// Canvas setzen
		this.view.addCanvas3D(tmpCanvas);
		
		// ViewPlatform an den View haengen
		this.view.attachViewPlatform(vPlatform);
		
		vPlatform.setUserData(new UserData(bundle.getString("NodeName_ViewPlatform"), null));

		// Lets the returned group be detached again after it has gone live.
		vpBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		vpBranchGroup.setUserData(new UserData(bundle.getString("NodeName_ViewingPlatform"), null));
		vpBranchGroup.addChild(tGroup);
		
        Transform3D t3d = new Transform3D();
		
		// The camera starts 10 units along +z, looking toward the origin. transZ below
		// mirrors this value, so both must change together.
		t3d.set(new Vector3d(0d, 0d, 10d));
		
		// Sicht setzen
		tGroup.setTransform(t3d);
		// Verschiebung in z-Richtung auch im Benutzerobjekt vermerken
		((UserData) tGroup.getUserData()).getTransform().transZ = 10d;
		tGroup.addChild(vPlatform);
		
		return vpBranchGroup;
	}

	
	/**
	 * Setzt die BehaviorGruppe mit dem uebergebenen Behavior.
	 * 
	 * @param	behaviour		Behavior oder null, um die Gruppe zu entfernen
	 */
  public void setBehaviorGroup(MixerUpdateBehavior behaviour) {
  	// A null argument drops the stored group. Otherwise the behavior is wrapped in a new group
  	// that can be detached and is added to the locale, so the behavior is live.
  	if (behaviour != null) {
    	this.behaviorGroup = new BranchGroup();
	    this.behaviorGroup.addChild(behaviour);
			
			// Der BG darf abgehaengt werden.
			this.behaviorGroup.setCapability(BranchGroup.ALLOW_DETACH);
			this.locale.addBranchGraph(this.behaviorGroup);
    } else {
    	this.behaviorGroup = null;
    }
  }
	
	
	/**
	 * Haengt das Canvas neu an den View und setzt die uebergebene
	 * ViewPlatform an den View.
	 * @param tmpPlatform Plattform, die an den View gehaengt wird.
	 */
	public void reattachPlatform(ViewPlatform tmpPlatform){
		
		// Expects the view to already hold a canvas at index 0.
		Canvas3D tmpCanvas3D = this.view.getCanvas3D(0);
		this.view.removeCanvas3D(tmpCanvas3D);
		
		// Canvas3D muss wieder gesetzt werden.
		this.view.addCanvas3D(tmpCanvas3D);
		
		// ViewPlatform an den View haengen
		this.view.attachViewPlatform(tmpPlatform);

	}

}
