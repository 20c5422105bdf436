package de.quanelia.anifun3.app;

import java.awt.Image;

/**
 * Interface, um waehrend des Ladens Objekte ueber den Fortschritt zu informieren
 */

public interface AniIOProgressObserver {
  public void setImage(Image pImage);

  /**
   * AlternateProgressObserver draws values from 1 to 100 as a percentage.
   */
  public void setProgress(int pProgress);

  public void setStatus(String pStatus);
}
