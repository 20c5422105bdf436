/*
 * Pins down small rules the player depends on. The alternate observer paints its bar only for
 * progress 1 to 100, the default observer keeps its label's height when the status is cleared, and
 * AniToolkit parses both old and new style java.version strings. It also checks that centerWindow
 * keeps a window larger than its parent at non-negative coordinates.
 */
package de.quanelia.anifun3.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * The rules the player rests on: its observers and the toolkit.
 */
public class PlayerRulesTest {

	/**
	 * Paints the observer at one progress value into a 300x100 image and counts the pixels that
	 * exactly match the red foreground the caller set. The count measures the bar's area, and 0
	 * means no bar was drawn.
	 */
	private static int barPixels(AlternateProgressObserver observer, int progress) {
		observer.setProgress(progress);
		BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		observer.paintComponent(image.getGraphics());
		int count = 0;
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 100; y++)
				if (image.getRGB(x, y) == Color.RED.getRGB())
					count++;
		return count;
	}

	@Test
	public void alternateObserverDrawsItsBarOnlyFrom1To100() {
		AlternateProgressObserver observer = new AlternateProgressObserver();
		observer.setSize(300, 100);
		observer.setForeground(Color.RED);
		assertEquals(0, barPixels(observer, 0));
		assertTrue(barPixels(observer, 1) > 0);
		// A larger progress paints a larger bar: 100 covers more pixels than 50.
		assertTrue(barPixels(observer, 100) > barPixels(observer, 50));
		// 101 is out of range and draws nothing, just like 0.
		assertEquals(0, barPixels(observer, 101));
	}

	@Test
	public void defaultObserverKeepsItsLabelWhenTheStatusIsCleared() {
		DefaultProgressObserver observer = new DefaultProgressObserver();
		// The cast relies on the observer's second child being its status label.
		JLabel label = (JLabel) observer.getComponent(1);
		observer.setStatus("Loading Scene");
		int height = label.getPreferredSize().height;
		observer.setStatus(null);
		// A null status shows as a single space, so the label keeps the height it had with text.
		assertEquals(" ", label.getText());
		assertEquals(height, label.getPreferredSize().height);
	}

	/**
	 * The toolkit caches the parsed version in the static ivJavaVersion. The cache is nulled
	 * before parsing so the swapped property is read. The finally block restores both the property
	 * and an empty cache, so later callers parse the real version again.
	 */
	private static int[] javaVersion(String version) throws Exception {
		Field cache = AniToolkit.class.getDeclaredField("ivJavaVersion");
		cache.setAccessible(true);
		String old = System.getProperty("java.version");
		System.setProperty("java.version", version);
		try {
			cache.set(null, null);
			return AniToolkit.getJavaVersion().clone();
		} finally {
			System.setProperty("java.version", old);
			cache.set(null, null);
		}
	}

	@Test
	public void getJavaVersionSplitsOldAndNewVersions() throws Exception {
		// The old form puts the update number after the underscore into the fourth slot. The new
		// form has no update number, so that slot is 0.
		assertArrayEquals(new int[] {1, 8, 0, 292}, javaVersion("1.8.0_292"));
		assertArrayEquals(new int[] {17, 0, 15, 0}, javaVersion("17.0.15"));
	}

	@Test
	public void centerWindowKeepsAWindowLargerThanItsParentOnScreen() {
		Frame parent = new Frame();
		Window window = new Window(parent);
		try {
			parent.setBounds(0, 0, 100, 100);
			parent.setVisible(true);
			window.setSize(300, 200);
			AniToolkit.centerWindow(window, parent);
			Point location = window.getLocation();
			// With the parent at (0,0,100,100), plain centring of a 300x200 window would give
			// (50-150, 50-100) = (-100,-50). The test requires both coordinates to be at least 0.
			assertTrue(location.toString(), location.x >= 0 && location.y >= 0);
		} finally {
			window.dispose();
			parent.dispose();
		}
	}
}
