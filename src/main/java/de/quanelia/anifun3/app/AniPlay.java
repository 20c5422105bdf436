/*
 * Reads command-line options into a player window, loads a scene in the background, and swaps a
 * progress observer for the 3D canvas once loading ends. run() answers -help and -version first,
 * then the constructor parses every option, requires a file name and builds the observer
 * component. start() shows the window, starts the optional sounds and hands the file to
 * AniAppBaseImpl, which reports back through loadingCompleted or loadingExceptionOccured. These
 * callbacks share ivObserver, ivLoopClip and ivBase with start(). Argument errors travel as
 * IllegalArgumentException to run(), which prints the message and the usage and returns 1.
 */
package de.quanelia.anifun3.app;

import de.quanelia.anifun3.LanguageResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.sound.sampled.Clip;

/**
 * Der Player: laedt eine Szene (Datei oder URL) und spielt sie in einem Fenster ab.
 * Die Optionen stehen im Hilfetext (CoreLanguage, ExitLine1..ExitLineCount).
 */
public class AniPlay extends Frame implements AniAppBaseImplListener {

  private static final String VERSION = "1.3302";

  /**
   * Every visible text comes from this bundle, including the usage lines; ResourceBundle.getString
   * throws MissingResourceException when a key is missing, and that happens only when the text is
   * first needed.
   */
  private static ResourceBundle cvLanguage = LanguageResources.languageBundle;

  /**
   * Option values are filled in by the constructor and read later by start() and the load
   * callbacks.
   */
  private String ivFile = null;
  private boolean ivFullScreen = false;
  private boolean ivNoObserver = false;
  private boolean ivClick = false;
  private boolean ivBeep = false;
  /**
   * The observer class stays this default unless -observerclass names another.
   */
  private String ivObserverClass = DefaultProgressObserver.class.getName();
  private String ivImage = null;
  private String ivPlaySound = null;
  private String ivLoopSound = null;
  private Cursor ivCursor = null;

  /**
   * Null with -noobserver; otherwise the constructor has checked that it is both a Component and
   * an AniIOProgressObserver, so start() can cast it.
   */
  private Component ivObserver = null;
  /**
   * Set only when the loop sound opened; both load callbacks stop it, so the loop lasts only while
   * loading.
   */
  private Clip ivLoopClip = null;
  /**
   * Package-visible so the tests can reach the running scene; assigned in start().
   */
  AniAppBaseImpl ivBase = null;

  /**
   * Startet den Player.
   */
  public static void main(String[] pArgs) {
    // run() returns -1 while the player keeps running, so main exits only after help, version or
    // an argument error; otherwise the window's close handler ends the VM.
    int vStatus = run(pArgs);
    if (vStatus >= 0)
      System.exit(vStatus);
  }

  /**
   * Wertet die Argumente aus und startet den Player.
   *
   * @return Exit-Status, wenn das Programm enden soll, sonst -1 (der Player laeuft)
   */
  static int run(String[] pArgs) {
    // Help and version are looked for in all arguments before any parsing, so "x.ani -bogus -help"
    // still prints the usage and returns 0.
    for (int i = 0; i < pArgs.length; i++) {
      if (pArgs[i].equals("-help")) {
        printUsage(System.out);
        return 0;
      }
      if (pArgs[i].equals("-version")) {
        System.out.println(cvLanguage.getString("Fenstertitel_Player") + " " + VERSION);
        return 0;
      }
    }
    AniPlay vPlayer = null;
    try {
      vPlayer = new AniPlay(pArgs);
    } catch (IllegalArgumentException e) {
      System.err.println(e.getMessage());
      printUsage(System.err);
      return 1;
    }
    vPlayer.start();
    return -1;
  }

  private static void printUsage(PrintStream pOut) {
    // ExitLineCount gives the number of usage lines, which are printed as ExitLine1 up to
    // ExitLineN; a non-numeric count throws NumberFormatException.
    int vCount = Integer.parseInt(cvLanguage.getString("ExitLineCount"));
    for (int i = 1; i <= vCount; i++)
      pOut.println(cvLanguage.getString("ExitLine" + i));
  }

