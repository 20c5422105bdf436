package de.quanelia.anifun3.app;

import de.quanelia.log.Log;

import java.awt.Dialog;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *
 * CustomObjectEditor sollte von AniFun3-Objekten erben, die besondere
 * Einstellmöglichkeiten benötigen.
 *
 * @see CustomObject
 */
public abstract class CustomObjectEditor extends JPanel
    implements KeyListener {

  /**  die ApplicationBase des CustomObjects */
  protected AniApplicationBase ivAniApplicationBase = null;

  /**  das bearbeitete CustomObject */
  protected CustomObject ivCustomObject = null;

  /**  Dialog, der diesen Editor einbettet */
  protected Dialog ivParentDialog = null;

  /**  ein Vektor für die Keylistener */
  private Vector ivKeyListener = null;

  /**
   * Erzeugt einen Custom Editor für das dargestellte Element mit den übergebenen Parametern.
   *
   * @param pCustomObject Objekt für das dieses Custom Objekt verwendet wird
   * @param pBase Application Base
   */
  public CustomObjectEditor(CustomObject pCustomObject, AniApplicationBase pBase) {
    // Starts with an empty listener list that grows one slot at a time.
    super(new GridBagLayout());

    ivKeyListener = new Vector(0, 1);
    // These calls go through the setters, so a subclass override runs here, before the subclass
    // constructor body.
    this.setAniApplicationBase(pBase);
    this.setCustomObject(pCustomObject);
  }

  /**
   * f&uuml;gt einen KeyListener hinzu
   *
   * @param pListener
   *            KeyListener
   */
  public void addKeyListener(KeyListener pListener) {
    // This replaces the AWT listener registration. Listeners kept here receive only events
    // forwarded by fireKeyTyped. Null and duplicate listeners are ignored.
    if (pListener != null) {
      if (!ivKeyListener.contains(pListener)) {
        ivKeyListener.addElement(pListener);
      }
    }
  }

  /**
   * &Uuml;bernimmt die Werte aus dem Element-Editor ins selektierte Element
   */
  public abstract void applyValues();

  /**
   * löst die KeyEvents aus
   * @param pEvent KeyEvent
   */
  public void fireKeyTyped(KeyEvent pEvent) {
    // The event is rebuilt with this editor as its source, so listeners see the editor rather than
    // the inner field.
    KeyEvent event = new KeyEvent(
        this,
        pEvent.getID(),
        pEvent.getWhen(),
        pEvent.getModifiers(),
        pEvent.getKeyCode(),
        pEvent.getKeyChar());

    for (int i = 0; i < ivKeyListener.size(); i++) {
      // Each listener is isolated, so one that throws does not stop the rest.
      try {
        ((KeyListener)ivKeyListener.elementAt(i)).keyTyped(event);
      } catch (Exception e) {
        Log.log(getClass().getName() +
            " Exception while fire KeyTyped-Event: " + e, 1);
      }
    }

    // After Enter in a text field its content is selected, so the next input replaces it.
    if (pEvent.getKeyChar() == '\n' && pEvent.getSource() instanceof JTextField) {
      ( (JTextField)pEvent.getSource()).selectAll();
    }
  }

  /**
   * Setzt den Editor auf die Werte des selektierten Elementes
   */
  public abstract void initValues();

  /**
   *
   * @param pEvent KeyEvent
   */
  public void keyPressed(KeyEvent pEvent) {
  }

  public void keyReleased(KeyEvent pEvent) {
  }

  public void keyTyped(KeyEvent pEvent) {
    // The editor registers itself on its inner fields and passes their typed keys on to its own
    // listeners.
    fireKeyTyped(pEvent);
  }

  public void removeKeyListener(KeyListener pListener) {
    try {
      // Removing a listener that is not registered leaves the list unchanged.
      ivKeyListener.removeElement(pListener);
    } catch (Exception e) {
      Log.log("[ElementEditorComponent] can't remove KeyListener: " + e, 1);
    }
  }

  /**
   * Setzt alle Eingaben auf die urspr&uuml;nglich Werte zur&uuml;ck
   */
  public abstract void reset();

  /**
   * setzt die AniApplicationBase
   *
   * @param pBase AniApplicationBase
   */
  public void setAniApplicationBase(AniApplicationBase pBase) {
    this.ivAniApplicationBase = pBase;
  }

  /**
   * setzt das selektierte CustomObject
   *
   * @param pObject CustomObject
   */
  public void setCustomObject(CustomObject pObject) {
    this.ivCustomObject = pObject;
  }

  /**
   * Setzt den Parent-Dialog, der diesen Editor einbettet
   *
   * @param pDialog Dialog
   */
  public void setParentEditor(Dialog pDialog) {
    this.ivParentDialog = pDialog;
  }

}
