/*
 * Wraps a JavaSound Clip for the decoded PCM data of a CustomAudioStream and forwards every Clip
 * method to it unchanged. The constructor requests a line for the stream's format and opens it
 * with the whole decoded byte array, so a new instance can be started or looped without calling
 * open. Closing releases the delegate line, after which the open methods can open it again.
 */
package de.quanelia.sound;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

/**
 * Clip fuer die Daten des Ausweich-Codecs: puffert die dekodierten PCM-Daten und spielt sie
 * ueber einen Clip von JavaSound ab. Der Clip ist nach dem Erzeugen geoeffnet.
 */
public class CustomAudioClip implements Clip {

	/**
	 * Every Clip method below delegates to this line.
	 */
	private final Clip clip;

	public CustomAudioClip(CustomAudioStream stream) throws LineUnavailableException {
		AudioFormat format = stream.getDecodedFormat();
		// AudioSystem.getLine throws IllegalArgumentException when no installed line supports the
		// format, and LineUnavailableException when the line is busy.
		clip = (Clip) AudioSystem.getLine(new DataLine.Info(Clip.class, format));
		// The whole array from offset 0 is loaded, so frame positions cover the complete decoded
		// sound.
		clip.open(format, stream.getData(), 0, stream.getData().length);
	}

	/**
	 * The delegate is already open after construction, and Clip.open throws IllegalStateException
	 * on an open line, so these open methods only work after close().
	 */
	public void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
		clip.open(format, data, offset, bufferSize);
	}

	public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
		clip.open(stream);
	}

	public void open() throws LineUnavailableException {
		clip.open();
	}

	public int getFrameLength() {
		return clip.getFrameLength();
	}

	public long getMicrosecondLength() {
		return clip.getMicrosecondLength();
	}

	public void setFramePosition(int frames) {
		clip.setFramePosition(frames);
	}

	public void setMicrosecondPosition(long microseconds) {
		clip.setMicrosecondPosition(microseconds);
	}

	public void setLoopPoints(int start, int end) {
		clip.setLoopPoints(start, end);
	}

	public void loop(int count) {
		clip.loop(count);
	}

	public void drain() {
		clip.drain();
	}

	public void flush() {
		clip.flush();
	}

	public void start() {
		clip.start();
	}

	public void stop() {
		clip.stop();
	}

	public boolean isRunning() {
		return clip.isRunning();
	}

	public boolean isActive() {
		return clip.isActive();
	}

	public AudioFormat getFormat() {
		return clip.getFormat();
	}

	public int getBufferSize() {
		return clip.getBufferSize();
	}

	public int available() {
		return clip.available();
	}

	public int getFramePosition() {
		return clip.getFramePosition();
	}

	public long getLongFramePosition() {
		return clip.getLongFramePosition();
	}

	public long getMicrosecondPosition() {
		return clip.getMicrosecondPosition();
	}

	public float getLevel() {
		return clip.getLevel();
	}

	public javax.sound.sampled.Line.Info getLineInfo() {
		return clip.getLineInfo();
	}

	/**
	 * Releases the delegate line; afterwards isOpen() is false and the instance can be reopened
	 * with explicit data.
	 */
	public void close() {
		clip.close();
	}

	public boolean isOpen() {
		return clip.isOpen();
	}

	public Control[] getControls() {
		return clip.getControls();
	}

	public boolean isControlSupported(Control.Type control) {
		return clip.isControlSupported(control);
	}

	public Control getControl(Control.Type control) {
		return clip.getControl(control);
	}

	public void addLineListener(LineListener listener) {
		clip.addLineListener(listener);
	}

	public void removeLineListener(LineListener listener) {
		clip.removeLineListener(listener);
	}
}
