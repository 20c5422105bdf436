package de.quanelia.stream;

import de.quanelia.log.Log;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * <p><b>Beschreibung</b></p>
 * <p>Zum asynchronen Laden von Daten.</p>
 * <p>Der Fortschritt des Lesevorgangs wird ggf. an einen {@link AniLoadable AniLoadable} gemeldet.</p> 
 * 
*/

public class ReaderSource extends InputStream implements Runnable {
    
    /**
     * Bytes are read here by the loader thread only.
     */
    private BufferedInputStream source  = null;
    private byte[] buffer               = null;
    private long bytesBuffered          = 0;   // Bytes, die bereits in den Puffer eingelesen wurden
    private Thread loaderThread         = null;
    private long readPos                = 0;   // Position des naechsten zu lesenden Bytes
    private boolean closed              = false;
    /**
     * Initial buffer size and also the minimum growth step, in bytes.
     */
    private int bufferSize              = 1024000;         
    private AniLoadable listener        = null;
    /**
     * Set from the content length; -1 means unknown and switches progress to a fixed 50%.
     */
    private long totalLength            = -1;
    private long markPos                = 0;   // Position, die mit mark markiert wurde
    private IOException loadError       = null;   // Fehler, mit dem das Laden abbrach

    /**
     * Initialisiert den Stream
     * @param url
     * @param aniLoadable Empfaenger des Fortschritts
     * @throws IOException
     */
    public ReaderSource(final URL url,final AniLoadable aniLoadable) throws IOException {
        URLConnection uc = url.openConnection();
        // getContentLength() returns -1 when the server sends no length.
        start(uc.getInputStream(),aniLoadable,uc.getContentLength());
    }
    
