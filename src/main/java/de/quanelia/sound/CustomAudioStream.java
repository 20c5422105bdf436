package de.quanelia.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * AudioInputStream ueber dekodierte PCM-Daten; reset() springt an den Anfang zurueck.
 */
public class CustomAudioStream extends AudioInputStream {

	private final byte[] data;

	public CustomAudioStream(byte[] data, AudioFormat format) {
		super(new ByteArrayInputStream(data), format, data.length / format.getFrameSize());
		this.data = data;
	}

	/**
	 * @return das PCM-Format der dekodierten Daten
	 */
	public AudioFormat getDecodedFormat() {
		return getFormat();
	}

	public long getLengthMillis() {
		return (long) (1000L * getFrameLength() / getFormat().getFrameRate());
	}

	byte[] getData() {
		return data;
	}
}
