package de.quanelia.anifun3.app;

import de.quanelia.log.Log;
import de.quanelia.sound.CustomAudioClip;
import de.quanelia.sound.CustomAudioStream;
import de.quanelia.sound.AudioStreamOpener;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JOptionPane;

/**
 *
 * AniToolkit - Toolkit for AniFun3
 */
public class AniToolkit {

  /** Versionsinformationen der verwendeten JAVA-Version */
  private static int[] ivJavaVersion = null;

  /** Languagebundle */
  private static ResourceBundle cvLanguage = ResourceBundle.getBundle("de.quanelia.anifun3.CoreLanguage");

  /**
   * Verschiebt das übergebene Fenster für den Benutzer besser nutzbar an eine in der Mitte des Bildschirms.
   *
   * @see #centerWindow(java.awt.Window, java.awt.Container)
   */
  public static void centerWindow(Window pWindow) {
    // Centers over the screen, because a null parent makes the overload fall back to the screen
    // size.
    centerWindow(pWindow, null);
  }

  /**
   * Verschiebt das übergebene Fenster für den Benutzer besser nutzbar an eine in der Mitte des Bildschirm oder der
   * ÜberKomponente.
   *
   * @param pWindow
   *            zu verschiebendes Fenster
   * @param pOver
   *            Komponente, über der zentriert wird; bei null der Bildschirm
   */
  public static void centerWindow(Window pWindow, Container pOver) {
    Point point = new Point();

    Point parentLocation = null;
    int parentWidth = 0;
    int parentHeight = 0;

    Toolkit toolkit = Toolkit.getDefaultToolkit();

    // A null pOver throws here and is caught below, so the screen is used from the origin. The
    // same happens for a component not yet shown on screen.
    try {
      parentLocation = pOver.getLocationOnScreen();
      parentWidth = pOver.getSize().width;
      parentHeight = pOver.getSize().height;
    } catch (Exception e) {
      parentLocation = new Point(0, 0);
      parentWidth = toolkit.getScreenSize().width;
      parentHeight = toolkit.getScreenSize().height;
    }

    // This can be negative when the window is larger than the parent.
    point.x = parentLocation.x + ((parentWidth - pWindow.getSize().width) / 2);
    point.y = parentLocation.y + ((parentHeight - pWindow.getSize().height) / 2);

    // Pushes the window back left if it would run past the right screen edge. For example, with a
    // 1920 screen, a parent at x=1700 of width 400 and a window of width 400, x starts at 1700.
    // The gap is 1920-2100=-180, so x becomes 1520.
    int remainingGap = toolkit.getScreenSize().width - (point.x + pWindow.getSize().width);

    if (remainingGap < 0) {
      point.x += remainingGap;
    }

    remainingGap = toolkit.getScreenSize().height - (point.y + pWindow.getSize().height);

    if (remainingGap < 0) {
      point.y += remainingGap;
    }

    // Clamping to 0 comes after the edge correction, so for a window larger than the screen the
    // top-left corner stays visible.
    if (point.y < 0) {
      point.y = 0;
    }

    if (point.x < 0) {
      point.x = 0;
    }

    pWindow.setLocation(point);
  }

  /**
   * Prüft, ob eine Java3D-Klasse erzeugt werden kann, und lässt ggf. die Java3D-Runtime downloaden.
   *
   * @param pComponent
   *            Vaterkomponente, die für eine eventuelle Download-Meldung nötig ist
   *
   * @return true, wenn alles einwandfrei ist, false, wenn die Java3D-Version fehlerhaft ist
   */
  public static boolean check3DAPI(Component pComponent) {
    try {
      // Asks to open the default download page when the runtime is missing. A bad URL is only
      // logged and reported as false.
      return check3DAPI(pComponent, true, null);
    } catch (MalformedURLException e) {
      Log.log("[AniToolkit]check3DAPI(): Wrong DownloadURL!: " + e, 1);
      return false;
    }
  }

