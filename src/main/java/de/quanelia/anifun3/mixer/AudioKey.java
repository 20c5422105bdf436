/*
 * AudioKey plays a sampled-audio clip on a SourceDataLine handed in by its track, and keeps the
 * stream's read position in step with a timeline clock. setInputStream opens the stream, converts
 * µ-law and A-law to 16-bit PCM, sizes the read buffer and derives the clip length and the
 * byte/time rates. setLine has to be called before any position or seek work, because those
 * methods use the line directly. On each play call the timeline position is compared with the line
 * clock minus lineOffset. Beyond syncThreshold it seeks and re-anchors; otherwise it only tops up
 * the line buffer.
 */
package de.quanelia.anifun3.mixer;

import de.quanelia.anifun3.cache.CachedEntry;
import de.quanelia.sound.AudioStreamOpener;
import de.quanelia.sound.CustomAudioStream;
import de.quanelia.log.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioKey extends SoundKey {
	private SourceDataLine  line            = null;
	private AudioInputStream stream         = null;
	private byte[]         buffer          = null;
	private AudioFormat    inputFormat     = null;
	private AudioFormat	  outputFormat    = null;
	
	private long           lengthMillis    = 0;
	private float          bytesPerMicrosecond = 0;
	private float			  microsecondsPerByte = 0;
	/**
	 * Line clock value, in microseconds, that stands for timeline position zero of this key;
	 * seekTo and resetPosition set it.
	 */
	private long		  lineOffset			 = 0;
	/**
	 * Loop pass the current position falls in; fillLineBuffer rewinds at the stream's end only
	 * while this is below loops, or when loops is -1.
	 */
	private int 		  loopIndex		= 0;
	
	private boolean		  fallbackStream	 = false;
	/*
	 * Maximaler Zeitunterschied in Mikrosekunden, bis dieser neu "gesynct" wird
	 */
	private int			  syncThreshold	 = 120000;
	private boolean		  running        = false;
	
	private int readCount = 0;
	private long skipBytes = 0;
	/**
	 * Timeline position relative to the start time, in microseconds.
	 */
	private long position = 0;
	protected void updateTiming() {
		// A negative loops value gives duration -1, which isActiveAt treats as open-ended.
		// Example: a 2000 ms clip with loops 1, offset 500 and trimEnd 300 gives a duration of
		// 3200 and an endTime of startTime + 3700.
		if(loops<0)
			duration = -1;
		else if(stream != null) {
			 // Calc duration from millis length (seconds*1000)
			duration = (loops+1)*lengthMillis - offset - trimEnd;
			endTime = startTime + duration + offset;
		} else 
			duration = 0;
	}
	
	public void clear() {
		// super.clear calls stop, which still needs the line, so the fields are nulled only
		// afterwards; the line is not closed here, because AudioTrack closes it in its own clear.
		super.clear();
		line			= null;
		stream			= null;
		buffer			= null;
		inputFormat		= null;
		outputFormat	= null;
	}
	
	private void fillLineBuffer() {
		try { 
			// Writes whole buffers only while the line has room for one, so write does not block.
			// readCount starts at 1 to enter the loop, and a read of 0 or -1 ends it, even right
			// after a rewind.
			for(readCount = 1; line.available()>=buffer.length && readCount >0; ) {
				readCount = stream.read(buffer);
				if(readCount > 0)
					line.write(buffer,0,readCount);
				else if(loops == -1 || loopIndex < loops) {
					stream.reset();
				}
				// stop clears running, so a fill in progress ends at the next buffer.
				if(!running)
					return;
				Thread.yield();
			}
		} catch (IOException e1) {
			Log.log("[AudioKey]fillLineBuffer(): Fehler beim auslesen der AudioDaten! " + e1,1);
		} catch (IllegalArgumentException e2) {
			Log.log("[AudioKey]fillLineBuffer(): Fehler beim auslesen der AudioDaten! " + e2,1);
		}
	}
	
	private long getLinePosition() {
		// Turns the line clock into the key's timeline position, so it can be compared with the
		// position computed in play.
		return line.getMicrosecondPosition() - lineOffset;
	}
	
	public AudioFormat getOutputFormat() {
		return outputFormat;
	}
	
	public void resetPosition() {
		try {
			stream.reset();
			// Re-anchors so that getLinePosition reads 0 now; AudioTrack.update calls this on each
			// non-active key every tick.
			lineOffset = line.getMicrosecondPosition();
		} catch (IOException e) {
			Log.log("[AudioKey]reset(): " + e, 0);
		}
	}
	
	
	
	public void setInputStream(InputStream inputStream)
		throws IOException, UnsupportedAudioFileException, LineUnavailableException, InternalError {
		
		Log.log("[AudioKey] setInputStream()");
		
		// Alte Line schließen
		if (line != null && line.isOpen()) {
			line.close();
			System.gc();
		}

		// Stream für Line holen bzw. konvertieren
		try { // Versuchen, mit Java-Bibliothek zu öffnen
			// Java Sound is tried first. If the data is unsupported, the fallback codec is used,
			// with a looser 180000 µs sync threshold.
			stream = AudioSystem.getAudioInputStream(inputStream);
			inputFormat = stream.getFormat();
			fallbackStream = false;
			syncThreshold = 120000;
		} catch (UnsupportedAudioFileException e) { 
			// Funktioniert nicht? Also nutzen wir den fallback AudioCodec und hoffen das beste
			stream = new AudioStreamOpener().open(inputStream);
			inputFormat=((CustomAudioStream)stream).getDecodedFormat();
			fallbackStream = true;
			syncThreshold = 180000;
		}
		Log.log("[AudioKey] setInputStream() Erzeuge AudioStream aus: " + inputFormat,2);
		// ggf. konvertieren
		if( inputFormat.getEncoding() == AudioFormat.Encoding.ULAW	||
			inputFormat.getEncoding() == AudioFormat.Encoding.ALAW	) {
			//Konvertieren > 8bit
			outputFormat = new AudioFormat(	AudioFormat.Encoding.PCM_SIGNED,inputFormat.getSampleRate(),16,
											inputFormat.getChannels(),
											inputFormat.getFrameSize() * 2,
											inputFormat.getFrameRate(),
											true );
			// 8-bit µ-law or A-law samples become 16-bit signed big-endian PCM, so the frame size
			// doubles.
			stream			= AudioSystem.getAudioInputStream(outputFormat, stream);
			Log.log("[AudioKey] Clip konvertiert nach: " + outputFormat);
		} else
			outputFormat = stream.getFormat();
		
		// One eighth of a second of audio: 4-byte frames at 44100 Hz give 22050 bytes. AudioTrack
		// opens its line with a quarter-second buffer.
		buffer = new byte[(int)(outputFormat.getFrameSize() *  outputFormat.getSampleRate() /8.0f)];
		
		// Otherwise the length is frames / frame rate × 1000; for example, 88200 frames at 44100
		// fps give 2000 ms.
		if(fallbackStream)
			lengthMillis		= ((CustomAudioStream)stream).getLengthMillis();
		else
			lengthMillis 	    = (long)(1000L*stream.getFrameLength()/inputFormat.getFrameRate());
		// Both rates come from outputFormat, the format of the stream that is read and skipped. For
		// example, 4-byte frames at 44100 fps give 0.1764 bytes/µs, or about 5.67 µs/byte.
		bytesPerMicrosecond = (outputFormat.getFrameSize() * outputFormat.getFrameRate())/1000000f;
		microsecondsPerByte = (1000000f/outputFormat.getFrameSize()/outputFormat.getFrameRate());
		updateTiming();
		Log.log("[AudioKey] setInputStream() ok");
		
	}
	
	public void setLine(SourceDataLine line) {
		this.line = line;
	}

	public void setLoops(int loops) {
		this.loops = loops;
		updateTiming();
	} 

	/**
	 * Seeks to microsPos within the current loop pass. Example: with a 2000 ms clip, 5300000 µs
	 * leaves 1300000 µs, which is 229320 bytes at 0.1764 bytes/µs, and skippedPosition starts at
	 * 4000000.
	 */
	private void seekTo(long microsPos, boolean clockRound) {
		
		long startCallTime = System.currentTimeMillis();
		try {
			// Rewinds first, so that the skip counts from the start of the clip.
			stream.reset();
			
			skipBytes = (int)((microsPos % (lengthMillis*1000l))*bytesPerMicrosecond);
			long skippedPosition     = microsPos-(microsPos % (lengthMillis*1000l));
			while (true) {
				// Alignment korrigieren
				skipBytes = skipBytes - skipBytes % outputFormat.getFrameSize();
				long spos = stream.skip(skipBytes);		//  time = bytes/((deltasamples=samplerate*channels) * bits/1000)					
				// Adds the bytes actually skipped, which can be fewer than requested.
				skippedPosition += spos* microsecondsPerByte;
				
				if(!clockRound)
					break;
				
				// Die während des Überspringens vergangene Zeit ebenfalls überspringen
				long elapsedMicros = 1000*(System.currentTimeMillis()-startCallTime);
				// With clockRound, if a skip took at least 90% of the threshold (108 ms at
				// 120000), the time it took is skipped as well, and this repeats until a pass is
				// fast enough.
				if(elapsedMicros < syncThreshold*0.9)
					break;
				skipBytes = (int)(elapsedMicros * bytesPerMicrosecond);
				startCallTime = System.currentTimeMillis();
			}
			
			// Anchors so that getLinePosition equals the position reached.
			lineOffset = line.getMicrosecondPosition() - skippedPosition;
			// Stopping and flushing drops audio queued from the old position; play restarts the
			// line when active.
			line.stop();
			line.flush();
		} catch (IOException e) {
			Log.log("[AudioKey]setMillisecondPosition(): " + e,0);
		}
	}
	
	public void setEntry(CachedEntry e) throws IOException, UnsupportedAudioFileException, LineUnavailableException {
		// The stream is opened first, so a failed open leaves name and description as they were.
		setInputStream(e.getStream());
		setDescription(e.getName());
		setName(e.getPath());
	}
	
	public void stop() {
		if (line == null)
			return;

		line.stop();
		running = false;
	}
	
	/**
	 * Spielt Audio ab
	 */
	public void play(long timelineMillis, boolean active) {
		if (line == null)
			return;
		this.running            = active;
		
		if (active && !line.isRunning())
			line.start();
		
		// Zeitpunkt in Microsekunden umrechnen
		position = 1000*(timelineMillis-getStartTime());
		
		// Example: at 5300000 µs with a 2000 ms clip, 5300 / 2000 = 2.65, which gives pass 2.
		loopIndex = (int)(((float)(position / 1000)) / lengthMillis);
		// Seeks only when drift exceeds syncThreshold, since small drift is expected between
		// ticks.
		if(Math.abs(position - getLinePosition()) > syncThreshold) {
			
			// Seek zur Zeitposition
			seekTo(position, active);
			// seekTo stopped the line, so it is started again before refilling.
			if(active) {
				line.start();
				fillLineBuffer();
			}
		} else if (active) {
			fillLineBuffer();			
		}
	}
}
