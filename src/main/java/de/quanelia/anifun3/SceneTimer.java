package de.quanelia.anifun3;

import java.util.Vector;

/**
 * Sorgt für Zeitverwaltung von Objekten in einer Szene, so daß zum
 * Beispiel mit Alphas auf diese Zeitwerte zugegriffen werden kann. Außerdem
 * können Listener benachrichtigt werden, wenn der Timer gestartet,
 * gestoppt oder auf eine neue Zeit gesetzt wurde.
 */
public final class SceneTimer {
    /** Aufsummierte Zeit */
    private long accumulatedTime = 0;
    /** Startzeit */
    private long startTime = 0;
    /** Laufkennzeichen */
    private boolean running = false;


    /** Liste, welche alle Zuhörerobjekte enthält */
    private Vector listeners = null;


    /**
     * Konstruktor, läßt alles auf Default
     */
    public SceneTimer() {
        // Starts with no capacity and grows by one slot at a time.
        listeners = new Vector(0, 1);
    }


    /**
     * Fügt einen neuen Zuhörer hinzu, sofern er nicht null und noch
     * nicht registriert ist.
     * @param listener hinzuzufügender Listener
     */
    public void addListener(SceneTimerListener listener) {
        if(listener == null)
        { return;
        }
        // Duplicate registrations are ignored, so each listener is told at most once per event.
        if(listeners.contains(listener)){
            return;
        }

        listeners.addElement(listener);
    }


    /**
     * Sorgt dafür, daß die Zuhörerobjekte benachrichtigt werden.
     * @param event Tätigkeit, die den Alarm auslöste (0 Start, 1 Stop, 2 Seek)
     */
    private void notifyListeners(int event) {
        // Listeners are called in registration order. An event code other than 0, 1 or 2 notifies
        // nobody.
        for(int idx = 0; idx < listeners.size(); idx++)
        { switch(event) {
            case 0:
                ((SceneTimerListener) listeners.elementAt(idx)).onStarted(this);
                break;
            case 1:
                ((SceneTimerListener) listeners.elementAt(idx)).onStopped(this);
                break;
            case 2:
                ((SceneTimerListener) listeners.elementAt(idx)).onSeeked(this);

        }
        }
    }


    /**
     * Abfragen der verstrichenen Zeit, bei erstellen oder zurücksetzen
     * beginnt das Ganze hier bei 0 und läuft vorwärts, bis ein Stopbefehl
     * die Zeit an einem Punkt festhält. Falls das Ganze weiter
     * läuft, gibt's die ungefähre Echtzeit, welche seit Starten
     * vergangen ist, zuzüglich der aufsummierten Zeit.
     * @return Verstrichene Zeit
     */
    public long getElapsedTime() {
        long result = 0;


        if(running) {
            // Example: 500 ms accumulated, started at 10000, now 10300, gives 800.
            result = accumulatedTime
                    + (System.currentTimeMillis() - startTime);
        } else {
            result = accumulatedTime;
        }
        return (result);
    }


    /**
     * Gibt zurück, ob der Timer läuft.
     * @return Innere Laufflagge
     */
    public boolean isRunning() {
        return (running);
    }


    /**
     * Entfernt den Listener, sofern er registriert ist.
     * @param listener zu entfernender Listener
     */
    public void removeListener(SceneTimerListener listener) {
        if(listener == null)
        { return;
        }
        if(listeners.contains(listener) == false){
            return;
        }

        listeners.removeElement(listener);
    }


    /**
     * Reseted das Objekt wieder auf Anfang, alles startet wieder bei 0
     */
    public void reset() {
        /* Stop the timer */
        stop();

        /* Set the elapsed time to 0 */
        seek(0);
    }


    /**
     * Setzt die aufsummierte Zeit auf den angegebenen Wert.
     * @param time Zeit auf die gesprungen werden soll.
     */
    public void seek(long time) {
        // A running timer is stopped and restarted around the change, so the new value counts from
        // now. Listeners then receive stopped, started and seeked in that order. reset() uses
        // this: stop, then seek(0), gives stopped, stopped, seeked.
        boolean oldRunning = isRunning();
        /* Pause the timer */
        if(oldRunning) {
            stop();
        }

        /* Set the new accumulated time */
        accumulatedTime = time;

        /* Resume the timer if it was running */
        if(oldRunning) {
            start();
        }
        notifyListeners(2);
    }


    /**
     * Startet den Timer.
     */
    public void start() {
        /* Set the start time */
        startTime = System.currentTimeMillis();

        /* Set the running flag to true */
        running = true;
        notifyListeners(0);
    }


    /**
     * Stoppt.
     */
    public void stop() {
        /* If the timer was running, add the elapsed time to the
           accumulated time */
        if(running) {
            // Adds the running stretch to the accumulated time. Stopping an already stopped timer
            // changes no time but still notifies listeners.
            accumulatedTime += (System.currentTimeMillis() - startTime);
        }

        /* Set the running flag to false */
        running = false;
        notifyListeners(1);
    }
}