  /**
   * Prüft, ob eine Java3D-Klasse erzeugt werden kann, und lässt ggf. die Java3D-Runtime downloaden.
   *
   *
   * @param pComponent
   *            Vaterkomponente, die für eine eventuelle Download-Meldung nötig ist
   * @param pMessage
   *            wenn true, wird bei fehlender Runtime die Download-Seite geöffnet
   * @param pDownloadURL
   *            URL von der die Java3D-Runtimes bezogen werden soll. Wenn null, wird die Java3D-Runtime von der
   *            AniFun3-Seite abgeholt
   *
   * @return true, wenn alles einwandfrei ist, false, wenn die Java3D-Version fehlerhaft ist
   */
  public static boolean check3DAPI(Component pComponent, boolean pMessage,
      String pDownloadURL) throws MalformedURLException {

    boolean noRuntime = false;
    boolean error = false;
    boolean blockError = false;
    String errorDetail = "";

    boolean applet = pComponent instanceof Applet;

    try {
      // A missing or non-instantiable class raises an Exception, which means no runtime. An Error
      // such as a linkage failure means a runtime that is present but broken.
      Class.forName("javax.media.j3d.VirtualUniverse").newInstance();
    } catch (Exception ex) {
      noRuntime = true;
      error = true;
    } catch (Error ex) {
      errorDetail = ex.getMessage();
      error = true;
    }

    if (noRuntime) {
      blockError = true;

      // Fehlermeldung: kein Java3D vorhanden
      String errorMessage = cvLanguage.getString("3DAPI_Missing");

      System.err.println(errorMessage);

      // Fehlermeldung ausgeben
      JOptionPane.showMessageDialog(pComponent, errorMessage, "AniFun3", JOptionPane.ERROR_MESSAGE);

      // ggf Java3D per Applet downloaden lassen
      if (pMessage) {
        Applet a = null;

        if (pComponent instanceof Applet) {
          a = (Applet)pComponent;
        }
        if (pDownloadURL != null) {
          openJ3DDownloadURL(a, pDownloadURL);
        } else {
          openJ3DDownloadURL(a);
        }
      }
    } else if (error) {
      blockError = true;

      // Fehlermeldung: fehlerhafter Java3D-Core
      String errorMessage = cvLanguage.getString("3DAPI_Error") + "\n" + errorDetail;

      System.err.println(errorMessage);

      JOptionPane.showMessageDialog(pComponent, errorMessage, "AniFun3", JOptionPane.ERROR_MESSAGE);
    }

    // Both failure kinds end the VM with status 1. If exit is refused, for example in a sandbox,
    // the exception is logged and false is returned.
    if (blockError) {
      try {
        System.exit(1);
      } catch (Exception ex) {
        Log.log("[AniToolkit]check3DAPI(): cannot stop programm: " + ex, 1);
      }

      return false;
    }

    return true;
  }

  /**
   * Prüft, ob die Sound-Ausgabe funktioniert.
   *
   * @param pComponent
   *            Vaterkomponente für den Fehlermelde-Prompt
   *
   * @return true, wenn alles einwandfrei funktioniert
   */
  public static boolean checkSoundAPI(Component pComponent) {
    // Test, ob die Sound-Ausgabe funktioniert

    String errorMessage = null;

    try {
      String filePath = "de/quanelia/anifun3/mixer/sample";

      // Pfad absolut machen
      if (!filePath.startsWith("/")) filePath = "/" + filePath;

      // Testsample aus den Ressourcen laden
      InputStream is = new BufferedInputStream(pComponent.getClass().getResourceAsStream(filePath));

      // erzeugt den Clip für den Test
      Clip clip = createAudioClip(is);
      is.close();

      // spielt den Clip an; ist er durch, gibt er seine Line wieder frei
      clip.addLineListener(e -> { if (e.getType() == LineEvent.Type.STOP) e.getLine().close(); });
      clip.start();
      Log.log("[AniToolkit] checkSoundAPI() ...OK.");
    } catch (Exception exception) {
      errorMessage = exception.toString();
    } catch (Error error) {
      errorMessage = error.toString();
    }

    if (errorMessage != null) {
      Log.log(errorMessage, 1);

      // lange Fehlermeldungen kuerzen
      if (errorMessage.length() > 77) {
        errorMessage = errorMessage.substring(0, 77) + "...";
      }

      JOptionPane.showMessageDialog(pComponent, cvLanguage.getString("SoundAPI_NotCorrectly") +
          "\n" + "(" + errorMessage + ")", "AniFun3", JOptionPane.WARNING_MESSAGE);

      return false;
    }

    return true;
  }

