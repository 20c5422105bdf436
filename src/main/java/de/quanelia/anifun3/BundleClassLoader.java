package de.quanelia.anifun3;

import de.quanelia.anifun3.cache.CachedEntry;
import de.quanelia.anifun3.cache.ResourceCache;

import java.security.SecureClassLoader;

/**
 * Klassenlader, der unbekannte Klassen aus der Resourcenverwaltung definiert
 */
public class BundleClassLoader extends SecureClassLoader {
    /** Standardzeiger auf Resourcenverwaltung */
    private ResourceCache resources = null;

    /**
     * Konstruktor zum erstellen eines BundleClassLoader
     * @param parent Classloader
     * @param res Ressourcenzeiger der das Bundle passend vertritt
     */
    public BundleClassLoader(ClassLoader parent, ResourceCache res) {
        super(parent);
        resources = res;
    }

    /**
     * LoadClass methode - Frontenddelegation zu SecureClassLoader
     * @param name Name der Klasse
     * @return Die Geladenen und evtl. erzeugte Klasse
     */
    public Class loadClass(String name) throws ClassNotFoundException {
        try {
            // The parent is asked first, so a class it can load always wins over a cached entry of
            // the same name.
            return (super.loadClass(name));
        } catch(ClassNotFoundException cnfEx) {
            // weiter mit der Resourcenverwaltung
        }

        // Ressourceneintrag ermitteln
        CachedEntry ce = resources.getByName(name);
        if(ce != null) {
            // Speicherpuffer auf Klasse setzen
            return (defineClass(name, ce.getData(), 0, ce.getData().length));
        }
        // Thrown when neither the parent nor the cache knows the name.
        throw new ClassNotFoundException(name);
    }
}