  /**
   * Erzeugt das Fenster mit den Optionen der Kommandozeile.
   *
   * @throws IllegalArgumentException mit der Fehlermeldung bei fehlerhaften Argumenten
   */
  AniPlay(String[] pArgs) {
    super(cvLanguage.getString("Fenstertitel_Player"));
    setLayout(new BorderLayout());
    setSize(400, 400);

    // An argument without a leading "-" is the file, and the last such argument wins; options with
    // a value consume the next argument through ++i, so that value is never taken as a file name.
    for (int i = 0; i < pArgs.length; i++) {
      String vArg = pArgs[i];
      if (!vArg.startsWith("-")) {
        ivFile = vArg;
      } else if (vArg.equals("-fscr")) {
        ivFullScreen = true;
      } else if (vArg.equals("-noobserver")) {
        ivNoObserver = true;
      } else if (vArg.equals("-noresize")) {
        setResizable(false);
      } else if (vArg.equals("-click")) {
        ivClick = true;
      } else if (vArg.equals("-beep")) {
        ivBeep = true;
      } else if (vArg.equals("-bgcolor")) {
        setBackground(parseColor(value(pArgs, ++i)));
      } else if (vArg.equals("-color")) {
        setForeground(parseColor(value(pArgs, ++i)));
      } else if (vArg.equals("-size")) {
        // -size expects exactly two comma-separated numbers, as in "321,123"; "200" alone yields
        // null and a syntax error.
        int[] vSize = parseNumbers(value(pArgs, ++i), 2);
        if (vSize == null)
          throw new IllegalArgumentException(cvLanguage.getString("Error_ArgumentSyntax"));
        setSize(vSize[0], vSize[1]);
      } else if (vArg.equals("-observerclass")) {
        ivObserverClass = value(pArgs, ++i);
      } else if (vArg.equals("-image")) {
        ivImage = value(pArgs, ++i);
      } else if (vArg.equals("-playsound")) {
        ivPlaySound = value(pArgs, ++i);
      } else if (vArg.equals("-loopsound")) {
        ivLoopSound = value(pArgs, ++i);
      } else if (vArg.equals("-cursor")) {
        ivCursor = parseCursor(value(pArgs, ++i));
      } else {
        throw new IllegalArgumentException(cvLanguage.getString("Error_IlleagalArgument") + ": " + vArg);
      }
    }
    // Checked after the loop, so the file may stand anywhere among the options.
    if (ivFile == null)
      throw new IllegalArgumentException(cvLanguage.getString("Error_MissingFilename"));

    if (!ivNoObserver) {
      Object vObserver = null;
      try {
        // Class.newInstance needs an accessible no-argument constructor; any failure, including an
        // unknown class, becomes an argument error.
        vObserver = Class.forName(ivObserverClass).newInstance();
      } catch (Exception e) {
        throw new IllegalArgumentException(cvLanguage.getString("Error_CreatingObserver") + ": " + e);
      }
      if (!(vObserver instanceof Component) || !(vObserver instanceof AniIOProgressObserver))
        throw new IllegalArgumentException(cvLanguage.getString("Error_ObserverMustBeComponent"));
      ivObserver = (Component)vObserver;
      // Colours are copied only when an option set them on the frame, so without -bgcolor or
      // -color the observer keeps its own colours.
      if (isBackgroundSet())
        ivObserver.setBackground(getBackground());
      if (isForegroundSet())
        ivObserver.setForeground(getForeground());
      add(ivObserver, BorderLayout.CENTER);
    }
  }

  /** Der Wert hinter einer Option; fehlt er: Error_ArgumentSyntax. */
  private static String value(String[] pArgs, int pIndex) {
    // A following argument that starts with "-" is refused as a value, so "-size -fscr" is a
    // syntax error instead of a size.
    if (pIndex >= pArgs.length || pArgs[pIndex].startsWith("-"))
      throw new IllegalArgumentException(cvLanguage.getString("Error_ArgumentSyntax"));
    return pArgs[pIndex];
  }

  /** Liest pCount durch Komma getrennte Zahlen, bei falschem Format null. */
  private static int[] parseNumbers(String pValue, int pCount) {
    // StringTokenizer skips empty tokens, so "1,,2" counts as two numbers; the count must match
    // exactly or null is returned.
    StringTokenizer vTokens = new StringTokenizer(pValue, ",");
    if (vTokens.countTokens() != pCount)
      return null;
    int[] vResult = new int[pCount];
    try {
      for (int i = 0; i < pCount; i++)
        vResult[i] = Integer.parseInt(vTokens.nextToken().trim());
    } catch (NumberFormatException e) {
      return null;
    }
    return vResult;
  }

  private static Color parseColor(String pValue) {
    // A wrong count gives null and the indexing below throws; a component outside 0..255, as in
    // "1,2,300", makes the Color constructor throw; both end as the colour error.
    int[] vRGB = parseNumbers(pValue, 3);
    try {
      return new Color(vRGB[0], vRGB[1], vRGB[2]);
    } catch (Exception e) {
      throw new IllegalArgumentException(cvLanguage.getString("Error_ParsingColor") + ": " + pValue);
    }
  }

  private static Cursor parseCursor(String pValue) {
    // Only these four names are accepted; index i links each name to its cursor type.
    String[] vNames = {"hand", "crosshair", "text", "wait"};
    int[] vTypes = {Cursor.HAND_CURSOR, Cursor.CROSSHAIR_CURSOR, Cursor.TEXT_CURSOR, Cursor.WAIT_CURSOR};
    for (int i = 0; i < vNames.length; i++)
      if (vNames[i].equals(pValue))
        return Cursor.getPredefinedCursor(vTypes[i]);
    throw new IllegalArgumentException(cvLanguage.getString("Error_ArgumentSyntax"));
  }

