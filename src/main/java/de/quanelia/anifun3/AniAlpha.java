package de.quanelia.anifun3;

import javax.media.j3d.Alpha;
import javax.media.j3d.NodeComponent;
import javax.media.j3d.SceneGraphObject;

/**
 * AniAlpha extends Alpha with an optional time source and a finished() query.<br>
 * finished() currently always returns false.
 * 
 *	@see javax.media.j3d.Alpha
*/

public final class AniAlpha extends Alpha {
	
	/**
	 * When set, value() measures time from this timer instead of the system clock.
	 */
	private SceneTimer timeSource=null;
	private long cycleDuration=0;

	/**
	 * Default constructor
	 *
	*/

	public AniAlpha() {
		super();
		refreshDuration();
	}
	
	/**
	 * Constructor with all Alpha parameters
	 * 
	 * @param loopCount
	 * @param mode
	 * @param trigger
	 * @param delay
	 * @param incr
	 * @param incrRamp
	 * @param alphaAtOne
	 * @param decr
	 * @param decrRamp
	 * @param alphaAtZero
	 * 
	 *	@see javax.media.j3d.Alpha
	*/

	public AniAlpha(int loopCount,int mode,long trigger,long delay,long incr,long incrRamp,long alphaAtOne,long decr,long decrRamp,long alphaAtZero) {
		super(loopCount,mode,trigger,delay,incr,incrRamp,alphaAtOne,decr,decrRamp,alphaAtZero);
		
		refreshDuration();
	}

	/**
	 * Constructor with loop count and increasing duration
	 * 
	 * @param loopCount
	 * @param increasingAlphaDuration
	 * 
	 *	@see javax.media.j3d.Alpha
	*/

	public AniAlpha(int loopCount,long increasingAlphaDuration) {
		super(loopCount,increasingAlphaDuration);
		refreshDuration();
	}

	/**
	 * Constructor which uses Alpha as a template
	 * 
	 * @param alpha
	 * 
	 *	@see javax.media.j3d.Alpha
	*/

	public AniAlpha(Alpha alpha) {
		// Copies all timing parameters from the template Alpha.
		this(	alpha.getLoopCount(),
				alpha.getMode(),
				alpha.getTriggerTime(),
				alpha.getPhaseDelayDuration(),				
				alpha.getIncreasingAlphaDuration(),
				alpha.getIncreasingAlphaRampDuration(),		
				alpha.getAlphaAtOneDuration(),
				alpha.getDecreasingAlphaDuration(),
				alpha.getDecreasingAlphaRampDuration(),
				alpha.getAlphaAtZeroDuration()
		);
		
		setDuplicateOnCloneTree(alpha.getDuplicateOnCloneTree());
		
		refreshDuration();
		
		// Guarantees the template carries UserData, named after its class and hash code.
		if(alpha.getUserData()==null)
			alpha.setUserData(new UserData(alpha.getClass().getName()+"@"+Integer.toHexString(alpha.hashCode()),null));
	
		// Other user data is wrapped. A String becomes the name and stays as content. Anything
		// else keeps its content and is named after this class and the template's hash code.
		if(!(alpha.getUserData( ) instanceof UserData)) {
			UserData data=null;
			if(alpha.getUserData() instanceof String)
				data=new UserData((String)(alpha.getUserData()),alpha.getUserData());
			else
				data=new UserData(getClass().getName()+"@"+Integer.toHexString(alpha.hashCode()),alpha.getUserData());
				
			alpha.setUserData(data);
		}

		// This alpha and the template share the same UserData instance.
		setUserData(alpha.getUserData());
	}

	/**
	 * refresh duration
	*/

	public void refreshDuration() {
		computeDuration();
	}
	
	private void computeDuration() {
		// Sums the phases of each enabled direction. Ramps lie inside the increasing and
		// decreasing durations. For example, INCREASING_ENABLE with increasing 1000 and at-one 500
		// gives 1500.
		cycleDuration=0;

		if((getMode()&Alpha.INCREASING_ENABLE)==Alpha.INCREASING_ENABLE) {
			cycleDuration+=getIncreasingAlphaDuration();
			cycleDuration+=getAlphaAtOneDuration();
		}
		if((getMode()&Alpha.DECREASING_ENABLE)==Alpha.DECREASING_ENABLE) {
			cycleDuration+=getDecreasingAlphaDuration();
			cycleDuration+=getAlphaAtZeroDuration();
		} 
	}
	
	/**
	 * Check if this Alpha has finished. Currently always false.
	 * 
	 * @return boolean
	*/

	public boolean finished() {
		// Callers cannot use this to detect the end of an animation.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see javax.media.j3d.Alpha#setAlphaAtOneDuration(long)
	 */
	public void setAlphaAtOneDuration(long duration) {
		refreshDuration();
		super.setAlphaAtOneDuration(duration);
	}
	/* (non-Javadoc)
	 * @see javax.media.j3d.Alpha#setAlphaAtZeroDuration(long)
	 */
	public void setAlphaAtZeroDuration(long duration) {
		refreshDuration();
		super.setAlphaAtZeroDuration(duration);
	}
	/* (non-Javadoc)
	 * @see javax.media.j3d.Alpha#setDecreasingAlphaDuration(long)
	 */
	public void setDecreasingAlphaDuration(long duration) {
		refreshDuration();
		super.setDecreasingAlphaDuration(duration);
	}
	/* (non-Javadoc)
	 * @see javax.media.j3d.Alpha#setIncreasingAlphaDuration(long)
	 */
	public void setIncreasingAlphaDuration(long duration) {
		refreshDuration();
		super.setIncreasingAlphaDuration(duration);
	}
	/* (non-Javadoc)
	 * @see javax.media.j3d.Alpha#setLoopCount(int)
	 */
	public void setLoopCount(int loopCount) {
		refreshDuration();
		super.setLoopCount(loopCount);
	}
	/* (non-Javadoc)
	 * @see javax.media.j3d.Alpha#setMode(int)
	 */
	public void setMode(int mode) {
		// The mode is stored first so the recomputed cycle sees the new enabled directions.
		super.setMode(mode);
		refreshDuration();
	}
	public void setPhaseDelayDuration(long duration) {
		refreshDuration();
		super.setPhaseDelayDuration(duration);
	}
	
	public void setTimeSource(SceneTimer source) {
		timeSource=source;
	}	
	
	/**
	 * Method return the current value for the alpha over 0 and 1.
	 * <BR>
	 * If a time source is set, its elapsed time is added to the start time,
	 * otherwise the system time is used.
	 *
	 * @return The value for the alpha between zero and one
	 */	
	public float value() {
		// Elapsed timer time is added to the start time, so pausing the timer pauses the alpha.
		if(timeSource!=null)		
			return value(getStartTime()+timeSource.getElapsedTime());
		return value(System.currentTimeMillis());
	}
}
