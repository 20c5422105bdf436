/*
 * Drives AniPlay through its package-visible run(), constructor and ivBase field, capturing
 * System.out and System.err to check messages and exit status. The option tests only construct the
 * window; the started-player tests call run() and poll until the 3D canvas has replaced the
 * observer. After each test every frame is disposed, so windows do not carry over into later
 * tests.
 */
package de.quanelia.anifun3.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.media.j3d.Canvas3D;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

/**
 * The player as main runs it: its options, its messages and their exit status.
 */
public class AniPlayTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	/**
	 * The streams are redirected only for the call and restored in finally, so output printed
	 * later by background loading goes to the real streams.
	 */
	private int run(String... args) {
		PrintStream oldOut = System.out, oldErr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			return AniPlay.run(args);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
	}

	@After
	public void closeWindows() {
		// Disposed frames stop being displayable, which startedPlayer relies on to find the
		// current player.
		for (Frame frame : Frame.getFrames())
			frame.dispose();
	}

	@Test
	public void helpAndVersionPrintAndEnd() {
		assertEquals(0, run("-help"));
		String usage = out.toString();
		assertTrue(usage.startsWith("Usage: java de.quanelia.anifun3.app.AniPlay < file> [-options]"));
		assertTrue(usage.contains(" -help          Print this message"));
		out.reset();
		assertEquals(0, run("-version"));
		// -version prints the window title followed by the version.
		assertEquals("AniPlay 1.3302", out.toString().trim());
	}

	@Test
	public void eachArgumentErrorPrintsItsMessageAndTheUsage() {
		// In each row the first entry is the expected start of the error output and the rest are
		// the arguments; the first row has no arguments and so no file name.
		String[][] cases = {
				{"Filename required"},
				{"Illegal Argument: -bogus", "scene.ani", "-bogus"},
				{"Syntax Error in Argument List", "scene.ani", "-size"},
				{"Syntax Error in Argument List", "scene.ani", "-size", "200"},
				{"Syntax Error in Argument List", "scene.ani", "-cursor", "arrow"},
				{"Exception while parsing color: 1,2,300", "scene.ani", "-bgcolor", "1,2,300"},
				{"ProgressObserver has to inherit from class java.awt.Component", "scene.ani", "-observerclass", "java.lang.String"},
				{"Exception while creating ProgressObserver", "scene.ani", "-observerclass", "no.such.Observer"}};
		for (String[] c : cases) {
			err.reset();
			String[] args = new String[c.length - 1];
			System.arraycopy(c, 1, args, 0, args.length);
			// Every argument error must return status 1 and print its message before the usage.
			assertEquals(c[0], 1, run(args));
			assertTrue(err.toString(), err.toString().startsWith(c[0]));
			assertTrue(err.toString().contains("Usage: java de.quanelia.anifun3.app.AniPlay"));
		}
	}

	@Test
	public void coloursSizeAndObserverClassReachTheWindow() {
		// Only the constructor runs here, so nothing is shown or loaded.
		AniPlay player = new AniPlay(new String[] {"scene.ani", "-bgcolor", "10,20,30", "-color", "255,255,0",
				"-size", "321,123", "-noresize", "-observerclass", AlternateProgressObserver.class.getName()});
		assertEquals(new Color(10, 20, 30), player.getBackground());
		assertEquals(new Dimension(321, 123), player.getSize());
		assertFalse(player.isResizable());
		// The observer is the frame's only child, at index 0.
		Component observer = player.getComponent(0);
		assertTrue(observer instanceof AlternateProgressObserver);
		assertEquals(new Color(255, 255, 0), observer.getForeground());
	}

	@Test
	public void withoutColourOptionsEachObserverKeepsItsOwnColours() {
		Component alternate = new AniPlay(new String[] {"scene.ani", "-observerclass",
				AlternateProgressObserver.class.getName()}).getComponent(0);
		// Without colour options the alternate observer keeps the colours it sets itself.
		assertEquals(new Color(0x99, 0x99, 0xcc), alternate.getForeground());
		assertEquals(new Color(0xcc, 0xcc, 0xcc), alternate.getBackground());
		Container standard = (Container) new AniPlay(new String[] {"scene.ani"}).getComponent(0);
		// The default observer is a container whose first child is the progress bar.
		JProgressBar bar = (JProgressBar) standard.getComponent(0);
		assertEquals(UIManager.getColor("ProgressBar.foreground"), bar.getForeground());
		assertEquals(UIManager.getColor("Panel.background"), standard.getBackground());
	}

	private AniPlay startedPlayer(String... args) throws Exception {
		// -1 means run() left the player running.
		assertEquals(-1, run(args));
		AniPlay player = null;
		// Only a displayable AniPlay counts, so frames disposed by earlier tests are skipped.
		for (Frame frame : Frame.getFrames())
			if (frame instanceof AniPlay && frame.isDisplayable())
				player = (AniPlay) frame;
		final AniPlay shown = player;
		// Loading is done once the canvas is the window's only component.
		waitFor(() -> shown.getComponentCount() == 1 && shown.getComponent(0) instanceof Canvas3D);
		return player;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for up to 30 seconds, then fails with "waited in vain".
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited in vain", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test
	public void playsTheSceneOnARunningClock() throws Exception {
		AniPlay player = startedPlayer(Scenes.EXAMPLE.getPath());
		// The scene must be running and its clock must have advanced past 0.
		waitFor(() -> player.ivBase.getIsSceneRunning() && player.ivBase.getSceneTime() > 0);
	}

	@Test
	public void withClickTheSceneStartsAtTheFirstClick() throws Exception {
		// -noobserver keeps only the canvas, and -click holds the scene until a click.
		AniPlay player = startedPlayer(Scenes.EXAMPLE.getPath(), "-noobserver", "-click", "-cursor", "hand");
		Component canvas = player.ivBase.getCanvas();
		assertEquals(Cursor.HAND_CURSOR, canvas.getCursor().getType());
		Thread.sleep(1000);
		// One second without a click leaves the scene stopped.
		assertFalse(player.ivBase.getIsSceneRunning());
		// the click listener comes with setLive, after the canvas: click until it is there
		waitFor(() -> {
			// dispatchEvent delivers the synthetic click at (5,5) with click count 1 directly and
			// synchronously to the canvas listeners.
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			return player.ivBase.getIsSceneRunning();
		});
	}
}
