/*
 * Tests the MP3 fallback. It checks that openAudioClip opens and plays a bundled MP3, that an
 * AudioKey loaded from a scene resource takes its duration from the decoded MP3, and that a stream
 * which is neither audio format is rejected. Decoded lengths are checked against a 500–700 ms
 * window because the encoder's padding lengthens the 0.5 s tone.
 */
package de.quanelia.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.sound.sampled.Clip;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.junit.Test;

import de.quanelia.anifun3.SceneGraphRebuilder;
import de.quanelia.anifun3.app.AniAppBaseImpl;
import de.quanelia.anifun3.app.Scenes;
import de.quanelia.anifun3.mixer.AudioKey;
import de.quanelia.anifun3.mixer.TrackTest;

/**
 * The fallback codec behind openAudioClip and the audio keys: MP3 where Java Sound gives up.
 */
public class AudioStreamOpenerTest {

	/** tone.mp3: 0.5 s of 440 Hz, mono, 22050 Hz, made with lame (which adds its own padding). */
	static byte[] tone() throws Exception {
		// tone.mp3 is a classpath resource next to this class; try-with-resources closes the
		// stream after it is read.
		try (InputStream in = AudioStreamOpenerTest.class.getResourceAsStream("tone.mp3")) {
			return in.readAllBytes();
		}
	}

	@Test
	public void openAudioClipPlaysAnMp3() throws Exception {
		Clip clip = new AniAppBaseImpl().openAudioClip(new BufferedInputStream(new ByteArrayInputStream(tone())));
		assertTrue(clip.isOpen());
		// The decoded clip keeps the MP3's 22050 Hz rate.
		assertEquals(22050f, clip.getFormat().getSampleRate(), 0f);
		long millis = clip.getMicrosecondLength() / 1000;
		// The message shows the measured millis on failure; the window allows for the encoder's
		// padding.
		assertTrue(String.valueOf(millis), millis >= 500 && millis < 700);
		clip.start();
		Thread.sleep(200);
		// A frame position above zero after 200 ms shows the clip really plays.
		assertTrue(clip.getFramePosition() > 0);
		clip.close();
	}

	@Test
	public void anAudioKeyTakesItsDurationFromTheDecodedMp3() throws Exception {
		String mixer = """
				<object>
				class=de.quanelia.anifun3.mixer.AudioTrack
				uid=20
				gain=0.8
				pan=0
				<track>
				enable=false
				<object>
				class=de.quanelia.anifun3.mixer.AudioKey
				uid=21
				resuid=a1
				<key>
				x=1000
				x2=0
				</key>
				<soundkey>
				name=tone
				x=0
				x2=0
				loop=1
				</soundkey>
				</object>
				</track>
				</object>
				""";
		// The key's resuid a1 matches the tone.mp3 resource, so the key reads the MP3.
		SceneGraphRebuilder scene = Scenes.read(Scenes.scene("", "", mixer,
				new Scenes.Resource("audiostreams", "tone.mp3", "a1", tone())));
		AudioKey key = (AudioKey) scene.getMixer().getTracks()[0].getKeys()[0];
		// The reference length comes from AudioStreamOpener directly, so the key must agree with
		// it exactly.
		long length = new AudioStreamOpener().open(new ByteArrayInputStream(tone())).getLengthMillis();
		assertTrue(length >= 500 && length < 700);
		// two rounds (loop=1) of the decoded length, from 1000 ms on
		assertEquals(2 * length, key.getDuration());
		// End time = start x (1000) + duration; for example a 550 ms decode gives 1000 + 1100 =
		// 2100.
		assertEquals(1000 + 2 * length, key.getEndTime());

		// the same key then takes a clip that Java Sound reads itself (2 s)
		key.setInputStream(new ByteArrayInputStream(TrackTest.wave()));
		// With loop=1 still in force, the 2000 ms WAV gives 2 × 2000 = 4000 ms.
		assertEquals(2 * 2000, key.getDuration());
	}

	@Test(expected = UnsupportedAudioFileException.class)
	public void aStreamThatIsNeitherJavaSoundNorMp3IsRejected() throws Exception {
		// 50 copies of a 39-byte line give 1950 bytes with neither a WAV nor an MP3 header.
		byte[] text = "this is neither a wave nor an mp3 file\n".repeat(50).getBytes();
		new AniAppBaseImpl().openAudioClip(new BufferedInputStream(new ByteArrayInputStream(text)));
	}
}
