package de.quanelia.stream;

import de.quanelia.log.Log;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * <p><b>Beschreibung</b></p>
 * <p>Zum sequentiellen Auslesen von (ggf. komprimierten) Streams</p>
 * 
*/

public final class TokenReader extends ChecksumTracker {
  
  private InputStream stream = null;
  private int lastRead = 0;
 
  /**
   * Initialisiert den Stream.
   *
   * @param source Quelle
   * @param compress Daten sind komprimiert
   * @throws IOException
   * @see java.io.InputStream
   */
  public TokenReader(final InputStream source,final boolean compress) throws IOException {
    try {
      // GZIPInputStream reads the gzip header here, so a corrupt or plain stream fails in the
      // constructor.
      if(compress)
        this.stream = new GZIPInputStream(source);
      else
        this.stream = source;
    } catch(IOException e) {
      Log.log("[ExtendedFileInputStream] Stream kann nicht ge\u00f6ffnet werden: "+e);
      // The source is closed before rethrowing because no reader object exists to close it later.
      source.close();
      throw(e);    
    }
  }
  
  /**
   * Schließt den Stream.
   * 
   * @throws IOException
   */
  public void close() throws IOException {
      stream.close();
      // Any read after close fails because the stream reference is gone.
      stream = null;
      System.gc();
  }
  
  public long getChecksum() {
    return getSum();
  }

  /**
   * Liest einen Bytewert
   * 
   * @return Gelesener Bytewert
   * @throws IOException
   * @see ChecksumTracker
   */
  public int readByte() throws IOException {
    lastRead = stream.read();
    // Only a byte read enters the checksum; the end of stream (-1) does not.
    if(lastRead != -1)
      addByte((byte) lastRead);
    return lastRead;
  }
  
  /**
   * Liest Bytearray aus Quelle aus
   * 
   * @param buffer Zielpuffer
   * @param offset Startposition im Puffer
   * @param length maximale Anzahl zu lesender Bytes
   * @return Anzahl gelesener Bytes oder -1 am Ende des Streams
   * @throws IOException
   * @see ChecksumTracker
   */
  public int readBytes(final byte[] buffer,final int offset,final int length) throws IOException {
    lastRead = stream.read(buffer,offset,length);
    // Only the bytes actually read are summed, and nothing is summed at end of stream.
    if(lastRead != -1)
      update(buffer,offset,lastRead);
    return lastRead;
  }
  
  /**
   * Füllt Puffer mit Daten aus
   * 
   * @param bytes Anzahl zu lesender Bytes
   * @return gefüllter Puffer
   * @throws IOException
   */
  public byte[] readFully(final int bytes) throws IOException {
    final byte[] buffer = new byte[bytes];
    int offset = 0;
    // Short reads only advance offset, and the loop continues until the requested count is
    // reached. A request of 0 returns an empty array without reading.
    while(offset<bytes) {
      lastRead = readBytes(buffer,offset,buffer.length-offset);
      // End of stream before the buffer is full is an error, not a short result.
      if(lastRead == -1)
        throw(new IOException("Unexpected EOF!"));
      else
        offset+=lastRead;
    }
    return buffer;
  }
  
  /**
     * Liest ein char aus
     * 
     * @return gelesenes Zeichen
     * @throws IOException
     *
     */
    public char readChar() throws IOException {
      return (char) readByte();
    }
    
    /**
     * Liest eine Zeile aus
     * 
     * @return gelesene Zeile ohne führende und abschließende Leerzeichen
     * @throws IOException
     *
     */
    public String readLine() throws IOException {
      final StringBuffer buffer = new StringBuffer();
      buffer.append(readChar());
      // The line ends at '\n' or at end of stream. The newline stays in the buffer until trim
      // removes it.
      while(lastRead != -1 && buffer.charAt(buffer.length()-1)!='\n')
        buffer.append(readChar()); 
      // Ende des Streams: das Zeichen fuer -1 nicht uebernehmen
      if(lastRead == -1) {
        buffer.setLength(buffer.length()-1);
        // Nothing was left to read: the end of the stream is no empty line.
        if(buffer.length() == 0)
          throw(new IOException("Unexpected EOF!"));
      }
      // trim also drops a '\r' before the '\n' and any leading blanks.
      return buffer.toString().trim();
    }

} // *** TokenReader ***
