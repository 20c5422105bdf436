package de.quanelia.anifun3.behavior;

import com.sun.j3d.utils.behaviors.mouse.MouseBehavior;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Node;
import javax.media.j3d.NodeReferenceTable;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOnBehaviorPost;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/**
 * Rotates a TransformGroup about its own origin while dragging: vertical mouse movement gives
 * pitch (X axis) and horizontal gives yaw (Y axis). The translation is kept, and the accumulated
 * angles can be limited.
 */
public class AniMouseRotate extends MouseBehavior {
	
	/** Angabe um wieviel der Mauswert multipliziert werden soll */
	// Rotationswerte im Bogenmaß!
	private double xFactor = 0.03;
	private double yFactor = 0.03;
	// aktueller Winkel in Bogenmaß
	private double angleX;
	private double angleY;
	private boolean inverted = false;
	// Winkel-Grenzen
	private boolean yawLimited = false; 
	private boolean pitchLimited = false;
	private double minYaw = 0.0;
	private double minPitch = 0.0;
	private double maxYaw = 0.0;
	private double maxPitch = 0.0;
	// aufsummierte Rotationswinkel
	private double YawAccum = 0.0;
	private double PitchAccum = 0.0;

	public AniMouseRotate() {

		// Flags 0 leave MANUAL_WAKEUP unset, so drags are handled while a button is pressed.
		super(0);
	}

	public AniMouseRotate(TransformGroup t1) {
		super(t1);
	}

	public Node cloneNode(boolean forceDuplicate) {

		AniMouseRotate r=new AniMouseRotate();
		r.duplicateNode(this, forceDuplicate);
		return r;
	}

	void handleMouseEvent(MouseEvent evt) {

		//hole das Mouse-Event
		processMouseEvent(evt);

		// Without MANUAL_WAKEUP an event is handled only while a button is pressed. With it, only
		// while wakeUp is set.
		if (((buttonPress) && ((flags & MANUAL_WAKEUP) == 0))
				||
				((wakeUp) && ((flags & MANUAL_WAKEUP) != 0))
		) {

			int id = evt.getID();

			// Drags with Meta or Alt held are ignored here.
			if((id == MouseEvent.MOUSE_DRAGGED) && (!evt.isMetaDown()) && (!evt.isAltDown()))   {

				//wenn weder Meta-Taste noch ALT-Taste gedrückt ist, nutze dieses Event für Yaw+Pitch-Rotationen

				x = evt.getX();
				y = evt.getY();
				int dx = x - x_last;
				int dy = y - y_last;
				
				// invertierte Mausbewegung
				if(inverted) {
					dx *= -1;
					dy *= -1;
				}

				// After a reset, the first drag only records the position, so a stale x_last
				// cannot cause a jump.
				if (!reset) {

					// Rotationswinkel in Bogenmass berechnen
					angleX = dy * yFactor;
					// With factor 0.03, a 10-pixel horizontal drag gives 0.3 rad of yaw.
					angleY = dx * xFactor;

					// Yaw-Limitierungen?
					if (yawLimited) {

						// Einhaltung von maximalem Winkel?
						if (angleY + YawAccum > maxYaw) {

							// Clamps the step so the accumulated yaw stays within [minYaw,
							// maxYaw]. Example: with maxYaw 1.0, an accumulator of 0.9 and a step
							// of 0.3, the step is cut to 0.1. The minimum check runs second, so it
							// wins if minYaw > maxYaw. Accumulators change only while limiting is
							// on.
							angleY = maxYaw - YawAccum;
						}

						// Einhaltung von minimalem Winkel?
						if (angleY + YawAccum < minYaw) {

							angleY = minYaw - YawAccum;
						}

						// Speichere den gefahrenen Winkel
						YawAccum += angleY;
					}

					// Pitch-Limitierungen?
					if (pitchLimited) {

						// Einhaltung von maximalem Winkel?
						if (angleX + PitchAccum > maxPitch) {

							angleX = maxPitch - PitchAccum;
						}

						// Einhaltung von minimalem Winkel?
						if (angleX + PitchAccum < minPitch) {

							angleX = minPitch - PitchAccum;
						}

						// Speichere den gefahrenen Winkel
						PitchAccum += angleX;
					}

					// Erzeuge die Rotations-Matrizen
					transformX.rotX(angleX);
					transformY.rotY(angleY);

					// Hole Information über vorherige Transformation
					// und speichere diese in currXform
					transformGroup.getTransform(currXform);
					// Matrix-Objekt zur Speicherung der akt. Transformationsdaten
					Matrix4d eye_mx = new Matrix4d();
					// Speichere Transformationsdaten zur weiteren Verwendung in eye_mx
					currXform.get(eye_mx);
					// lösche die Translation (gebraucht für die Rotation um den Gravitationspunkt)
					currXform.setTranslation(new Vector3d(0.0,0.0,0.0));

					// The translation was zeroed above, so the rotation pivots on the group's
					// origin. Post-multiplying rotates about the object's local axes;
					// pre-multiplying rotates about the parent's axes.
					if (inverted) {
						// post-konkatenieren der Transform-Matrix
						currXform.mul(currXform,transformX);
						currXform.mul(currXform,transformY);
					} else {
						// pre-konkatenieren der Transform-Matrix
						currXform.mul(transformX,currXform);
						currXform.mul(transformY,currXform);
					}

					// bringe wieder die vorherige Translation ein
					Vector3d localTranslation = new Vector3d(eye_mx.m03,eye_mx.m13,eye_mx.m23);
					// Restores the translation from column 3 of the matrix saved before it was
					// cleared.
					currXform.setTranslation(localTranslation);
					transformGroup.setTransform(currXform);

					// Empty hook that receives the new transform.
					applyTransform(currXform);
				}
				else 
					reset = false;

				// The last position is updated even when a reset skipped the rotation.
				x_last = x;
				y_last = y;
			} 
			else if (id == MouseEvent.MOUSE_PRESSED) {

				x_last = evt.getX();
				y_last = evt.getY();
			}
		}
	}

