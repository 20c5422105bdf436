package de.quanelia.stream;

/**
 * <p><b>Beschreibung</b></p>
 * <p>Prüfsumme mit wechselndem Vorzeichen. Wird von
 * {@link TokenReader TokenReader}
 * verwendet, um byteweise die Prüfsumme anzupassen. Wird nextSign()
 * aufgerufen, wird das Vorzeichen umgekehrt.</p>
 *
 *
*/

public abstract class ChecksumTracker {
      
  private long sum  = 0;
  private int sign  = 1;

  /**
   * Initialisiert Vorzeichen und Prüfsumme
   */
  public ChecksumTracker() {
    sum  = 0;
    sign = 1;
  }
  
  /**
   * Aktualisiert Prüfsumme bei übergebener Zeichenfolge
   * @param b Bytes
   * @param offset Startposition
   * @param length Anzahl der Bytes
   */
  protected void update(final byte[] b,final int offset,final int length) {
    // Covers offset up to offset+length-1; a length of 0 leaves the sum unchanged.
    for(int i=offset;i<offset+length;i++)
      addByte(b[i]);
  }  
  
  /**
   * Aktualisiert Prüfsumme
   * @param summand
   */
  protected void addByte(final byte summand) {
    // Bytes are signed (-128..127) and the signs alternate starting with minus. For example, bytes
    // 5, 3, 2 give -5+3-2 = -4.
    sum+=summand*nextSign();
  }
  
  /**
   * Gibt Prüfsumme zurück.
   * @return Prüfsumme
   */
  protected long getSum() {
    return sum;
  }
  
  /**
   * Vertauscht das Vorzeichen und gibt es zurück.
   * @return Vorzeichen
   * @see #addByte(byte)
   */
  private int nextSign() {
    // The sign flips before it is returned, so the first byte after construction is subtracted.
    sign*=-1;
    return sign;
  }
  
} // *** ChecksumTracker ***
