package de.quanelia.anifun3.cache;

/** 
 * Ein einfacher Cache-Eintrag.
 */
public class CacheEntry {
  
  /** Pfad des Eintrags */
  protected String path = null;
  /** Kompletter Name des Eintrags incl. Verzeichnis */
  protected String name = null;
  /** memory-Cache Eintraege werden persistiert */
  protected boolean persistent = false;
  
  /**
   * Either argument may be null; getName() and getPath() then return null, and the ResourceCache
   * lookups call equals on those values.
   */
  public CacheEntry(String name, String path) {
    this.path = path;
    this.name = name;
  }
  
  /** 
   * Liefert den Namen des Eintrags.
   * 
   * @return der Name des Eintrags
   */
  public String getName() {
    return name;
  }
  
  /** 
   * Gibt den Pfad des Cache-Eintrags zurueck.
   * 
   * @return der Pfad des Cache-Eintrags
   */
  public String getPath() {
    return path;
  }
  
  public boolean isPersistent() {
    return persistent;
  }
  
  /**
   * ResourceCache.removeNonPersistent keeps only entries with this flag set.
   */
  public void setPersistent(boolean persistent) {
    this.persistent = persistent;
  }
  
  /** 
   * Liefert den Namen des Eintrags.
   * 
   * @return der Name des Eintrags
   */
  public String toString() {
    return name;
  }
}
