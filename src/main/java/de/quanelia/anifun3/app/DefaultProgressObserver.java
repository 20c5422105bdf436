package de.quanelia.anifun3.app;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Objekt zum Darstellen des Ladens.
 *
 * @see de.quanelia.anifun3.app.AniIOProgressObserver
 */
public class DefaultProgressObserver
    extends JPanel implements AniIOProgressObserver {

  /** zeigt Status Meldungen an */
  private JLabel ivStatus = null;

  /** zeigt fortschritt an */
  private JProgressBar ivProgress = null;

  /** Darzustellendes Ladebild */
  private Image ivImage = null;

  /** erzeugt Fortschrittsbalken und Statuszeile */
  public DefaultProgressObserver() {
    // Layout erstellen
    setLayout(new GridBagLayout());

    // Komponenten erzeugen
    ivStatus = new JLabel("Loading...");
    ivProgress = new JProgressBar();
    // Values are percentages. JProgressBar clamps values outside 0..100 to the bounds.
    ivProgress.setMaximum(100);
    ivProgress.setMinimum(0);

    // GridBagconstraints erzeugen und ProgressBar einfügen
    GridBagConstraints constraints = new GridBagConstraints();

    // The default constraints place the bar in the first row. The label goes in row 1 below it.
    add(ivProgress, constraints);

    // GridBagConstraints erzeugen und Label einfügen
    constraints = new GridBagConstraints();
    constraints.gridy = 1;
    add(ivStatus, constraints);
  }

  /**
   * zeichnet die Komponente und ggf. das Ladebild
   *
   * @param pGraphics
   *            Grafikkontext
   */
  public void paintComponent(Graphics pGraphics) {
    // The background is painted first. The image is then stretched over the whole panel, and child
    // components paint on top of it.
    super.paintComponent(pGraphics);

    if (ivImage != null) {
      pGraphics.drawImage(ivImage, 0, 0,
          getWidth(),
          getHeight(), this);
    }
  }

  /**
   * setBackground
   *
   * @param pColor
   *            Hintergrundfarbe
   */
  public void setBackground(Color pColor) {
    super.setBackground(pColor);

    // These checks are needed because the superclass constructor can call this override before the
    // fields are assigned.
    if (ivStatus != null)
      ivStatus.setBackground(pColor);

    if (ivProgress != null)
      ivProgress.setBackground(pColor);
  }

  /**
   * setForeground
   *
   * @param pColor
   *            Vordergrundfarbe
   */
  public void setForeground(Color pColor) {
    super.setForeground(pColor);

    if (ivStatus != null)
      ivStatus.setForeground(pColor);

    if (ivProgress != null)
      ivProgress.setForeground(pColor);
  }

  /**
   * setImage
   *
   * @param pImage
   *            Ladebild
   */
  public void setImage(Image pImage) {
    this.ivImage = pImage;
  }

  /**
   * setProgress
   *
   * @param pProgress
   *            Fortschritt in Prozent
   */
  public void setProgress(int pProgress) {
    ivProgress.setValue(pProgress);
  }

  /**
   * setStatus
   *
   * @param pStatus
   *            Statusmeldung
   */
  public void setStatus(String pStatus) {
    // A single space keeps the label's text height, so the layout does not shrink when the status
    // is cleared.
    if (pStatus == null)
      pStatus = " ";

    ivStatus.setText(pStatus);
  }

}
