package de.quanelia.log;

/**
 * Dummy für Loganzeigezwecke.
 * Alle Logausgaben werden verworfen.
 * 
*/

public class Log
{
	/**
	 * Every call is a no-op, so messages and levels are discarded.
	 */
	public static final void log(Object s) {}
	/**
	 * The level is ignored as well, so callers may pass any value.
	 */
	public static final void logLevel(Object s, int level) {}
	public static final void log(Object s, int level) {}
}
