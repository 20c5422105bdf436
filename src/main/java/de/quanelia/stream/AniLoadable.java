package de.quanelia.stream;

/**
 *	Schnittstelle, über welche die Klasse informiert
 *	wird, welcher Prozentsatz der darzustellenden Daten bereits
 *	geholt wurden.
 * 
*/

public interface AniLoadable
{
	/**
	 *	Setzt den Fortschritt in Prozent.
	 * 
	 *	@param pro	Prozentsatz. 
	 * 				 
	*/

	public void setProgress(int pro);
	
} // *** AniLoadable ***
