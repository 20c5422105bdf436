package de.quanelia.anifun3.view;

import de.quanelia.log.Log;
import de.quanelia.anifun3.UserData;

import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Locale;
import javax.media.j3d.Node;
import javax.media.j3d.PhysicalBody;
import javax.media.j3d.PhysicalEnvironment;
import javax.media.j3d.ViewPlatform;
import javax.media.j3d.VirtualUniverse;

/**
 * Ein Objekte der Klasse AbstractView ist abstrakte Darstellung des Views.
 * Die Hauptaufgabe ist, Branches zum Universe hinzufuegen oder diese dann 
 * wieder zu loeschen.
 */
public abstract class AbstractView {

	/**
	 * Globaler virtuelle Ort, wohin Szene angehaengt wird uund eigentliche 
	 * Darstellung stattfindet.
	 */
	protected Locale locale = null;
	
	/**
	 * Physisches Abbild der Umgebung.
	 */
	protected PhysicalEnvironment physicalEnvironment = null;
	
	/**
	 * Device-unabhaengiges Abbild des Benutzers.
	 */
	protected PhysicalBody physicalBody = null;
	
	/**
	 * Ob die Branches vor dem Einhaengen compiliert werden.
	 */
	private boolean compileEnabled = true;
	
	/**
	 * Zwischenspeicher fuer die Branches beim Entfernen.
	 */
	 private Vector branchGraphs = null;

	/**
	 * Universum, in dem der Ort liegt.
	 */
	protected VirtualUniverse universe = null;
	
	
	/**
	 * Grunderzeugung der View und ihre Welt.
	 */
	public AbstractView(){
		super();
		
		// Es wird standardmaessig immer compiliert.
		setCompileEnabled(true);

		// The buffer starts empty and grows by one element per add.
		this.branchGraphs = new Vector(0, 1);

		// Erzeugt die Hauptwelt / Origin
		this.universe = new VirtualUniverse();
		
		// Ort, wohin alle BG angebunden werden
		this.locale = new Locale(universe);
	}
	
	
	/**
	 * Liefer den Verweis auf den Ort.
	 * 
	 * @return		Ort, wo die Szene gerendert wird.
	 */
	public Locale getLocale() {
		return locale;
	}
	
	
	/**
	 * Gibt physischen Koerper des Benutzers zurueck.
	 *
	 * @return	Physic-Body: Kamera (globale Sicht).
	 */
	protected PhysicalBody getPhysicalBody() {
		// Created on first use and returned as the same instance afterwards, so every view built
		// by a subclass shares one body.
		if (physicalBody == null) {
			physicalBody = new PhysicalBody();
		}
		return physicalBody;
	}
	
	
	/**
	 * Gibt physische Umgebung des Benutzers zurueck.
	 *
	 * @return	Physische Umgebung.
	 */
	protected PhysicalEnvironment getPhysicalEnvironment() {
		// Same lazy sharing as the physical body. The camera view's constructor calls this before
		// any view exists.
		if (physicalEnvironment == null) {
			physicalEnvironment = new PhysicalEnvironment();
		}
		return physicalEnvironment;
	}

	
	/**
	 * Ist einzelne Szenen zum Rendering fertig stellen (compile).
	 * 
	 * @return		True, damit die Szene compiliert wird.
	 */
	public boolean isCompileEnabled() {
		return compileEnabled;
	}

	
	/**
	 * Prueft, ob der View angezeigt wird.
	 */
	public abstract boolean isShowing();

	
	/**
	 * Haengt einen Knoten an; standardmaessig ohne Wirkung.
	 * 
	 * @param tmpShape Anzuhaengender Knoten.
	 */
	public void attachNode(Node tmpShape) {
		
	}
	
	
	/**
	 * Entfernt alle BranchGroups vom Ort, deren Benutzerobjekt ein UserData ist.
	 */
	public void removeAllBranches() {
		Enumeration branchesToRemove = this.locale.getAllBranchGraphs();
	
		BranchGroup removeBGroup = null;

		// The buffer is reused across calls, so it is cleared first to drop groups from an earlier
		// call.
		branchGraphs.removeAllElements();

		// Die BGs werden zuerst in einen eigenen Vektor kopiert, damit beim
		// Entfernen nicht ueber die Aufzaehlung des Ortes gelaufen wird.
		while (branchesToRemove.hasMoreElements()) {
			branchGraphs.addElement(branchesToRemove.nextElement());
		}
		
		branchesToRemove = branchGraphs.elements();
		
		while (branchesToRemove.hasMoreElements()) {
			// A failure on one branch is logged, and the loop continues with the next. Groups
			// without a UserData user object stay attached.
			try { 
				removeBGroup = (BranchGroup) branchesToRemove.nextElement();
                // Ob etwas zum Entfernen da ist, wird anhand des Benutzerobjekts beurteilt!
				if (removeBGroup.getUserData() instanceof UserData) {
					locale.removeBranchGraph(removeBGroup);
				}
			} catch (Exception e) {
				Log.log("[AniView] removeAllBranches(): Cannot remove Branch: " + e, 1);
			}
		}
	}
	

	/**
	 * Schaltet das Compilieren der Branches ein oder aus.
	 * 
	 * @param b		Ist aktiv oder inaktiv.
	 */
	public void setCompileEnabled(boolean b) {
		compileEnabled = b;
	}
	
	
	/**
	 * Fuegt Branches im virtuellen Ort ein.
	 * 
	 * @param branches      BranchGroups zum hinzufuegen
	 */
	public void addBranches(Enumeration branches) {
        BranchGroup bg = null;
        
        // Every element must be a BranchGroup, or the cast throws ClassCastException. An empty
        // enumeration adds nothing.
        while(branches.hasMoreElements()) {
            bg = (BranchGroup) branches.nextElement();
        	// Capabilities cannot be set on compiled or live nodes, so this must come before
        	// compile and addBranchGraph. removeAllBranches relies on it to detach these groups.
        	bg.setCapability(BranchGroup.ALLOW_DETACH);
        	
        	if (this.isCompileEnabled())
        	    bg.compile();
        	
        	locale.addBranchGraph(bg);
        }
        
	}
	
    
	public abstract void reattachPlatform(ViewPlatform tmpPlatform);
}
