/*
 * Reads small scenes through the scene reader and checks the input behaviours and Text2D they
 * produce. A key navigator whose target appears later in the file gets that target and moves it
 * when Up is held on a live canvas. A Text2D keeps its string and scale and gets a texture.
 * AniMouseRotate, driven by synthetic drag events, clamps yaw and pitch at their limits in either
 * direction. The navigator check renders and sleeps, so it needs a display.
 */
package de.quanelia.anifun3.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;

import org.junit.Test;

import de.quanelia.anifun3.SceneGraphRebuilder;
import de.quanelia.anifun3.app.Scenes;
import de.quanelia.anifun3.geometry.AniText2D;

/**
 * The input behaviors and Text2D as scenes bring them.
 */
public class InputBehaviorTest {

	@Test
	public void aKeyNavigatorWhoseTargetIsReadLaterMovesThatTarget() throws Exception {
		// The navigator (uid 32) refers to its target only as a bare object with uid 31, and the
		// TransformGroup with uid 31 is written after it. The reader must resolve this forward
		// reference. colorCube(35) uses uids 35 and 36, so the target's name takes 37.
		String branch = """
				<object>
				class=javax.media.j3d.BranchGroup
				uid=30
				<group>
				collisiontarget=false
				<object>
				class=de.quanelia.anifun3.behavior.AniKeyNavigatorBehavior
				uid=32
				<object>
				uid=31
				</object>
				<behavior>
				enable=true
				<object>
				class=javax.media.j3d.BoundingSphere
				uid=33
				x=0
				y=0
				z=0
				radius=1000
				</object>
				</behavior>
				""" + Scenes.named("Nav", 34) + """
				</object>
				<object>
				class=javax.media.j3d.TransformGroup
				uid=31
				<group>
				collisiontarget=false
				""" + Scenes.colorCube(35, "Box") + """
				</group>
				""" + Scenes.named("Target", 37) + """
				</object>
				</group>
				""" + Scenes.named("Navigation", 38) + "</object>\n";
		// The viewing platform is prepended so the scene has a camera to render and take keys
		// through.
		SceneGraphRebuilder scene = Scenes.read(Scenes.scene("", Scenes.viewingPlatform() + branch, ""));
		AniKeyNavigatorBehavior nav = (AniKeyNavigatorBehavior) Scenes.find(scene.getBehaviors(), "Nav");
		TransformGroup target = (TransformGroup) Scenes.find(scene.getTransformGroups(), "Target");
		assertSame(target, nav.getTarget());

		Frame frame = new Frame();
		try {
			Component canvas = scene.getCanvas();
			frame.add(canvas);
			frame.setSize(200, 200);
			frame.setVisible(true);
			// rebuildScene makes the graph live. The sleeps give the renderer time to start, the
			// canvas time to take focus and the behaviour time to act while the key is held.
			scene.rebuildScene();
			Thread.sleep(1000);
			canvas.requestFocus();
			Thread.sleep(300);
			canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
			Thread.sleep(500);
			canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
			Thread.sleep(200);
			Transform3D moved = new Transform3D();
			target.getTransform(moved);
			Vector3d position = new Vector3d();
			moved.get(position);
			// [Up] moves forward, along -z
			assertTrue(position.toString(), position.z < -0.1);
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void aText2DObjectShowsItsString() throws Exception {
		// The x=0.01 line is read as the rectangle scale factor, as checked below.
		String branch = """
				<object>
				class=javax.media.j3d.BranchGroup
				uid=40
				<group>
				collisiontarget=false
				<object>
				class=com.sun.j3d.utils.geometry.Text2D
				uid=41
				text=Hello scene
				r=1
				g=1
				b=0
				name=SansSerif
				size=24
				style=1
				x=0.01
				<shape3d>
				appoven=false
				</shape3d>
				""" + Scenes.named("Greeting", 42) + """
				</object>
				</group>
				""" + Scenes.named("Texts", 43) + "</object>\n";
		// No viewing platform is needed here, since the scene is only read and never rendered.
		SceneGraphRebuilder scene = Scenes.read(Scenes.scene("", branch, ""));
		AniText2D text = (AniText2D) Scenes.find(scene.getShape3Ds(), "Greeting");
		assertEquals("Hello scene", text.getString());
		assertEquals(0.01f, text.getRectangleScaleFactor(), 0f);
		// A texture on the appearance shows the string was drawn into an image.
		assertNotNull(text.getAppearance().getTexture());
	}

	/**
	 * Sends a drag with button 1 down. The behaviour turns the change from the previous point into
	 * rotation.
	 */
	private static void drag(AniMouseRotate rotate, Component source, int x, int y) {
		rotate.handleMouseEvent(new MouseEvent(source, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 0, false));
	}

	@Test
	public void mouseRotateKeepsYawAndPitchWithinTheirLimits() {
		TransformGroup group = new TransformGroup();
		AniMouseRotate rotate = new AniMouseRotate(group);
		// With factors of 0.01, a 300 pixel drag asks for 3.0 of yaw and pitch, far beyond the
		// limits of 0.5 and 0.2.
		rotate.setFactors(0.01, 0.01);
		rotate.setYawLimited(true);
		rotate.setPitchLimited(true);
		rotate.setMinYaw(-0.5);
		rotate.setMaxYaw(0.5);
		rotate.setMinPitch(-0.2);
		rotate.setMaxPitch(0.2);
		Component source = new java.awt.Canvas();
		// The press at (0,0) sets the start point, so the first drag there rotates nothing.
		rotate.handleMouseEvent(new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 0, 0, 1, false));
		drag(rotate, source, 0, 0);
		drag(rotate, source, 300, 300); // past both maxima
		// At the maxima, dragging further must leave the transform as it was.
		drag(rotate, source, 400, 400); // further on: no change
		Transform3D expected = rotation(0.5, 0.2, new Transform3D());
		assertTransform(expected, group);
		drag(rotate, source, -600, -600); // back past both minima
		// From the maxima back to the minima is a change of -0.5-0.5 = -1.0 in yaw and -0.2-0.2 =
		// -0.4 in pitch, applied on top of the clamped state.
		assertTransform(rotation(-1.0, -0.4, expected), group);
	}

	/** yaw and pitch applied to before, as the behavior does it (pitch first, both pre-multiplied) */
	private static Transform3D rotation(double yaw, double pitch, Transform3D before) {
		// The result is Ry(yaw) * Rx(pitch) * before, so the expected matrix composes increments
		// in the same order the behaviour does.
		Transform3D x = new Transform3D(), y = new Transform3D(), result = new Transform3D(before);
		x.rotX(pitch);
		y.rotY(yaw);
		result.mul(x, result);
		result.mul(y, result);
		return result;
	}

	private static void assertTransform(Transform3D expected, TransformGroup group) {
		Transform3D actual = new Transform3D();
		group.getTransform(actual);
		// epsilonEquals absorbs the rounding error of the composed rotations.
		assertTrue(actual + " != " + expected, actual.epsilonEquals(expected, 1e-9));
	}
}
