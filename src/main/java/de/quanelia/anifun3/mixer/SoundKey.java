package de.quanelia.anifun3.mixer;

/**
 * offset trims the start, trimEnd trims the end, and loops repeats the clip. Subclasses derive
 * duration in updateTiming.
 */
public abstract class SoundKey extends Key {
	protected String name = null;
	protected long offset = 0;
	protected long trimEnd = 0;
	protected int loops = 0;
	
	protected abstract void updateTiming();
	
	public void clear() {
		super.clear();
		name = null;
	}
	
	public String getName() {
		return name;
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
		if(this.getDuration() < 0 && timelineMillis >= this.getStartTime() + offset) { 
			// The key starts being active at startTime + offset, not at startTime.
			return true;
		} else if(timelineMillis >= this.getStartTime() + offset && timelineMillis <= this.getEndTime()) {
			return true;
		}
		return false;
	}
	
	public void setTrimEnd(long trimEnd) {
		this.trimEnd = trimEnd;
		updateTiming();
	}
	
	/**
	 * @param offset Offset des Keys auf der Zeitachse
	 */
	public void setOffset(long offset) {
		this.offset = offset;
		updateTiming();
	}

	/**
	 * The argument is not stored; duration always comes from the clip length, loops, offset and
	 * trimEnd.
	 */
	public void setDuration(long duration) {
		updateTiming();
	}
	
	public void setLoops(int loops) {
		this.loops = loops;	
		updateTiming();
	} 

	public void setDescription(String txt) {
	}

	public void setName(String path) {
		name = path;
	}
}
