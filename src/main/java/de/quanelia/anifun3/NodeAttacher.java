package de.quanelia.anifun3;

import javax.media.j3d.BranchGroup;

/**
 * Schnittstelle für Klassen, welche eine BranchGroup über die
 * Szenegraphenverwaltung ein- oder aushängen.
 */
public interface NodeAttacher {
/**
 * Hier wird geregelt, wie die einzuhängenden Elemente die entsprechenden
 * Zweigwurzel einhängen und aushängen.
 * @param nodeGroup Zu regelnde, einzuhängende BranchGroup
 * @param display Szenegraphenverwaltung
 * @param isToChange Einzuhängen oder nicht flag
 */
    public void attach(BranchGroup nodeGroup,
            SceneGraphManager display,
            boolean isToChange);
}
