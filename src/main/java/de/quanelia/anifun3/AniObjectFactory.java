package de.quanelia.anifun3;

import de.quanelia.log.Log;
import de.quanelia.anifun3.app.AniApplicationBase;

import java.util.ResourceBundle;

import javax.media.j3d.ImageComponent;
import javax.media.j3d.TransformGroup;

/**
 * Dies ist eine Factory Klasse um 3D objekte mit den Elementaren Charakter
 * einer Animation zu versehden. Dazu werden die mitgereichten SceneTimer
 * verwendet um das Objekt mit einem Gültigken Charakter zu versehen.
 */
public final class AniObjectFactory {
    /** Sprachressourcen */
    private static ResourceBundle bundle =
            ResourceBundle.getBundle("de.quanelia.anifun3.CoreLanguage");

    /** Singleton Zeiger auf sich selbst */
    private static AniObjectFactory instance = null;
    /** Starrer Timer der im System benutzt wird */
    private SceneTimer timer = null;
    /** Zähler für die von der Factoryklasse erstellten GroupObjekte */
    private int transformGroupCount = 0;
    /** Zähler für die von der Factoryklasse erstellten Alphaobjekte */
    private int alphaCount = 0;


    /**
     * Singleton Patternnconstructor
     */
    private AniObjectFactory() {
    }

    /**
     * Methode die auch von Objekten verwendet wird zum Erzeugen von AniAlphas,
     * diese werden mit einem gültigen TimerObjekt erzeugt
     * und mit allen Nötigen Charakter versehen.
     * @param theTimer SceneTimer
     * @param name Name des Alphas
     * @return AniAlpha
     */
    public AniAlpha createAlpha(SceneTimer theTimer, String name) {

        AniAlpha result = null;
        String charakter = null;
        SceneTimer currentTimer = theTimer;


        // Charakter erzeugen
        if(name == null || "".equals(name.trim())) {
            // A null or blank name gets a generated one: the bundle text plus a running number, so
            // the third unnamed alpha ends in "#3". This counter advances only for generated names
            // and is separate from the TransformGroup counter.
            charakter = bundle.getString("Name_NewAlpha") + "#" +
                ++alphaCount;
        } else {
            // A given name is stored untrimmed. Lookups trim both sides when comparing.
            charakter = name;
        }

        // Timerobject referenzieren
        if(theTimer == null) {
            // Without a timer the factory's default is used, which is still null if none has been
            // set.
            currentTimer = this.timer;
        } else {
            // Es wurde noch kein Timer definiert
            // -> für zukünftige Objekte diesen als neuen
            // Referenztimer betrachten
            if(this.timer == null) {
                // The first timer passed in becomes the default only if none is set yet. Later
                // timers never replace it here.
                this.timer = theTimer;
            }
        }

        // Endlos wiederholende Alphafunktion mit einer
        // Anstiegsdauer von 2000 ms
        result = new AniAlpha(-1, 2000L);

        // Timer setzen
        result.setTimeSource(currentTimer);

        // Charakter initialisieren
        result.setUserData(new UserData(
                charakter, null));
        return (result);
    }


    /**
     * Gibt zu einem ColorFormal ein String als Beschreibung zurück
     * @param colorFormat Color Format als int
     * @return Beschreibung als String
     */
    public String getColorFormatName(int colorFormat) {
        String result;
        // Unknown codes, including 0 and negatives, fall back to "RGBA", the same name as code 2.
        switch(colorFormat) {

        case ImageComponent.FORMAT_RGB: {
            result = "RGB";
            break;
        }
        case ImageComponent.FORMAT_RGBA: {
            result = "RGBA";
            break;
        }
        case ImageComponent.FORMAT_RGB5: {
            result = "RGB5";
            break;
        }
        case ImageComponent.FORMAT_RGB5_A1: {
            result = "RGB5_A1";
            break;
        }
        case ImageComponent.FORMAT_RGB4: {
            result = "RGB4";
            break;
        }
        case ImageComponent.FORMAT_RGBA4: {
            result = "RGBA4";
            break;
        }
        case ImageComponent.FORMAT_LUM4_ALPHA4: {
            result = "LUM4_ALPHA4";
            break;
        }
        case ImageComponent.FORMAT_LUM8_ALPHA8: {
            result = "LUM8_ALPHA8";
            break;
        }
        case ImageComponent.FORMAT_R3_G3_B2: {
            result = "R3_G3_B2";
            break;
        }
        case ImageComponent.FORMAT_CHANNEL8: {
            result = "LUMINANCE";
            break;
        }
        default: {
            result = "RGBA";
            break;
        }
        }

        return (result);
    }


    /**
     * Methode um die AniObjectFactory zu erhalten, das Objekt ist als
     * Singleton gemanaged
     */
    public static AniObjectFactory getInstance() {
        // Created on first use. The static setTimer also goes through here, so the timer lives on
        // this shared instance.
        if(instance == null) {
            instance = new AniObjectFactory();
        }
        return (instance);
    }


    /**
     * Erzeugt eine TransformGroup mit einem Charakter, an deren UserData
     * bereits ein Transform3DLog hängt.
     * @param name Name der Gruppe
     * @return TransformGroup
     */
    public TransformGroup createTransformGroup(String name) {

        TransformGroup result = null;
        String charakter = null;


        // Namen vergeben
        if(name == null || "".equals(name.trim())) {
            // Same naming rule as for alphas, with its own counter starting at 1.
            charakter = bundle.getString("Name_NewTransformGroup") +
                    "#" + ++transformGroupCount;
        } else {
            charakter = name;
        }

        // Objekt erzeugen
        result = new TransformGroup();

        // Speichern des Charakters
        UserData userData = new UserData(charakter, null);

        // Einen Transform3DLog reinhängen
        userData.setTransform(new Transform3DLog());

        // Schreiben in das SceneGraphObject
        result.setUserData(userData);

        return (result);
    }


    /**
     * Setzen des gültigen TimerObjekts innerhalb der Bühne
     * @param timer SceneTimer
     */
    public static void setTimer(SceneTimer timer) {
        Log.log("[AniObjectFactory] Wird jetzt initialisiert");
        // Overwrites any default timer, including one adopted in createAlpha.
        getInstance().timer = timer;
    }


    /**
     * Setzen der ApplicationBase-Referenz innerhalb der Bühne.
     * @param application ApplicationBase der Bühne
     */
    public void attachApplication(AniApplicationBase application) {
    }
}
