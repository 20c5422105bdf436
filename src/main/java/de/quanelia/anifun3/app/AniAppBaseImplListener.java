package de.quanelia.anifun3.app;

/**
 * Callbacks arrive on the loading worker thread. A refused second load is reported on the thread
 * that called load.
 */
public interface AniAppBaseImplListener {

  /**
  * Wird aufgerufen, wenn das Laden ohne Probleme abgeschlossen wurde.
  *
  * @param pAniBase Die Instanz der AniAppBaseImpl
  */

  void loadingCompleted(AniAppBaseImpl pAniBase);
  /**
  * Wird aufgerufen, wenn waehrend des Ladevorgangs eine Exception geworfen wird.
  *
  * @param pAniBase Die Instanz der AniAppBaseImpl
  * @param pException Die Exception, deren message angezeigt werden sollte
  */
  void loadingExceptionOccured(AniAppBaseImpl pAniBase, Exception pException);

}
