/*
 * Java 3D behavior that calls mixer.update() about every 40 ms. initialize arms the elapsed-time
 * wakeup, and processStimulus runs the update and then re-arms the wakeup, because each wakeupOn
 * call fires only once.
 */
package de.quanelia.anifun3.behavior;

import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.WakeupCondition;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnElapsedTime;
import javax.media.j3d.WakeupOr;
import javax.vecmath.Point3d;

import de.quanelia.anifun3.mixer.Mixer;

/**
 * Behavior-Klasse, die den Mixer alle 40 ms aktualisiert.
 */
public class MixerUpdateBehavior extends Behavior {

	private Mixer mixer = null;

	private WakeupCondition wakeupCondition = null;


	public MixerUpdateBehavior(Mixer mixer) {

		this.mixer = mixer;

		wakeupCondition = new WakeupOr(new WakeupCriterion[]{
				new WakeupOnElapsedTime(40L),
		}
		);



		// The behavior runs only while this sphere of radius 100 around the origin intersects the
		// view's activation volume.
		setSchedulingBounds(new BoundingSphere(
				new Point3d(0.0,0.0,0.0), 
				100.0
		)
		);

	}

	public void initialize() {

		wakeupOn(wakeupCondition);

	}

	public void processStimulus(Enumeration criteria) {

		if (mixer != null) { mixer.update(); }

		wakeupOn(wakeupCondition);
	}


}
