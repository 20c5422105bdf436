package de.quanelia.anifun3.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Cache fuer Resource-Dateien (Shared und Local Resourcen).
 */
public class ResourceCache {
  
  /** normaler Cache */
  private Vector entries = null;
  
  /** Shared Resourcen */
  private Vector sharedEntries = null;
  
  /** Local Resourcen */
  private Vector localEntries = null;
  
  /** persistente Cache-Eintraege nach Namen */
  private Hashtable entriesByName = null;
  
  /** 
   * Erzeugt eine neue ResourceCache-Instanz.
   */
  public ResourceCache() {
    
    // Capacity 0 with an increment of 1 means each add past capacity reallocates by exactly one
    // slot.
    entries = new Vector(0, 1);
    sharedEntries = new Vector(0, 1);
    localEntries = new Vector(0, 1);
    entriesByName = new Hashtable();
  }
  
  /**
   * Fuegt einen Eintrag im normalen Cache hinzu.
   * 
   * @param entry Eintrag, der dem Cache hinzugefuegt werden soll
   */
  public void addEntry(CachedEntry entry) {
    
    synchronized(entries) {
      
      entries.addElement(entry);
    }
  }
  
  /**
   * Markiert einen Eintrag als persistent und legt ihn unter seinem Namen ab.
   * 
   * @param entry Eintrag, der dem Cache hinzugefuegt werden soll
   */
  public void putByName(CachedEntry entry) {
    
    // The flag is set before storing. A later entry with the same name replaces this one in the
    // table, but the replaced entry stays marked persistent. Hashtable rejects a null name with
    // NullPointerException.
    synchronized(entriesByName) {
      
      entry.setPersistent(true);
      entriesByName.put(entry.getName(), entry);
    }
  }
  
  /**
   * Fuegt einen Eintrag im Local-Cache hinzu.
   * 
   * @param entry Eintrag, der dem Cache hinzugefuegt werden soll
   */
  public void addLocalEntry(CachedEntry entry) {
    
    synchronized(localEntries) {
      
      localEntries.addElement(entry);
    }
  }
  
  /** 
   * Fuegt einen Eintrag im Shared-Cache hinzu.
   * 
   * @param entry Eintrag, der dem Cache hinzugefuegt werden soll
   */
  public void addSharedEntry(CachedEntry entry) {
    
    synchronized(sharedEntries) {
      
      sharedEntries.addElement(entry);
    }
  }
  
  /**
   * Entfernt alle Eintraege aus dem Cache.
   */
  public void clear() {
    
    // The table of named entries is emptied too, unlike flush(). System.gc() is only a request to
    // the VM.
    entries.removeAllElements();
    sharedEntries.removeAllElements();
    localEntries.removeAllElements();
    entriesByName.clear();
    System.gc();
  }
  
  /**
   * Liefert eine Liste der im Cache enthaltenen Eintraege.
   * 
   * @return Liste der Cache-Eintraege
   */
  public Enumeration getEntries() {
    
    // The enumeration reads the live vector, so adds or removals made while iterating show up in
    // it.
    return entries.elements();
  }
  
  /**
   * Liefert eine Liste der im LocalCache enthaltenen Eintraege.
   * 
   * @return Liste der LocalCache-Eintraege
   */
  public Enumeration getLocalEntries() {
    
    return localEntries.elements();
  }
  
  /**
   * Liefert eine Liste der im SharedCache enthaltenen Eintraege.
   * 
   * @return Liste der SharedCache-Eintraege
   */
  public Enumeration getSharedEntries() {
    
    return sharedEntries.elements();
  }
  
  /**
   * Sucht im Cache nach einem Eintrag, der den uebergebenen Pfad besitzt.
   * Es wird nach vollstaendiger Uebereinstimmung gesucht.
   * 
   * @param name Pfad des zu suchenden Eintrags
   * @return der Eintrag oder <CODE>null</CODE> wenn kein Eintrag zum Pfad gefunden werden konnte
   */
  public CachedEntry findEntry(String name) {
    
    synchronized(entries) {
      
      for(int i = 0; i < entries.size(); i++) {
        
        // Matches on path, not name, and the first match wins when paths repeat. A null argument
        // never matches. An entry with a null path throws NullPointerException.
        if(((CacheEntry)entries.elementAt(i)).getPath().equals(name)) return (CachedEntry)entries.elementAt(i);
      }
      return null;
    }
  }
  
  /**
   * Sucht im Cache nach einem Eintrag, der den uebergebenen Namen besitzt.
   * Es wird nach vollstaendiger Uebereinstimmung gesucht.
   * 
   * @param name Name des zu suchenden Eintrags
   * @return der Eintrag oder <CODE>null</CODE> wenn kein Eintrag zum Namen gefunden werden konnte
   */
  public CachedEntry getByName(String name) {
    
    synchronized(entriesByName) {
      
      // Only entries stored through putByName are found here. The three lists are separate.
      return (CachedEntry)entriesByName.get(name);
    }
  }
  
