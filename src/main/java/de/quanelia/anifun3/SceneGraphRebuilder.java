package de.quanelia.anifun3;

import javax.media.j3d.DanglingReferenceException;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.SceneGraphCycleException;

/**
 * Stellt Methoden bereit, welche den zur Visualisierung der Szene
 * zuständigen Szenegraph neu aufbauen.
 */
public final class SceneGraphRebuilder extends SceneGraphManager {

    /**
     * Natürlich ist diese Methode hier überflüssig, weil hier ja keine
     * Applikationsbausteine zur Verfügung stehen, muss aber sein,
     * damit die Klasse instantiierbar wird.
     */
    public void buildScene() throws DanglingReferenceException,
    		RestrictedAccessException, SceneGraphCycleException {
    }
    /**
     * Hält eine laufende Uhr an, wendet alle Parameter erneut an,
     * durchläuft die Kinder der Wurzel und startet die Uhr danach
     * wieder, falls sie lief.
     */
    public void rebuildScene() throws DanglingReferenceException,
            RestrictedAccessException, SceneGraphCycleException,
            OutOfMemoryException {
        // The clock is halted while parameters are reapplied and the root's children visited, so
        // these steps see a fixed scene time. It is restarted only if it was running, so a paused
        // scene stays paused.
        boolean isRunning = getClock().isRunning();
        if (isRunning) {
            getClock().stop();
        }
        applyAllParameters();
        visitRootChildren(display, false);
        if (isRunning) {
            getClock().start();
        }
    }
}
