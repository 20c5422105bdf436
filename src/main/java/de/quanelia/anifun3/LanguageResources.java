/*
 * Holds the core language resource bundle in one shared static field, loaded when the class
 * initializes.
 */
package de.quanelia.anifun3;

import java.util.ResourceBundle;

public final class LanguageResources {
    /**
     * Sprachressourcen der Animationsumgebung.
     */
    public static ResourceBundle languageBundle =
            ResourceBundle.getBundle("de.quanelia.anifun3.CoreLanguage");
}
