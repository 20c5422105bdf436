package de.quanelia.anifun3.mixer;

import java.util.Vector;

/**
 * A timed item on a track. The setters keep endTime = startTime + duration.
 */
public abstract class Key {
	protected long startTime = 0;
	protected long duration  = 0;
	protected long endTime   = 0;
	
	private Vector listeners = null;
	public Key() {
		listeners = new Vector(0,1);
	}
	
	public abstract void play(long time, boolean active);
	public abstract void stop();
	
	public void addListener(Timeline listener) {
		if(listener==null || listeners.contains(listener)) 
			return;
		
		listeners.addElement(listener);
	}
	
	public void clear() {
		stop();
		listeners.setSize(0);
		listeners = null;
	}
	

	public long getEndTime() {
		return endTime;
	}

	public long getDuration() {
		return duration;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Prüft ob der Key im Zeitraum gültig ist.
	 * 
	 * @param timelineMillis Zeit welche geprüft wird
	 * @return true||false Gibt false zurück wenn das Ende des Keys vergangen ist
	 */
	public boolean isActiveAt(long timelineMillis){
		// Falls this.duration sinnvoll -> endTime bestimmen und entsprechend vergleichen
		// Sonst erhält man true für den "Indefinitely-Repeat-Mode"
		if(this.getDuration() < 0 && timelineMillis >= startTime) { 
			// A negative duration means endless, so the key is active from startTime on. Otherwise
			// both ends count as active.
			return true;
		} else if(timelineMillis >= startTime && timelineMillis <= this.endTime) {
			return true;
		}
		return false;
	}
	public void onTick(long timelineMillis){}
	public void setDuration(long duration) {
		this.duration = duration;
		this.endTime = this.startTime + this.duration;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
		this.endTime = this.startTime + this.duration;
	}
	

}
