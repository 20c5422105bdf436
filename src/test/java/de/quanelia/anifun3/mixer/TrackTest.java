/*
 * Tests the scene mixer by loading a scene with an audio, a MIDI and a scene-graph track built
 * from in-memory WAV and MIDI resources, showing it in a frame and making it live. The tests then
 * drive it through startScene, seekScene, stopScene and track muting. After each step a sleep lets
 * playback react before the checks poll the default mixer's source lines, the MIDI key's sequencer
 * and whether the shown branch is live. Reflection reads private state: the base's scene graph
 * manager, the MIDI key's sequencer, and the stream and line of audio keys.
 */
package de.quanelia.anifun3.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.media.j3d.BranchGroup;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

import org.junit.After;
import org.junit.Test;

import de.quanelia.anifun3.SceneGraphManager;
import de.quanelia.anifun3.app.AniAppBaseImpl;
import de.quanelia.anifun3.app.Scenes;

/**
 * A scene's mixer: sampled audio, MIDI and a scene-graph track on the scene clock.
 */
public class TrackTest {

	/**
	 * Each test instance gets its own frame, which holds the live scene's canvas and is disposed
	 * after the test.
	 */
	private Frame frame = new Frame();

	@After
	public void close() {
		frame.dispose();
	}

	/** 2 s of 440 Hz, mono 16 bit */
	public static byte[] wave() throws Exception {
		// 22050 Hz, 16 bit, mono, signed, little-endian, so each frame is 2 bytes.
		AudioFormat format = new AudioFormat(22050, 16, 1, true, false);
		// 2 s × 22050 frames × 2 bytes = 88200 bytes.
		byte[] pcm = new byte[2 * 22050 * 2];
		for (int i = 0; i < pcm.length / 2; i++) {
			// Sample i of a 440 Hz sine with amplitude 8000, well inside the short range.
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 22050));
			// Little-endian: the low byte comes first, then v >> 8 as the high byte.
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The length is given in frames: 88200 / 2 = 44100.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
				AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}

	/** 2 s of silence in 8-bit µ-law at 8000 Hz: 32000 bytes once decoded to 16 bit */
	static byte[] muLaw() throws Exception {
		// One byte per frame at 8000 frames per second.
		AudioFormat format = new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 16000 frames at 8000 Hz last 2 s; the AU writer adds its own header.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 16000), AudioFileFormat.Type.AU, out);
		return out.toByteArray();
	}

	/**
	 * Each call wraps the clip in a fresh stream, so keys never share a read position.
	 */
	private static AudioKey key(byte[] clip) throws Exception {
		AudioKey key = new AudioKey();
		key.setInputStream(new ByteArrayInputStream(clip));
		return key;
	}

	/**
	 * Only fields declared on the object's own class are found; a field of a superclass would
	 * throw NoSuchFieldException.
	 */
	private static Object field(Object of, String name) throws Exception {
		Field field = of.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	/** four quarter notes at 120 bpm: 2 s */
	static byte[] midi() throws Exception {
		// 480 ticks per quarter note.
		Sequence sequence = new Sequence(Sequence.PPQ, 480);
		javax.sound.midi.Track track = sequence.createTrack();
		for (int i = 0; i < 4; i++) {
			// Note i starts at tick i × 480 and ends 479 ticks later, so the notes never overlap;
			// with no tempo event, MIDI's default of 120 bpm makes four quarters last 2 s.
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60 + i, 90), i * 480));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60 + i, 0), i * 480 + 479));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MidiSystem.write(sequence, 0, out);
		return out.toByteArray();
	}

	/**
	 * The track takes uid and its single key uid + 1, so callers space their uids by two (70, 72);
	 * the key starts at 0 ms and names its resource by resuid.
	 */
	private static String soundTrack(String kind, int uid, String resource) {
		return "<object>\nclass=de.quanelia.anifun3.mixer." + kind + "Track\nuid=" + uid + "\ngain=0.8\npan=0\n<track>\nenable=true\n"
				+ "<object>\nclass=de.quanelia.anifun3.mixer." + kind + "Key\nuid=" + (uid + 1) + "\nresuid=" + resource + "\n"
				+ "<key>\nx=0\nx2=0\n</key>\n<soundkey>\nname=" + resource + "\nx=0\nx2=0\nloop=0\n</soundkey>\n</object>\n</track>\n</object>\n";
	}

	/** tracks 0 audio, 1 MIDI, 2 scene graph (shows the branch "Shown" from 1000 to 2000 ms) */
	private AniAppBaseImpl liveScene() throws Exception {
		// The group with uid 60 holds a cube and is named "Shown"; the scene-graph track refers to
		// it by that uid.
		String shown = """
				<object>
				class=javax.media.j3d.BranchGroup
				uid=60
				<group>
				collisiontarget=false
				""" + Scenes.colorCube(61, "Cube") + """
				</group>
				""" + Scenes.named("Shown", 63) + "</object>\n";
		// The nested object carries only uid 60, which points the track at the "Shown" group; its
		// one key sits at x=1000.
		String sceneGraphTrack = """
				<object>
				class=de.quanelia.anifun3.mixer.SceneGraphTrack
				uid=74
				<object>
				uid=60
				</object>
				<track>
				enable=false
				<object>
				class=de.quanelia.anifun3.mixer.SceneGraphKey
				uid=75
				<key>
				x=1000
				x2=1000
				</key>
				</object>
				</track>
				</object>
				""";
		// The order of the mixer text gives the track numbers used by the tests, and the resource
		// uids a1 and m1 match the keys' resuid values.
		byte[] scene = Scenes.scene("", Scenes.viewingPlatform() + shown,
				soundTrack("Audio", 70, "a1") + soundTrack("MIDI", 72, "m1") + sceneGraphTrack,
				new Scenes.Resource("audiostreams", "tone.wav", "a1", wave()),
				new Scenes.Resource("midistreams", "notes.mid", "m1", midi()));
		AniAppBaseImpl base = Scenes.load(Scenes.write(scene, false)).base;
		frame.add(base.getCanvas());
		frame.setSize(200, 200);
		frame.setVisible(true);
		// The frame is shown before setLive, and the 500 ms sleep gives the scene time to come up
		// before the tests check it.
		base.setLive();
		Thread.sleep(500);
		return base;
	}

	/** whether a line in the format of the test's WAV is running (the MIDI synthesizer has a line of its own) */
	private static boolean audioRunning() {
		// Only 22050 Hz SourceDataLines count, which leaves out the synthesizer's own line.
		for (Line line : AudioSystem.getMixer(null).getSourceLines())
			if (line instanceof SourceDataLine && ((SourceDataLine) line).getFormat().getSampleRate() == 22050
					&& ((SourceDataLine) line).isRunning())
				return true;
		return false;
	}

	private static Sequencer sequencer(AniAppBaseImpl base) throws Exception {
		// Track 1 of the manager's mixer is the MIDI track, and key 0 is its only key.
		Field manager = AniAppBaseImpl.class.getDeclaredField("ivSGM");
		manager.setAccessible(true);
		Key key = ((SceneGraphManager) manager.get(base)).getMixer().getTracks()[1].getKeys()[0];
		Field sequencer = MIDIKey.class.getDeclaredField("sequencer");
		sequencer.setAccessible(true);
		return (Sequencer) sequencer.get(key);
	}

	@Test
	public void tracksPlayOnTheSceneClockAndStopWhenItPauses() throws Exception {
		AniAppBaseImpl base = liveScene();
		BranchGroup shown = base.getBranchGroup("Shown");
		assertFalse(shown.isLive());
		assertFalse(audioRunning());

		base.startScene();
		Thread.sleep(300);
		assertTrue(audioRunning());
		assertTrue(sequencer(base).isRunning());
		// About 300 ms in, the clock is still before the key at 1000 ms, so the branch stays
		// detached.
		assertFalse(shown.isLive());

		// 1200 ms is past the key at 1000 ms, so the branch must attach.
		base.seekScene(1200);
		Thread.sleep(300);
		assertTrue(shown.isLive());

		base.stopScene();
		Thread.sleep(300);
		assertFalse(audioRunning());
		// Stopping the scene halts both the audio line and the sequencer.
		assertFalse(sequencer(base).isRunning());

		// A seek while stopped still updates the scene-graph track: at 2500 ms the branch is no
		// longer live.
		base.seekScene(2500);
		Thread.sleep(300);
		assertFalse(shown.isLive());
	}

	@Test
	public void anAudioTrackSeeksDecodedClipsAndKeepsItsLineForAKeyOfAnotherFormat() throws Exception {
		AudioTrack track = new AudioTrack();
		AudioKey first = key(muLaw());
		track.addKey(first);
		// 1 s into the 2 s clip leaves 1 s of decoded 16-bit frames
		first.play(1000, false);
		// 1 s of 8000 Hz mono decoded to 16 bit: 8000 frames × 2 bytes = 16000 bytes.
		assertEquals(16000, ((AudioInputStream) field(first, "stream")).readAllBytes().length);

		AudioKey other = key(wave());
		// The WAV's 22050 Hz 16-bit format differs from the µ-law clip the track already holds, so
		// addKey throws TrackException.
		assertThrows(TrackException.class, () -> track.addKey(other));
		AudioKey second = key(muLaw());
		track.addKey(second);
		// A second key in the same format shares the first key's line object instead of opening
		// another.
		assertSame(field(first, "line"), field(second, "line"));
		track.clear();
	}

	@Test
	public void tracksAreMutedByNumber() throws Exception {
		AniAppBaseImpl base = liveScene();
		// Track 0 (audio) can be muted and starts unmuted; track 2 (scene graph) cannot, and the
		// out-of-range numbers 3 and -1 give false instead of throwing.
		assertTrue(base.getIsTrackMuteable(0));
		assertFalse(base.getIsTrackMute(0));
		assertFalse(base.getIsTrackMuteable(2));
		assertFalse(base.getIsTrackMuteable(3));
		assertFalse(base.getIsTrackMute(-1));

		base.startScene();
		Thread.sleep(300);
		// Muting track 0 stops its line within 300 ms while the MIDI track keeps running.
		base.setTrackMute(0, true);
		assertTrue(base.getIsTrackMute(0));
		Thread.sleep(300);
		assertFalse(audioRunning());
		assertTrue(sequencer(base).isRunning());

		// A track that cannot be muted ignores setTrackMute.
		base.setTrackMute(2, true);
		assertFalse(base.getIsTrackMute(2));
		base.setTrackMute(0, false);
		Thread.sleep(300);
		assertTrue(audioRunning());
		base.stopScene();
	}
}