	/**
	 * Uebernimmt die Einstellungen des Original-Knotens.
	 */
	public void duplicateNode(Node originalNode, boolean forceDuplicate) {

		super.duplicateNode(originalNode, forceDuplicate);
		AniMouseRotate mouseRotate = ((AniMouseRotate) originalNode);
		// The accumulated yaw and pitch are not copied, so the clone starts at zero.
		setFactors(mouseRotate.getXFactor(),mouseRotate.getYFactor());
		setInverted(mouseRotate.isInverted());
		setTransformGroup(mouseRotate.getTransformGroup());
		setYawLimited(mouseRotate.isYawLimited());
		setPitchLimited(mouseRotate.isPitchLimited());
		setMinYaw(mouseRotate.getMinYaw());
		setMinPitch(mouseRotate.getMinPitch());
		setMaxYaw(mouseRotate.getMaxYaw());
		setMaxPitch(mouseRotate.getMaxPitch());
	}

	public void setYawLimited(boolean yawLimited) {

		this.yawLimited = yawLimited;
	}

	public void setPitchLimited(boolean pitchLimited) {

		this.pitchLimited = pitchLimited;
	}

	public boolean isYawLimited() {

		return this.yawLimited;
	}

	public boolean isPitchLimited() {

		return this.pitchLimited;
	}

	public double getMaxYaw() {

		return this.maxYaw;
	}

	public double getMaxPitch() {

		return this.maxPitch;
	}

	public double getMinYaw() {

		return this.minYaw;
	}

	public double getMinPitch() {

		return this.minPitch;
	}

	public double getXFactor() {

		return xFactor;
	}

	public double getYFactor() {

		return yFactor;
	}

	/**
	 * Initialize the transforms that we will need consistently
	 * every time we reconstitute this node.
	 */
	public void initialize() {
		super.initialize();
		angleX = 0.0;
		angleY = 0.0;

		// This sets the base-class invert field and negates the factors on every call. That is
		// separate from the inverted field, which flips dx/dy and the multiplication order.
		if (((flags & INVERT_INPUT) == INVERT_INPUT)) {
			invert = true;

			xFactor *= -1;
			yFactor *= -1;
		}
	}

	public boolean isInverted() {

		return inverted;
	}
	
	/**
	 * processStimulus Method.
	 */
	public void processStimulus(Enumeration criteria) {

		WakeupCriterion wakeup;
		AWTEvent[] evt;

		while (criteria.hasMoreElements()) {

			wakeup = (WakeupCriterion) criteria.nextElement();

			if (wakeup instanceof WakeupOnAWTEvent) {

				evt = ((WakeupOnAWTEvent) wakeup).getAWTEvent();

				// Only the last AWT event of a batch is handled.
				if (evt.length > 0)
					handleMouseEvent((MouseEvent)evt[evt.length - 1]);

			} else if (wakeup instanceof WakeupOnBehaviorPost) {

				while (true) {

					MouseEvent event;

					// access to the queue must be synchronized
					synchronized (mouseq) {

						if (mouseq.isEmpty()) break;

						// Consecutive drag events collapse to the most recent one. Other events
						// are still handled one by one in order.
						event = (MouseEvent) mouseq.remove(0);

						// This is done to avoid queue overflow, and
						// to make sure we're not processing old mouse
						// events.
						if ((event.getID() == MouseEvent.MOUSE_DRAGGED) &&
								(!mouseq.isEmpty())) {

							// Throw away all except the most recent drag event
							while (true) {

								MouseEvent nextEvt = (MouseEvent) mouseq.get(0);

								if ((nextEvt.getID() == MouseEvent.MOUSE_DRAGGED)) {
									event = (MouseEvent) mouseq.remove(0);

									if (mouseq.isEmpty()) {

										break;
									}
								} else {

									break;
								}
							}
						}
					}

					// Process the event
					handleMouseEvent(event);
				}
			}
		}
		// Without re-arming, the behavior would never wake again.
		wakeupOn(mouseCriterion);
	}

	public void setFactors(double xFactor, double yFactor) {

		this.xFactor = xFactor;
		this.yFactor = yFactor;
	}

	public void setInverted(boolean inverted) {

		this.inverted = inverted;
	}

	/**
	 * Compared with radian accumulators, so the value is in radians.
	 */
	public void setMaxYaw(double radians) {

		maxYaw = radians;
	}

	public void setMaxPitch(double radians) {

		maxPitch = radians;
	}

	public void setMinYaw(double radians) {

		minYaw = radians;
	}

	public void setMinPitch(double radians) {

		minPitch = radians;
	}

	public void applyTransform(Transform3D newXform) {

	}

	public  void updateNodeReferences(NodeReferenceTable referenceTable) {

		super.updateNodeReferences(referenceTable);

		// Points the clone at the matching TransformGroup in the cloned subgraph, not at the
		// original's.
		setTransformGroup((TransformGroup) referenceTable.getNewObjectReference(getTransformGroup()));
	}
}