  /** 
   * Sucht im LocalCache nach einem Eintrag, der den uebergebenen Pfad besitzt.
   * Es wird nach vollstaendiger Uebereinstimmung gesucht.
   * 
   * @param name Pfad des zu suchenden Eintrags
   * @return der Eintrag oder <CODE>null</CODE> wenn kein Eintrag zum Pfad gefunden werden konnte
   */
  public CachedEntry findLocalEntry(String name) {
    
    synchronized(localEntries) {
      
      for(int i = 0; i < localEntries.size(); i++) {
        
        if(((CacheEntry)localEntries.elementAt(i)).getPath().equals(name)) return (CachedEntry)localEntries.elementAt(i);
      }
      return null;
    }
  }
  
  /** 
   * Sucht im SharedCache nach einem Eintrag, der den uebergebenen Pfad besitzt.
   * Es wird nach vollstaendiger Uebereinstimmung gesucht.
   * 
   * @param name Pfad des zu suchenden Eintrags
   * @return der Eintrag oder <CODE>null</CODE> wenn kein Eintrag zum Pfad gefunden werden konnte
   */
  public CachedEntry findSharedEntry(String name) {
    
    synchronized(sharedEntries) {
      
      for(int i = 0; i < sharedEntries.size(); i++) {
        
        if(((CacheEntry)sharedEntries.elementAt(i)).getPath().equals(name)) return (CachedEntry)sharedEntries.elementAt(i);
      }
      return null;
    }
  }
  
  /** 
   * Oeffnet einen InputStream auf einen in einem Cache enthaltenen Eintrag.
   * 
   * @param name enthaelt den kompletten Namen des Eintrags einschliesslich dessen Pfades
   * @param type der Cache-Typ: 0 = LocalCache, 1 = Cache, 2 = SharedCache
   * @return InputStream auf den gesuchten Cache-Eintrag oder <CODE>null</CODE> falls der Eintrag nicht gefunden wurde
   */
  public InputStream openStream(String name, int type) {
    
    // A type other than 0, 1 or 2 leaves source null, and the method returns null.
    Vector source = null;
    
    switch(type) {
      
      case 0:
        source = localEntries;
        break;
        
      case 1:
        source = entries;
        break;
        
      case 2:
        source = sharedEntries;
        break;
    }
    
    if(source == null) return null;
    
    synchronized(source) {
      
      for(int j = 0; j < source.size(); j++) {
        
        // Unlike the find methods, this matches on the entry name, not the path.
        if(((CacheEntry)source.elementAt(j)).getName().equals(name))
          return new ByteArrayInputStream(((CachedEntry)source.elementAt(j)).getData());
      }
      return null;
    }
  }
  
  /**
   * Entfernt aus allen Caches (Cache, LocalCache, SharedCache) alle
   * Eintraege, die nicht persistiert werden sollen.
   */
  public void flush() {
    
    // Named entries in entriesByName are not touched, because putByName marks them persistent.
    flushEntries();
    flushSharedEntries();
    flushLocalEntries();
  }
  
  /**
   * Entfernt aus dem Cache die Eintraege, die nicht persistiert werden sollen.
   */
  public void flushEntries() {
    
    removeNonPersistent(entries);
  }
  
  /**
   * Entfernt aus dem LocalCache die Eintraege, die nicht persistiert werden sollen.
   */
  public void flushLocalEntries() {
    
    removeNonPersistent(localEntries);
  }
  
  /**
   * Entfernt aus dem SharedCache die Eintraege, die nicht persistiert werden sollen.
   */
  public void flushSharedEntries() {
    
    removeNonPersistent(sharedEntries);
  }
  
  /**
   * Entfernt alle nicht-permanenten Eintraege aus dem uebergebenen Vektor
   * und gibt den Speicherplatz wieder frei.
   */
  private void removeNonPersistent(Vector vector) {
    
    synchronized(vector) {
      
      Enumeration elements = vector.elements();
      CachedEntry entry = null;
      // Doomed entries are collected first and removed in a second pass, so the vector is not
      // changed while it is being enumerated.
      Vector delete = new Vector();
      
      // zunaechst Liste der Eintraege ermitteln, die nicht mehr benoetigt werden
      while(elements.hasMoreElements()) {
        
        entry = (CachedEntry)elements.nextElement();
        if(!entry.isPersistent()) delete.addElement(entry);
      }
      
      // alle nicht mehr benoetigten Eintraege entfernen
      elements = delete.elements();
      while(elements.hasMoreElements()) {
        
        // CacheEntry does not override equals, so this removes by identity. If the same object was
        // added twice, it appears twice in delete and both copies go.
        vector.remove(elements.nextElement());
      }
      
      // alten Speicherplatz wieder freigeben
      vector.trimToSize();
    }
  }
}
