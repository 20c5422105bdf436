/*
 * MIDIKey plays a MIDI sequence through the default Java Sound sequencer. setInputStream closes
 * any previous sequencer, opens a new one and loads the sequence. Volume and pan go out as
 * controller messages only when the sequencer is also a Synthesizer. play starts or stops the
 * sequencer by isActiveAt and repositions it only when drift exceeds 120 ms.
 */
package de.quanelia.anifun3.mixer;

import de.quanelia.anifun3.cache.CachedEntry;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

/**
 * Klasse für MIDI-Daten.
 */
public class MIDIKey extends SoundKey {

	private Sequencer sequencer 	= null;
	private MidiChannel[] channels 	= null;
	
	/**
	 * Berechnet timing aus sequencer.length;
	 */
	protected void updateTiming() {
		if(loops<0)
			duration = -1;
		else if(sequencer != null) {
			// Example: a 3000000 µs sequence with loops 2, offset 0 and trimEnd 0 lasts 9000 ms.
			duration = ((loops+1)*sequencer.getMicrosecondLength()/1000) - offset - trimEnd;
			endTime = startTime + duration + offset;
		} else 
			duration = 0;
	}
	
	public void clear() {
		super.clear();
		// The sequencer is closed after super.clear, because stop still uses it.
		if (sequencer != null)
			sequencer.close();
		sequencer = null;
		channels = null;
	}
	
	public void setVolume(float volume) {
			
		if(channels == null) return;
		for(int i = 0; i < channels.length; i++) {
			// Controller 7 is channel volume; 0.8 maps to 102.
			channels[i].controlChange(7,Math.round (volume * 127));
		}
	}
	
	/**
	 * Lädt MIDI-Daten.
	 * 
	 * @param inputStream Eingangsstream, welcher MIDI-Daten enthält.
	 * @throws IOException
	 * @throws InvalidMidiDataException
	 * @throws MidiUnavailableException
	 */
	public void setInputStream(InputStream inputStream) 
		throws IOException, InvalidMidiDataException, MidiUnavailableException {
		
		if (sequencer != null && sequencer.isOpen()) {
			if(sequencer.isRunning()) {
				sequencer.stop();
			}
			sequencer.close();
			System.gc();
		}

		sequencer = MidiSystem.getSequencer();
		sequencer.open();
		
		sequencer.setSequence(inputStream);
		
		// Without a Synthesizer, channels stays null and setVolume and setPan do nothing.
		channels = (sequencer instanceof Synthesizer) ? ((Synthesizer)sequencer).getChannels(): null;							
		updateTiming();
	}
	
	public void setPan(float pan) {
		
		if(channels == null) return;
		// A pan of -1 maps to 0, 0 maps to 64 and 1 maps to 127.
		int panInt = Math.round(((pan+1)/2)*127);   // Bereich zwischen 0 und 127
		for(int i = 0; i < channels.length; i++) {
			channels[i].controlChange(10,panInt);
		}
	}
	
	public void setEntry(CachedEntry e) throws IOException, InvalidMidiDataException, MidiUnavailableException {
		setInputStream(e.getStream());
		setDescription(e.getName());
		setName(e.getPath());
	}

	public void stop() {
		if (sequencer == null)
			return;

		if (sequencer.isRunning())
			sequencer.stop();
	}
		
	
	public void play(long timelineMillis, boolean active) {
		if (sequencer == null)
			return;

		//  Wenn der Key aktive ist &&(und) eine Abspielmöglichkeit vorhanden ist
		if ( isActiveAt(timelineMillis) ) {
			
			// The sequencer is started only for active playback; a passive tick only repositions
			// it.
			if (!sequencer.isRunning() && active) {
				sequencer.start();
			}
			
			// Zeitpunkt in Mikrosekunden
			long position = 1000*(timelineMillis-getStartTime());
	
			
			// Endlos-Keys werden geloopt
			while(position > sequencer.getMicrosecondLength())
				position = position % sequencer.getMicrosecondLength();
			
			// Nur bei größerer Abweichung neu positionieren
			if(Math.abs(position-sequencer.getMicrosecondPosition()) > 120000) 
				sequencer.setMicrosecondPosition(position);
		}
		// ansonsten stoppen
		else if(sequencer.isRunning())
			sequencer.stop();
	}
}
