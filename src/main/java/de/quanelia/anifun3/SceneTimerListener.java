package de.quanelia.anifun3;

/**
 * Über Listener ist es möglich, sich beim SceneTimer anzumelden, um
 * benachrichtigt zu werden, wenn die Zeit manipuliert wird.
 */
public interface SceneTimerListener {
/**
 * Wird gerufen, wenn der Timer gestoppt wurde
 * @param notice ausgebender SceneTimer
 */
    public void onStopped(SceneTimer notice);


/**
 * Wird gerufen, wenn der Timer gestartet wurde
 * @param notice ausgebender SceneTimer
 */
    public void onStarted(SceneTimer notice);


/**
 * Wird gerufen, wenn der Timer auf eine neue Zeit gesetzt wurde
 * @param notice ausgebender SceneTimer
 */
    public void onSeeked(SceneTimer notice);
}