  /**
   * liefert einen Clip für die übergebenen Audiodaten
   *
   * @param pInput
   *            Audiodaten
   *
   * @return geöffneter Clip
   */
  public static Clip createAudioClip(InputStream pInput)
      throws IOException, UnsupportedAudioFileException, LineUnavailableException {
    AudioStreamOpener opener = null;
    Clip clip = null;
    DataLine.Info info = null;
    AudioInputStream audio = null;

    // zuerst JavaSound verwenden
    try {
      // The project's own AudioStreamOpener is tried only when JavaSound rejects the format. A
      // non-null opener later selects CustomAudioClip.
      audio = AudioSystem.getAudioInputStream(pInput);
    } catch (UnsupportedAudioFileException ex) {
      // eigenen AudioStreamOpener verwenden
      opener = new AudioStreamOpener();
      audio = opener.open(pInput);
    }

    AudioFormat format = audio.getFormat();

    // besondere Umwandlung erforderlich?
    if ((format.getEncoding() == AudioFormat.Encoding.ULAW ||
        format.getEncoding() == AudioFormat.Encoding.ALAW)) {
      // Format umwandeln
      AudioFormat tmp = new AudioFormat(
          AudioFormat.Encoding.PCM_SIGNED,
          format.getSampleRate(),
          16,
          format.getChannels(),
          format.getFrameSize() * 2,
          format.getFrameRate(),
          true);

      audio = AudioSystem.getAudioInputStream(tmp, audio);
      format = tmp;
    }

    if (opener == null) {
      // JavaSound benutzen um Clip zu öffnen
      // The buffer size is frames times bytes per frame. For example, 8000 frames at 2 bytes gives
      // 16000.
      info = new DataLine.Info(Clip.class, format, (int)audio.getFrameLength() * format.getFrameSize());

      clip = (Clip)AudioSystem.getLine(info);

      clip.open(audio);
    } else {
      // eigene Clip-Implementation verwenden um Stream zu puffern,
      // da JavaSound nicht mit Stream-Format umgehen kann
      clip = new CustomAudioClip((CustomAudioStream)audio);
    }

    return clip;
  }

  /**
   * gibt ein int[4]-Array mit den derzeit erkennbaren Versionsnummern zurueck [Versionsbereich,Release,bug fixes,auto
   * update release] Ausgabe: [1,3,1,0]
   *
   * @return Javaversion
   */
  public static int[] getJavaVersion() {
    // The result is computed once and shared. Callers receive the same array instance.
    if (ivJavaVersion == null) {
      ivJavaVersion = new int[4];

      try {
        // For example, "1.8.0_292" gives the tokens 1, 8 and "0_292". The last token fails to
        // parse and is split at "_", giving [1,8,0,292].
        StringTokenizer tokenizer = new StringTokenizer(System.getProperty("java.version"), ".");
        StringTokenizer subtoken = null;
        int counter = 0;

        // Version in ein int[] einlesen
        while (tokenizer.hasMoreTokens()) {
          // manche Versionen haben einen Unterstrich, hinter dem die Update-Nummer steht
          String element = tokenizer.nextToken();

          try {
            ivJavaVersion[counter] = Integer.parseInt(element);
            counter++;
          } catch (NumberFormatException e) {
            subtoken = new StringTokenizer(element, "_");

            while (subtoken.hasMoreTokens()) {
              // jeder durch Unterstrich getrennte Teil wird einzeln übernommen
              ivJavaVersion[counter++] = Integer.
                  parseInt(subtoken.nextToken());
            }
          }
        }
      } catch (Exception e) {
        // On failure the array keeps what was already parsed and zeros elsewhere. Because the
        // field is now non-null, parsing is not retried.
        Log.log("[AniToolkit]::getJavaVersion(): Javaversion konnte nicht festgestellt " +
            "werden " + e);
      }
    }

    return ivJavaVersion;
  }

  /**
   * liefert die URL einer Ressource. Findet der ClassLoader des Wurzelobjektes die Ressource nicht, wird aus dem
   * Namen eine URL gebildet (relativ zur CodeBase eines Applets oder als Datei-URL).
   *
   * @param pName
   *            Name der Ressource
   * @param pRoot
   *            Wurzel
   *
   * @return URL
   */
  public static URL getResource(String pName, Object pRoot) {
    // The root's class loader is asked first. Only if it finds nothing is a URL built from the
    // name, and the result is null if that fails too.
    URL url = pRoot.getClass().getClassLoader().getResource(pName);

    if (url == null) {
      try {
        url = new URL(AniToolkit.prepareURL(pName, pRoot));
      } catch (Exception e) {
        // soll eigentlich nie kommen
        Log.log("[AniToolkit]getResource() unerwartete Ausnahme: " + e, 1);
      }
    }

    return url;
  }