    /**
     * @return Anzahl der bereits gepufferten, noch nicht gelesenen Bytes
     */
    public int available() {
        // Returns 0 before the loader has allocated the buffer and after close or a load error.
        if(buffer == null)
            return 0;
        else
            return (int) (bytesBuffered-readPos);
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#close()
     */
    public void close() throws IOException {
        closed = true;
        // While the loader is still running, run() itself drops the buffer once it sees closed.
        if(!loaderThread.isAlive()) {
            buffer = null;
            System.gc();
        }
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#mark(int)
     */
    public synchronized void mark(int readlimit) {
        // readlimit is ignored because all data stays in memory and reset can always go back.
        markPos = readPos;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    public boolean markSupported() {
        return true;
    }

    /**
     * Eigentliche Initialisierung
     * 
     * @param source Daten-Quelle
     * @param aniLoadable
     * @param contentLength Laenge aller Daten in Bytes, z.B. die Dateigroesse
     * @throws IOException Initialisierung fehlgeschlagen
     */
    private void start(InputStream source,AniLoadable aniLoadable,long contentLength) throws IOException {
        Log.log("[ProgressInputStream] Laenge der Datei: "+contentLength+" Bytes");
        totalLength = contentLength;
        listener    = aniLoadable;
        this.source = new BufferedInputStream(source);
        // Loading runs in the background at minimum priority, so read() and read(byte[],int,int)
        // see data as it arrives.
        loaderThread = new Thread(this,"ProgressInputStreamLoader");
        loaderThread.setPriority(Thread.MIN_PRIORITY);
        loaderThread.start();
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    public int read() throws IOException {
        // This polls every 100 ms. It ends only when nothing is buffered and the loader has
        // ended: with -1, or with the error that ended the loading.
        while(available() < 1) {
            // das Naechste ist: Warte auf ein Byte
            if(available() < 1 && !loaderThread.isAlive())
                // kein Byte mehr verfuegbar und der Ladethread ist beendet
                // -> End of Stream
                return endOfStream();
            else
                // Thread zum Pufferfuellen ist aktiv -> wir warten noch 100 msec
                try {
                    synchronized(this) { 
                        wait(100);
                    }
                } catch(Exception x) { 
                    // An interrupted wait is logged and polling simply continues.
                    Log.logLevel("[ProgressInputStream] read(): can't wait for byte",1);                    
                }
        }
        synchronized(buffer) {
            // The mask maps signed bytes to 0..255 so that -1 stays reserved for end of stream.
            return ((int) buffer[(int) readPos++]) & 0xff;            
        }
    }

	/**
	 * Reads up to len bytes that are already buffered. It throws only the error that ended the
	 * loading.
	 * 
	 * @param b Array the data is copied into.
	 * @param off Offset in b to begin writing.
	 * @param len Number of bytes to read at most. 
	 * @return Number of bytes that were moved, or -1 at the end of the stream. 
	 * @throws IOException the error that ended the loading
	 */
	public int read(byte[] b,int off,int len) throws IOException {
		// This never blocks. While the loader is alive it may return 0.
		// There is no buffer before the loader has allocated it, nor after close or a load error.
		if(buffer == null)
			return loaderThread.isAlive() ? 0 : endOfStream();
		synchronized(buffer) {
			int available=available();
			if(available==0 && !loaderThread.isAlive())
				return endOfStream();
			// At most the already buffered bytes are copied.
			if(len>available)
				len=available;
			synchronized(buffer) {
				System.arraycopy(buffer,(int)readPos,b,off,len);
				readPos+=len;
			}
			return len;
		}
	}

    /* (non-Javadoc)
     * @see java.io.InputStream#reset()
     */
    public synchronized void reset() throws IOException {
        readPos = markPos;
    }
    
    /**
     * End of Stream: -1, or the error that ended the loading.
     */
    private int endOfStream() throws IOException {
        if(loadError != null)
            throw loadError;
        return -1;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {           
        int len = -1;                
        int pro = 0;
        int display = 0;
        int proStep = 0;
        if(listener != null) {
            if(totalLength > 0) {
                // Progress is reported roughly every 2%. For example, 1,000,000 bytes gives a step
                // of 20,000. Lengths under 50 give a step of 0 and no intermediate updates.
                proStep = (int) (totalLength/50f);
                display = proStep;
                listener.setProgress(0);
            } else {
                // keine Groessenangabe -> show 50% all the time
                listener.setProgress(50);
            }
            Log.log("[ProgressInputStream] run(): ProgressStep: "+proStep+" Bytes");
        }
        buffer = new byte[bufferSize];
        try {
            Log.log("[ProgressInputStream] run(): starte asynchrone Uebertragung");
            while(!closed) {
                // source.available() only sizes the growth. Growth is never less than bufferSize.
                len = source.available();  // wieviel Daten sind im Puffer?
                if(len<bufferSize)
                    len = bufferSize;
                synchronized(buffer) {
                    // Grows to bytesBuffered+len+1. With 1,024,000 bytes buffered and len
                    // 1,024,000, the new size is 2,048,001.
                    if(bytesBuffered+len>=buffer.length) {
                        byte[] newBuffer = new byte[(int) (bytesBuffered+len+1)];
                        System.arraycopy(buffer,0,newBuffer,0,(int) bytesBuffered);
                        buffer = newBuffer;
                        newBuffer = null;
                    }
                    // erst read(b,offset,len) blockiert synchronisiert, bis es fertig ist!
                    len = 0;    
                    // This fills the current buffer until it is full, the source ends, or close is
                    // requested.
                    while(len != -1 && bytesBuffered<buffer.length && !closed) {   // noch nicht alles eingelesen und ungelesenes?
                        len = source.read(buffer,(int) bytesBuffered,(int) (buffer.length-bytesBuffered));
                        if(len>0)
                            bytesBuffered+=len;
                        if(proStep != 0 && bytesBuffered>display) {
                            pro = (int) (100f*bytesBuffered/totalLength);
                            listener.setProgress(pro);
                            // Moves to the next multiple of proStep above bytesBuffered. For
                            // example, 45,000 buffered with a step of 20,000 gives 60,000.
                            display = (int) (bytesBuffered/(float) proStep+1)*proStep;
                        }
                        Thread.yield();
                    }
                    if(len == -1)
                        break;
                }
                Log.log("[ProgressInputStream] run(): "+len+" Bytes gelesen");
                Log.log("[ProgressInputStream] run(): insges. "+bytesBuffered+" Bytes uebertragen");
            }
            // After close the data is dropped. Otherwise the final size is fixed below.
            if(closed) {
                buffer = null;
                source.close();
            } else {
                if(listener != null)
                    listener.setProgress(100);
                synchronized(buffer) {            
                    source.close();
                    // This trims the buffer so buffer.length equals the number of bytes loaded.
                    if(bytesBuffered<buffer.length) {
                        byte[] newBuffer = new byte[(int) bytesBuffered];
                        System.arraycopy(buffer,0,newBuffer,0,(int) bytesBuffered);
                        buffer = newBuffer;
                        newBuffer = null;
                    }
                }
            }
            Log.log("[ProgressInputStream] run(): Uebertragung beendet");
        } catch(Exception x) {
            Log.logLevel("[ProgressInputStream] Error while reading Bytes: "+x,0);
            // After a failure the buffer is gone, so available() is 0 and the reads throw this error.
            loadError = (x instanceof IOException) ? (IOException) x : new IOException(x.toString());
            buffer = null;
            try { source.close(); } catch(IOException e) { }
        }        
        System.gc();
    }
    
    
} // *** ReaderSource ***
