/*
 * Tests AniAppBaseImpl by loading the example scene and variants written through the Scenes
 * helper: lookups by name, a gzip file, the scene clock, a corrupted checksum and failing sources.
 * Scenes.load returns a Result holding the loaded base or the exception the load reported, and the
 * failure tests check that the base is null and the message names the cause.
 */
package de.quanelia.anifun3.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.media.j3d.Alpha;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3d;

import org.junit.Test;

/**
 * Loads the example scene through AniAppBaseImpl, as the player does.
 */
public class AniAppBaseImplTest {

	@Test
	public void loadsTheExampleAndFindsItsObjectsByName() throws Exception {
		AniAppBaseImpl base = Scenes.load(Scenes.EXAMPLE).base;
		assertNotNull(base.getShape3D("Cube"));
		assertNull(base.getShape3D("Nothing"));
		// getBehavior returns a plain Behavior, so it is cast to reach the interpolator's target.
		RotationInterpolator spin = (RotationInterpolator) base.getBehavior("Spin");
		// The target was referred to by uid inside its own children and resolved afterwards.
		assertEquals(base.getTransformGroup("Cube Transform"), spin.getTarget());
		Transform3D camera = new Transform3D();
		base.getTransformGroup("Camera").getTransform(camera);
		Vector3d position = new Vector3d();
		camera.get(position);
		// The camera's translation is read from its transform; the example places it at z = 10.
		assertEquals(10.0, position.z, 1e-9);
		// an object whose UserData the program took away is passed over
		base.getTransformGroup("Camera").setUserData(null);
		assertNotNull(base.getTransformGroup("Cube Transform"));
	}

	@Test
	public void loadsAGzipCompressedScene() throws Exception {
		// The example body gets its checksum and is written with the flag true, which yields the
		// compressed file this test loads.
		File gz = Scenes.write(Scenes.withChecksum(Scenes.exampleBody()), true);
		Scenes.Result result = Scenes.load(gz);
		assertNull(result.exception);
		assertNotNull(result.base.getShape3D("Cube"));
	}

	@Test
	public void theSceneClockStartsPausesSeeksAndResets() throws Exception {
		AniAppBaseImpl base = Scenes.load(Scenes.EXAMPLE).base;
		// setLive comes before startScene, in the same order the player uses.
		base.setLive();
		assertEquals(0, base.getSceneTime());
		base.startScene();
		Thread.sleep(300);
		assertTrue(base.getIsSceneRunning());
		base.stopScene();
		long paused = base.getSceneTime();
		// After 300 ms of running, at least 250 ms must have passed, leaving 50 ms for the clock
		// to start.
		assertTrue(paused >= 250);
		Thread.sleep(100);
		// Another 100 ms later the time is unchanged, so stopping froze the clock.
		assertEquals(paused, base.getSceneTime());
		assertFalse(base.getIsSceneRunning());

		// The spin's alpha (4 s a turn) follows the scene clock, not the system clock.
		base.seekScene(1000);
		assertEquals(1000, base.getSceneTime());
		Alpha alpha = ((RotationInterpolator) base.getBehavior("Spin")).getAlpha();
		// 1000 ms of a 4000 ms turn gives an alpha value of 1000 / 4000 = 0.25, with a tolerance
		// of 0.001.
		assertEquals(0.25f, alpha.value(), 0.001f);

		base.resetScene();
		assertEquals(0, base.getSceneTime());
		assertFalse(base.getIsSceneRunning());
	}

	@Test
	public void aWrongChecksumFailsTheLoad() throws Exception {
		String text = new String(Scenes.withChecksum(Scenes.exampleBody()), StandardCharsets.ISO_8859_1);
		// ISO-8859-1 maps each byte to one char and back, so only the replaced number differs and
		// the stored checksum no longer matches.
		File corrupt = Scenes.write(text.replace("x=-442", "x=-441").getBytes(StandardCharsets.ISO_8859_1), false);
		Scenes.Result result = Scenes.load(corrupt);
		assertNull(result.base);
		assertTrue(result.exception.getMessage(), result.exception.getMessage().contains("File corrupt (wrong CS)"));
	}

	@Test
	public void aMissingForeignOrBrokenOffFileFailsTheLoad() throws Exception {
		Scenes.Result result = Scenes.load(new File("examples/missing.ani"));
		assertNull(result.base);
		assertNotNull(result.exception);

		// a file that is no scene ends in the end of the stream, not in waiting for ever
		result = Scenes.load(Scenes.write("no scene\n".getBytes(StandardCharsets.ISO_8859_1), false));
		assertNull(result.base);
		// The load must report the end of the stream instead of blocking.
		assertTrue(result.exception.getMessage(), result.exception.getMessage().contains("Unexpected EOF"));

		// a transfer that breaks off reports its own error
		byte[] scene = Files.readAllBytes(Scenes.EXAMPLE.toPath());
		// Port 0 picks a free port; binding to loopback keeps the server local.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				// The thread serves connections until accept fails when the server socket closes
				// at the end of the try, then returns.
				while (true)
					try (Socket client = server.accept()) {
						client.getInputStream().read(new byte[4096]);
						OutputStream out = client.getOutputStream();
						// The chunk header announces the whole scene, but only half is sent before
						// the connection closes, so the client sees the body end early.
						out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(scene.length) + "\r\n")
								.getBytes(StandardCharsets.ISO_8859_1));
						out.write(scene, 0, scene.length / 2);
					} catch (IOException e) {
						return;
					}
			}).start();
			result = Scenes.load(new AniAppBaseImpl(), new URL("http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/cube.ani"));
		}
		assertNull(result.base);
		assertTrue(result.exception.getMessage(), result.exception.getMessage().contains("Premature EOF"));
	}
}
