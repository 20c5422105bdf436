/*
 * Checks that a custom object's editor, given typed keys from a text field, passes each one on to
 * every listener it holds with itself as the source. It must keep going when one listener throws,
 * and on Return it selects the field's whole text.
 */
package de.quanelia.anifun3.app;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The base of a custom object's editor passes typed keys on to its listeners.
 */
public class CustomObjectEditorTest {

	@Test
	public void typedKeysReachEveryListenerWithTheEditorAsSource() {
		// Empty bodies for the three required methods keep the editor's own behaviour out of the
		// test. Both constructor arguments are null, so the key path must not touch them.
		CustomObjectEditor editor = new CustomObjectEditor(null, null) {
			public void applyValues() {
			}

			public void initValues() {
			}

			public void reset() {
			}
		};
		List<KeyEvent> heard = new ArrayList<>();
		// This listener is added first and throws. Two events reaching the recording listener
		// therefore prove that a failing listener does not stop delivery to the ones after it.
		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				throw new IllegalStateException("a failing listener");
			}
		});
		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				heard.add(e);
			}
		});
		JTextField field = new JTextField("speed");
		// Both events below are built with the field as their source. The editor reads that source
		// to know which field to select on Return.
		field.addKeyListener(editor);
		editor.keyTyped(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '7'));
		// A '\n' typed key is forwarded like any other key, which makes the count two. It also
		// triggers the selection checked last.
		editor.keyTyped(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
		assertEquals(2, heard.size());
		// The forwarded event carries the editor as its source, not the field, while the key
		// character is kept.
		assertEquals(editor, heard.get(0).getSource());
		assertEquals('7', heard.get(0).getKeyChar());
		// [Return] selects the field's text, so the next input replaces it
		assertEquals("speed", field.getSelectedText());
	}
}
