/*
 * Base class for scene writers. It holds the SceneGraphManager context, a progress observer, a
 * counter, an enable flag and the names of the binaries, meta and scene sections, which callers
 * may change through the setters. It also keeps a title that is set only while empty, and builds
 * XML-style tag strings, caching one per tag name.
 */
package de.quanelia.anifun3.io;

import de.quanelia.anifun3.SceneGraphManager;
import de.quanelia.anifun3.app.AniIOProgressObserver;

import java.util.Hashtable;
import java.util.ResourceBundle;

public abstract class AbstractSceneWriter {
  private Hashtable closingTagCache;
  private Hashtable openingTagCache;

  protected boolean ivEnabled = false;
  protected SceneGraphManager ivContext = null;
  protected AniIOProgressObserver ivObserver = null;
  protected int ivCount = 0;

  private String ivTitle = null;

  protected String ivBinariesSection = "Binaries";
  protected String ivMetaSection     = "Meta Information";
  protected String ivSceneSection    = "Scene";

  /**
   * Loaded once when the class is initialized; a missing bundle makes that initialization fail
   * with MissingResourceException.
   */
  protected static ResourceBundle rb = ResourceBundle.getBundle("de.quanelia.anifun3.CoreLanguage");

  public AbstractSceneWriter(SceneGraphManager pContext) {
    super();
    ivContext = null;
    ivCount = 0;
    ivTitle = null;
    ivEnabled = false;
    setContext(pContext);
    closingTagCache = new Hashtable();
    openingTagCache = new Hashtable();
  }

  protected void clearTitle() {
    ivTitle = null;
  }

  /**
   * The result is cached per tag name, so closingTag("Scene") builds "</Scene>" once and returns
   * the same String afterwards. A null tag throws from the Hashtable.
   */
  protected String closingTag(String pTag) {
    String result = (String)closingTagCache.get(pTag);
    if (result == null) {
      result = new StringBuffer("</").append(pTag).append(">").toString();
      closingTagCache.put(pTag, result);
    }
    return result;
  }

  public String getTitle() {
    return ivTitle;
  }

  public void setBinariesSection(String pSectionName) {
    ivBinariesSection = pSectionName;
  }

  protected void setTitleIfEmpty(String pTitle) {
    // A null or blank title is replaced and a non-blank one is kept. For example, "  " gives way,
    // while "Intro" stays until clearTitle() is called.
    if (ivTitle == null || ivTitle.trim().equals("")) {
      ivTitle = pTitle;
    }
  }

  public void setMetaSection(String pSectionName) {
    ivMetaSection = pSectionName;
  }

  public void setContext(SceneGraphManager pContext) {
    ivContext = pContext;
  }

  public void setSceneSection(String pSectionName) {
    ivSceneSection = pSectionName;
  }

  /**
   * Same caching as closingTag; openingTag("Scene") yields "<Scene>".
   */
  protected String openingTag(String pTag) {
    String result = (String)openingTagCache.get(pTag);
    if (result == null) {
      result = new StringBuffer("<").append(pTag).append(">").toString();
      openingTagCache.put(pTag, result);
    }
    return result;
  }
}