  /**
   * Erzeugt die URL der Java3D-Download-Page. Incl. der relevanten Daten zur Installation.
   *
   * @param pApplet
   *            ein Applet an das die Show-Document Anweisung gegeben wird
   *
   * @return true, wenn die URL geöffnet werden konnte
   */
  public static boolean openJ3DDownloadURL(Applet pApplet) {
    // ein paar Parameter anhängen
    StringBuffer param = new StringBuffer();

    // Produces a query such as "?jv0=1&jv1=8&jv2=0&jv3=292&os=Linux".
    param.append("?");

    for (int i = 0; i < getJavaVersion().length; i++) {
      param.append("jv");
      param.append(i);
      param.append("=");
      param.append(getJavaVersion()[i]);
      param.append("&");
    }

    param.append("os=");
    param.append(System.getProperty("os.name"));

    try {
      return openJ3DDownloadURL(pApplet,
          "http://www.downloads.example/java3d/index.php" + param.toString());
    } catch (MalformedURLException e) {
      Log.log("[AniToolkit]openJ3DDownloadURL(): Falsche URL! " + e, 1);
    }

    return false;
  }

  /**
   * Öffnet die übergebene URL.
   *
   * @param pApplet
   *            ein Applet an das die Show-Document Anweisung gegeben wird
   * @param pURL
   *            URL, die geöffnet werden soll
   *
   * @return true, wenn die URL geöffnet werden konnte
   */
  public static boolean openJ3DDownloadURL(Applet pApplet, String pURL) throws MalformedURLException {
    try {
      // zuerst mit JNLPservice versuchen
      // (nur wenn Anfun als Anwendung mit z.B. JavaWebStart gestartet wurde)
      // dieser Teil erfolgt über die Reflection-API
      Class clazz = Class.forName("javax.jnlp.ServiceManager");
      Method[] methods = clazz.getMethods();
      for (int i = 0; i < methods.length; i++) {
        System.out.println(methods[i]);
      }
      Method method = clazz.getMethod("lookup", Class.forName("java.lang.String"));
      Object service = method.invoke(null, new Object[] {"javax.jnlp.BasicService"});
      Class serviceClass = service.getClass();
      Method showDocument = serviceClass.getMethod("showDocument", Class.forName("java.net.URL"));
      showDocument.invoke(service, new Object[] {new URL(pURL)});

      return true;
    } catch (Exception e) {
      // es darf nicht hängen bleiben, wenn es keine JNLP-Version ist
      System.out.println("JNLP-Service is not supported: " + e);
    }

    // sonst das Applet anweisen, die URL zu öffnen
    try {
      // A null pApplet throws here and is caught, giving false.
      pApplet.getAppletContext().showDocument(new URL(pURL), "_blank");
      return true;
    } catch (Exception e) {
      Log.log("[AniToolkit] openJ3DDownloadURL(): " + e, 1);
    }

    return false;
  }

  private static String prepareURL(String pName, Object pRoot) {
    if (pName == null) {
      return null;
    }

    // Names that already carry one of these schemes are returned unchanged.
    if (pName.startsWith("http:") || pName.startsWith("ftp:") ||
        pName.startsWith("gopher:") || pName.startsWith("file:")) {
      return pName;
    } else {
      if (pRoot instanceof Applet) {
        try {
          Applet a = (Applet)pRoot;

          if (pName.startsWith("/")) {
            if (a.getCodeBase().getPort() == -1) {
              return a.getCodeBase().getProtocol() + "://" +
                  a.getCodeBase().
                  getHost() + pName;
            } else {
              return a.getCodeBase().getProtocol() + "://" +
                  a.getCodeBase().
                  getHost() + ":" + a.getCodeBase().getPort() + pName;
            }
          } else {
            return a.getCodeBase().toString() + pName;
          }
        } catch (Exception ex) {
        }
      }

      if (pName.startsWith("/") || pName.startsWith("\\")) {
        return "file://" + pName;
      } else {
        if (pName.length() > 1 && pName.charAt(1) == ':') { // Drive letter
          return "file:///" + pName;
        } else {
          try {
            String home = System.getProperty("user.dir");
            // Other relative names are resolved against the working directory.
            return "file:///" + home + "/" + pName;
          } catch (Exception e) {
            return pName;
          }
        }
      }
    }
  }
}
