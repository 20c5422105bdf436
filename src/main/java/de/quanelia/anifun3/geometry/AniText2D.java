package de.quanelia.anifun3.geometry;

import com.sun.j3d.utils.geometry.Text2D;

import javax.vecmath.Color3f;

/**
 * Text2D der Animationsumgebung. Appearance und Geometrie erzeugt Text2D selbst, deshalb
 * registriert der SceneGraphManager sie nicht.
 *
 * @see com.sun.j3d.utils.geometry.Text2D
 */
public class AniText2D extends Text2D {

	public AniText2D(String text, Color3f color, String fontName, int fontSize, int fontStyle) {
		super(text, color, fontName, fontSize, fontStyle);
	}
}