  /**
   * Zeigt das Fenster, prueft Java 3D und laedt die Szene im Hintergrund.
   */
  private void start() {
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    // The frame gets the Alt+Enter listener now; loadingCompleted adds another to the canvas once
    // the canvas fills the window.
    if (ivFullScreen)
      addKeyListener(new FullScreenKey());
    AniToolkit.centerWindow(this);
    setVisible(true);
    // If the 3D check fails, the window stays open and nothing is loaded.
    if (!AniToolkit.check3DAPI(this))
      return;

    AniIOProgressObserver vObserver = (AniIOProgressObserver)ivObserver;
    if (vObserver != null && ivImage != null)
      vObserver.setImage(Toolkit.getDefaultToolkit().getImage(AniToolkit.getResource(ivImage, this)));
    Clip vClip = null;
    // Sounds start before the load, so they play while loading; only the loop clip is kept,
    // because the callbacks must stop it.
    if (ivPlaySound != null && (vClip = openSound(ivPlaySound, vObserver)) != null)
      vClip.start();
    if (ivLoopSound != null && (ivLoopClip = openSound(ivLoopSound, vObserver)) != null)
      ivLoopClip.loop(Clip.LOOP_CONTINUOUSLY);

    ivBase = new AniAppBaseImpl();
    // The listener is registered before load() so the load callbacks can reach this window.
    ivBase.addAniAppBaseImplListener(this);
    try {
      ivBase.load(AniToolkit.getResource(ivFile, this), this, vObserver);
    } catch (Exception e) {
      // Exceptions thrown by load() itself take the same path as failures reported later.
      loadingExceptionOccured(ivBase, e);
    }
  }

  /**
   * Oeffnet einen Clip fuer die Ladezeit; schlaegt das fehl, null (es bleibt still).
   */
  private Clip openSound(String pName, AniIOProgressObserver pObserver) {
    if (pObserver != null)
      pObserver.setStatus(cvLanguage.getString("Message_LoadingSound"));
    try {
      URL vURL = AniToolkit.getResource(pName, this);
      // Any failure opening or decoding the sound is printed and yields null, and the player
      // carries on silently.
      return AniToolkit.createAudioClip(new BufferedInputStream(vURL.openStream()));
    } catch (Exception e) {
      System.err.println(e);
      return null;
    }
  }

  /**
   * Order matters: the loop stops, the canvas is configured, it replaces the observer on the event
   * thread, and only then is the scene made live and started.
   */
  public void loadingCompleted(AniAppBaseImpl pAniBase) {
    if (ivLoopClip != null)
      ivLoopClip.stop();
    if (ivBeep)
      Toolkit.getDefaultToolkit().beep();
    final Component vCanvas = pAniBase.getCanvas();
    if (ivCursor != null)
      vCanvas.setCursor(ivCursor);
    if (ivFullScreen)
      vCanvas.addKeyListener(new FullScreenKey());
    try {
      // invokeAndWait blocks until the canvas is added and validated, so setLive() below never
      // runs before the canvas is in the window.
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
          if (ivObserver != null)
            remove(ivObserver);
          add(vCanvas, BorderLayout.CENTER);
          validate();
        }
      });
    } catch (Exception e) {
      System.err.println(e);
    }
    pAniBase.setLive();
    // With -click the scene waits for the first click on the canvas; otherwise it starts at once.
    if (ivClick) {
      vCanvas.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          // The listener removes itself, so only the first click starts the scene.
          vCanvas.removeMouseListener(this);
          ivBase.startScene();
        }
      });
    } else {
      pAniBase.startScene();
    }
  }

  public void loadingExceptionOccured(AniAppBaseImpl pAniBase, Exception pException) {
    if (ivLoopClip != null)
      ivLoopClip.stop();
    // The message goes to stderr and, asynchronously on the event thread, replaces whatever the
    // window shows, observer or canvas.
    final String vMessage = cvLanguage.getString("Error_LoadingData") + ": " + pException.getMessage();
    System.err.println(vMessage);
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        removeAll();
        add(new Label(vMessage, Label.CENTER), BorderLayout.CENTER);
        validate();
      }
    });
  }

  /**
   * [Alt]+[Return] schaltet zwischen Fenster und Vollbild um.
   */
  private class FullScreenKey extends KeyAdapter {
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isAltDown()) {
        GraphicsDevice vDevice = getGraphicsConfiguration().getDevice();
        // If this frame is already the full-screen window, passing null returns to windowed mode;
        // otherwise the frame goes full screen.
        vDevice.setFullScreenWindow(vDevice.getFullScreenWindow() == AniPlay.this ? null : AniPlay.this);
      }
    }
  }
}
