/*
 * Loads whole scenes through AniAppBaseImpl and checks what they carry besides nodes. Embedded
 * image, audio and MIDI resources are served by name and kind, and a texture from them is seen on
 * screen. A password hash keeps the scene's registries closed until trust() gets the right word.
 * An embedded custom object class is loaded with its base and parameters. clear() empties the
 * registries and takes the scene off the display. The rendering checks sleep and read pixels, so
 * they need a real display.
 */
package de.quanelia.anifun3.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.List;

import javax.imageio.ImageIO;
import javax.media.j3d.Behavior;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Interpolator;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Test;

import de.quanelia.anifun3.BundleClassLoader;
import de.quanelia.anifun3.SceneGraphManager;
import de.quanelia.anifun3.UserData;

/**
 * What a scene carries besides its nodes: resources, a password, custom objects; and clear().
 */
public class SceneContentTest {

	/**
	 * A 16x16 all-green PNG. It serves both as the embedded image resource and as the colour the
	 * screen check looks for.
	 */
	private static byte[] greenPng() throws Exception {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++)
				image.setRGB(x, y, Color.GREEN.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A 2x2 quad at the origin, textured with the image resource i1. */
	private static String texturedQuad() throws Exception {
		// The ImageComponent2D and its UserData both carry resuid=i1, the uid the test gives the
		// green PNG resource; that is how the texture finds its pixels. The uids 80 to 88 stay
		// apart from the viewing platform's uids.
		return """
				<object>
				class=javax.media.j3d.BranchGroup
				uid=80
				<group>
				collisiontarget=false
				<object>
				class=javax.media.j3d.Shape3D
				uid=81
				<shape3d>
				appoven=false
				<object>
				class=javax.media.j3d.QuadArray
				uid=82
				<geometryarray>
				vcount=4
				vformat=33
				texcoordsets=1
				texcoordmaplen=0
				vvcount=4
				""" + Scenes.array("darray", "coords", -1, -1, 0, 1, -1, 0, 1, 1, 0, -1, 1, 0)
				+ Scenes.array("farray", "texcoords", 0, 0, 1, 0, 1, 1, 0, 1) + """
				</geometryarray>
				<scobject>
				capabilities=0
				</scobject>
				</object>
				<object>
				class=javax.media.j3d.Appearance
				uid=83
				texunitcount=0
				<object>
				class=javax.media.j3d.Texture2D
				uid=84
				<texture>
				mmmode=1
				format=5
				width=16
				height=16
				modes=3
				modet=3
				enable=true
				magf=0
				minf=0
				<object>
				class=javax.media.j3d.ImageComponent2D
				uid=85
				resuid=i1
				<imagecomp>
				format=1
				width=16
				height=16
				yup=false
				</imagecomp>
				<scobject>
				capabilities=0
				<object>
				class=de.quanelia.anifun3.UserData
				uid=86
				name=Green
				visible=true
				type=0
				resuid=i1
				</object>
				</scobject>
				</object>
				</texture>
				<scobject>
				capabilities=0
				</scobject>
				</object>
				<scobject>
				capabilities=0
				</scobject>
				</object>
				</shape3d>
				""" + Scenes.named("Quad", 87) + """
				</object>
				</group>
				""" + Scenes.named("Textured", 88) + "</object>\n";
	}

	@Test
	public void embeddedResourcesAreServedByKindAndATextureShows() throws Exception {
		// The audio and MIDI bytes are never played. They only have to come back byte for byte.
		byte[] png = greenPng(), wav = "RIFF-not-played".getBytes(), mid = "MThd-not-played".getBytes();
		// Each resource is listed and stored under the list its first argument names, and that
		// list decides the kind it is served as.
		byte[] scene = Scenes.scene("", Scenes.viewingPlatform() + texturedQuad(), "",
				new Scenes.Resource("imagestreams", "green.png", "i1", png),
				new Scenes.Resource("audiostreams", "tone.wav", "a1", wav),
				new Scenes.Resource("midistreams", "notes.mid", "m1", mid));
		AniAppBaseImpl base = Scenes.load(Scenes.write(scene, false)).base;
		assertArrayEquals(png, base.getResource("green.png", AniApplicationBase.IMAGE).readAllBytes());
		assertArrayEquals(wav, base.getResource("tone.wav", AniApplicationBase.SAMPLED_AUDIO).readAllBytes());
		assertArrayEquals(mid, base.getResource("notes.mid", AniApplicationBase.MIDI).readAllBytes());
		// A lookup must match both name and kind, so a wrong kind, the undefined kind 7 or an
		// unknown name all return null.
		assertNull(base.getResource("green.png", AniApplicationBase.MIDI));
		assertNull(base.getResource("green.png", 7));
		assertNull(base.getResource("other.png", AniApplicationBase.IMAGE));

		Frame frame = new Frame();
		try {
			frame.add(base.getCanvas());
			frame.setBounds(0, 0, 200, 200);
			frame.setVisible(true);
			base.setLive();
			// Gives the renderer time to draw at least one frame before the pixel is read.
			Thread.sleep(1500);
			Point centre = base.getCanvas().getLocationOnScreen();
			// The point 100 pixels into the canvas lies inside the 2x2 quad at the origin, which
			// the viewing platform looks at. So the colour there comes from the green texture.
			Color seen = new Robot().getPixelColor(centre.x + 100, centre.y + 100);
			assertEquals(Color.GREEN, seen);
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void aLockedSceneAnswersOnlyAfterTheRightPassword() throws Exception {
		// The pwd meta section holds the SHA digest of "secret": its length, then the raw bytes as
		// ISO-8859-1 characters, so each byte stays one character.
		byte[] hash = MessageDigest.getInstance("SHA").digest("secret".getBytes());
		String meta = "<pwd>\nlen=" + hash.length + "\n" + new String(hash, StandardCharsets.ISO_8859_1) + "\n</pwd>\n";
		String body = new String(Scenes.exampleBody(), StandardCharsets.ISO_8859_1);
		// 13 is the length of "<scenegraph>\n", so only the example's scene graph is kept.
		String graph = body.substring(body.indexOf("<scenegraph>\n") + 13, body.indexOf("</scenegraph>"));
		AniAppBaseImpl base = Scenes.load(Scenes.write(Scenes.scene(meta, graph, ""), false)).base;
		// While locked, the registry queries give null.
		assertNull(base.getShape3D("Cube"));
		assertNull(base.getShape3Ds());
		base.setLive();
		// the camera answers while locked, to the embedding program and to the custom objects' base
		Field manager = AniAppBaseImpl.class.getDeclaredField("ivSGM");
		manager.setAccessible(true);
		Field index = SceneGraphManager.class.getDeclaredField("sceneIndex");
		index.setAccessible(true);
		for (AniApplicationBase answering : List.of(base, (AniApplicationBase) index.get(manager.get(base)))) {
			assertNotNull(answering.getView());
			assertNotNull(answering.getViewPlatform());
			assertNotNull(answering.getLocale());
		}
		// and it can be reset while running
		base.startScene();
		Thread.sleep(500);
		// Resetting a running scene sets its time back to 0.
		base.resetScene();
		assertEquals(0, base.getSceneTime());
		// A wrong word keeps the scene locked, and the right one opens it. After the reset, the
		// Spin interpolator's alpha is at 0.
		assertFalse(base.trust("guess"));
		assertNull(base.getShape3D("Cube"));
		assertTrue(base.trust("secret"));
		assertNotNull(base.getShape3D("Cube"));
		assertEquals(0, ((Interpolator) base.getBehavior("Spin")).getAlpha().value(), 0);
	}

	/**
	 * Writes a minimal CustomObject source into a temp directory, compiles it against the test
	 * class path and returns the class file's bytes. Its public processed field stays null until
	 * processParams runs, which the test reads by reflection. getSystemJavaCompiler gives null
	 * without a JDK.
	 */
	private static byte[] compiledCustomObject() throws Exception {
		File dir = Files.createTempDirectory("custom").toFile();
		File source = new File(dir, "custom/Marker.java");
		source.getParentFile().mkdirs();
		Files.writeString(source.toPath(), """
				package custom;
				import java.util.Hashtable;
				import de.quanelia.anifun3.app.*;
				public class Marker extends javax.media.j3d.BranchGroup implements CustomObject {
				  private AniApplicationBase base;
				  private Hashtable parameters;
				  public Hashtable processed;
				  public AniApplicationBase getAniApplicationBase() { return base; }
				  public CustomObjectEditor getParameterEditor() { return null; }
				  public Hashtable getParameters() { return parameters; }
				  public boolean getWriteAppearance() { return false; }
				  public void processParams(Hashtable p) { processed = p; }
				  public void setApplicationBase(AniApplicationBase b) { base = b; }
				  public void setParameters(Hashtable p) { parameters = p; }
				}
				""");
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// JavaCompiler.run returns 0 on success.
		assertEquals(0, compiler.run(null, null, null, "-cp", System.getProperty("java.class.path"), source.getPath()));
		return Files.readAllBytes(new File(dir, "custom/Marker.class").toPath());
	}

	@Test
	public void anEmbeddedCustomObjectLoadsGetsItsBaseAndParametersAndRunsThemLive() throws Exception {
		// cclass names the class that implements the object, and the cobject section holds its
		// parameters as key=value lines. speed=3 comes back as the String "3".
		String graph = """
				<object>
				class=javax.media.j3d.BranchGroup
				uid=89
				<group>
				collisiontarget=false
				<object>
				class=de.quanelia.anifun3.app.CustomObject
				uid=90
				cclass=custom.Marker
				<cobject>
				speed=3
				</cobject>
				<group>
				collisiontarget=false
				</group>
				""" + Scenes.named("Custom", 91) + """
				</object>
				</group>
				""" + Scenes.named("Customs", 92) + "</object>\n";
		byte[] scene = Scenes.scene("", Scenes.viewingPlatform() + graph, "",
				new Scenes.Resource("classstreams", "custom.Marker", "c1", compiledCustomObject()));
		AniAppBaseImpl base = Scenes.load(Scenes.write(scene, false)).base;
		CustomObject custom = base.getCustomObject("Custom");
		// The class must come from the bundle class loader that serves the scene's class streams.
		assertTrue(custom.getClass().getClassLoader() instanceof BundleClassLoader);
		// The base handed to the object knows the object under its UserData name.
		assertSame(custom, custom.getAniApplicationBase().getCustomObject("Custom"));
		assertEquals("3", custom.getParameters().get("speed"));
		// Parameters are set at load time, but processParams runs only when the scene goes live.
		assertNull(custom.getClass().getField("processed").get(custom));
		base.setLive();
		assertEquals("3", ((Hashtable) custom.getClass().getField("processed").get(custom)).get("speed"));
	}

	@Test
	public void clearEmptiesTheSceneAndItsRegistries() throws Exception {
		// The (?s) flag lets . cross newlines, so the pattern keeps only the text between the
		// example's scenegraph tags.
		byte[] scene = Scenes.scene("", new String(Scenes.exampleBody(), StandardCharsets.ISO_8859_1)
				.replaceAll("(?s).*<scenegraph>\n(.*)</scenegraph>.*", "$1"), "",
				new Scenes.Resource("imagestreams", "green.png", "i1", greenPng()));
		AniAppBaseImpl base = Scenes.load(Scenes.write(scene, false)).base;
		base.setLive();
		base.startScene();
		assertNotNull(base.getShape3D("Cube"));
		Behavior spin = base.getBehavior("Spin");
		assertTrue(spin.isLive());
		// clear() must empty the node and behaviour registries, stop the scene, drop the resources
		// and leave no geometries.
		base.clear();
		assertFalse(base.getShape3Ds().hasMoreElements());
		assertFalse(base.getBehaviors().hasMoreElements());
		assertFalse(base.getIsSceneRunning());
		assertNull(base.getResource("green.png", AniApplicationBase.IMAGE));
		assertEquals(List.of(), java.util.Collections.list(base.getGeometries()));
		// the scene has left the display
		assertFalse(spin.isLive());
		// Branches without UserData may stay attached to the locale, but none of the scene's named
		// branches may.
		for (Object branch : java.util.Collections.list(base.getLocale().getAllBranchGraphs()))
			assertFalse(((BranchGroup) branch).getUserData() instanceof UserData);
		// a new load into the same base goes live
		assertSame(base, Scenes.load(base, Scenes.EXAMPLE).base);
		base.setLive();
		assertTrue(base.getShape3D("Cube").isLive());
	}
}
