package de.quanelia.anifun3.mixer;

import de.quanelia.anifun3.LanguageResources;
import de.quanelia.log.Log;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * All keys share one SourceDataLine, so every key must match its channels, frame size, sample rate
 * and sample size.
 */
public class AudioTrack extends SoundTrack{


	private SourceDataLine line = null;

	private float volume = 0.8f;
	private float pan = 0;

	public void addKey(Key key) throws TrackException {
		AudioKey audioKey = (AudioKey) key;
		// Grundwerte setzen.

		try {
			// The line takes the format of the first key. Volume and pan are applied again because
			// the controls belong to the new line.
			if(line == null || getKeys().length == 0) {
				createLine(audioKey);
				setVolume(volume);
				setPan(pan);
			}
			// Nochmal ein Formatcheck, da dies in der Line ja sein muss
			if (line.getFormat().getChannels() != audioKey.getOutputFormat().getChannels() ||
					line.getFormat().getFrameSize() != audioKey.getOutputFormat().getFrameSize() ||
					line.getFormat().getSampleRate() != audioKey.getOutputFormat().getSampleRate() ||
					line.getFormat().getSampleSizeInBits() != audioKey.getOutputFormat().getSampleSizeInBits()) {
				throw new TrackException(LanguageResources.languageBundle.getString("Error_WrongAudioFormat"));
			}

			
			audioKey.setLine(line);
		}catch(Exception e) {
			// A key of another format leaves the line to the keys already on it. On any other
			// failure the line is dropped, so the next addKey creates it again. The key is then
			// not added.
			if (!(e instanceof TrackException))
				line = null;
			Log.log("[AudioTrack] addKey() Line konnte nicht erzeugt werden:" + e);
			throw new TrackException(e.getMessage());
		}
		super.addKey(key);
	}

	public void clear() {
		super.clear();
		if (line != null)
			line.close();
		line = null;
	}

	public void createLine(AudioKey audioKey) throws LineUnavailableException {
		// Line erzeugen
		Log.log("[AudioTrack] createLine() Erzeuge Line");
		
		if (line != null) {
			line.stop();
			line.close();
		}

		// Audiodaten aus dem AudioKey holen
		AudioFormat audioFormat = audioKey.getOutputFormat(); 

		
		
		// Line buffer of about a quarter second, twice the key's read buffer. For example,
		// 4*44100/4 gives 44100 bytes.
		int bufferSize = (int)(audioFormat.getFrameSize() * audioFormat.getSampleRate() / 4.0f);
		// erzeugt und öffnet einen Sample-Puffer
		line = (SourceDataLine)AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, audioFormat, bufferSize));

		line.open();
		
		// Status-Anzeige
		StringBuffer sbStatus = new StringBuffer();
		sbStatus.append(audioFormat.getSampleRate());
		sbStatus.append(" Hz, ");
		sbStatus.append(audioFormat.getSampleSizeInBits());
		sbStatus.append(" Bit, ");
		if(audioFormat.getChannels() > 1) 
			sbStatus.append("stereo");
		else
			sbStatus.append("mono");
		
		sbStatus.toString();
				
		

	}

	/**
	 * Führt die Audiotiefkopplung durch.
	 */
	protected void update(long timelineMillis, boolean active) {
		super.update(timelineMillis, active);
		
		for (int i = 0; i < keys.length; i++) {
			if (!keys[i].equals(activeKey))
				((AudioKey)keys[i]).resetPosition();
		}
		if (activeKey == null && line != null) {
			line.stop();
			line.flush();
		}
	}


	/**
	 * Gain dB = 20*log10(volume). 0.8 gives about -1.94 dB, and 0 is treated as 0.0001, giving -80
	 * dB. The value is stored even without a line and applied when addKey creates one.
	 */
	public void setVolume(float fVolume) {

		volume = fVolume;
		if(line == null) return;
		// Uniforme Amplitudenanpassung
		float fGainDB = 0f;
		
		// Lautstärke in Dezibel umrechnen, 0 wird durch 0.0001 ersetzt
		fGainDB = (float)(Math.log(fVolume == 0f ? 0.0001 : fVolume) / Math.log(10.0f)*20.0f);
		
		FloatControl floatControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN) ;
		
		floatControl.setValue(fGainDB);
	}

	public void setPan(float fPan) {
		//-1.0 and 1.0
		// balance and pan
		
		// Java Sound offers a pan control on stereo lines only.
		if(line != null && line.isControlSupported(FloatControl.Type.PAN)) {
			FloatControl pan = (FloatControl) line.getControl(FloatControl.Type.PAN);
			pan.setValue(fPan);
		}
		this.pan = fPan;
	}
}
