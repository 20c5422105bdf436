package de.quanelia.anifun3.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class CachedEntry extends CacheEntry {
  
  private byte[] data = null;
  
  /**
   * Erzeugt eine neue CachedEntry-Instanz.
   * 
   * @param name Name des Cache-Eintrags
   * @param data die Daten des Eintrags
   * @param path Pfad des Cache-Eintrags
   */
  public CachedEntry(String name, byte[] data, String path) {
    super(name, path);
    // The array is stored, not copied, so changes made to it later show up in getData() and in new
    // streams.
    this.data = data;
  }
  
  /**
   * Gibt die Daten des Cache-Eintrags zurueck.
   * 
   * @return Daten des Cache-Eintrags
   */
  public byte[] getData() {
    return data;
  }
  
  /**
   * Liefert einen InputStream auf den Datenbereich des Cache-Eintrags.
   * Ueber diesen Stream koennen uebliche Datenzugriffe erfolgen.
   * 
   * @return InputStream ueber den Cache-Eintrag
   */
  public InputStream getStream() {
    // Each call returns a new stream starting at offset 0. A null data array makes
    // ByteArrayInputStream throw NullPointerException.
    return new ByteArrayInputStream(data);
  }
  
}
