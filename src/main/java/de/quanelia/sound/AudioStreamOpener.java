package de.quanelia.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Ausweich-Codec fuer Formate, die JavaSound nicht liest: dekodiert MP3 (mit JLayer)
 * vollstaendig nach 16 Bit PCM.
 */
public class AudioStreamOpener {

	/**
	 * Dekodiert den ganzen Stream.
	 *
	 * @param input MP3-Daten
	 * @return Stream ueber die dekodierten PCM-Daten
	 * @throws UnsupportedAudioFileException wenn die Daten kein MP3 sind
	 */
	public CustomAudioStream open(InputStream input) throws IOException, UnsupportedAudioFileException {
		Bitstream bitstream = new Bitstream(input);
		Decoder decoder = new Decoder();
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		AudioFormat format = null;
		try {
			for (Header header = bitstream.readFrame(); header != null; header = bitstream.readFrame()) {
				SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				bitstream.closeFrame();
				if (format == null)
					format = new AudioFormat(samples.getSampleFrequency(), 16, samples.getChannelCount(), true, false);
				short[] buffer = samples.getBuffer();
				for (int i = 0; i < samples.getBufferLength(); i++) {
					pcm.write(buffer[i] & 0xff);
					pcm.write((buffer[i] >> 8) & 0xff);
				}
			}
		} catch (JavaLayerException e) {
			// Ein Fehler nach gueltigen Frames beendet nur das Dekodieren
			if (format == null)
				throw new UnsupportedAudioFileException(e.getMessage());
		}
		if (format == null || pcm.size() == 0)
			throw new UnsupportedAudioFileException("Stream is neither a JavaSound format nor MP3");
		return new CustomAudioStream(pcm.toByteArray(), format);
	}
}
