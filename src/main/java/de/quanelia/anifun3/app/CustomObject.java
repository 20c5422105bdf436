package de.quanelia.anifun3.app;

import java.util.Hashtable;

/**
 *
 * CustomObject
 */
public interface CustomObject {

  /**
   * liest die Applicationbase aus
   *
   * @return Applicationbase
   */
  public AniApplicationBase getAniApplicationBase();

  /**
   * liest den Editor zum einstellen der Parameter aus
   *
   * @return Parameter-Editor
   */
  public CustomObjectEditor getParameterEditor();

  /**
   * liest die Parameter des eigenen Objektes aus
   *
   * @return Parameter
   */
  public Hashtable getParameters();

  /**
   * liest, ob die Darstellung des Objektes mitgeschrieben werden soll
   *
   * @return true, wenn die Darstellung geschrieben werden soll
   */
  public boolean getWriteAppearance();

  /**
   * bekommt die Parameter des eigenen Objektes übergeben
   *
   * @param pParameters
   *            Parameter
   */
  public void processParams(Hashtable pParameters) throws IllegalArgumentException;

  /**
   * setzt die AniFun3-Application-Base
   *
   * @param pBase
   *            Application-Base
   */
  public void setApplicationBase(AniApplicationBase pBase);

  /**
   * setzt die Parameter des customObjektes
   *
   * @param pParams
   *            Parameter
   */
  public void setParameters(Hashtable pParams);
}
