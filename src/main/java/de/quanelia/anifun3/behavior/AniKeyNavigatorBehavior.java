/*
 * A Java 3D behavior that feeds key presses and releases into a KeyNavigator and applies the
 * accumulated motion to a TransformGroup on every frame. setTarget rebuilds the navigator, so the
 * target can be changed after construction, and cloning first shares the original's target until
 * updateNodeReferences remaps it. initialize() builds the wakeup condition once and
 * processStimulus re-arms it after each pass.
 */
package de.quanelia.anifun3.behavior;

import com.sun.j3d.utils.behaviors.keyboard.KeyNavigator;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Node;
import javax.media.j3d.NodeReferenceTable;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.media.j3d.WakeupOr;

/**
 * Bewegt sein Ziel mit der Tastatur wie KeyNavigatorBehavior. Anders als dieses kann das Ziel
 * nachtraeglich gesetzt werden: der KeyNavigator arbeitet immer auf dem aktuellen Ziel.
 */
public class AniKeyNavigatorBehavior extends Behavior {

	private TransformGroup target = null;
	private KeyNavigator navigator = null;
	private WakeupOr wakeup = null;

	public AniKeyNavigatorBehavior() {
		// A fresh empty group keeps the navigator non-null; cloneNode relies on this constructor.
		this(new TransformGroup());
	}

	public AniKeyNavigatorBehavior(TransformGroup target) {
		setTarget(target);
	}

	public void initialize() {
		// Tastenereignisse merken, jedes Bild die Bewegung einrechnen
		wakeup = new WakeupOr(new WakeupCriterion[] {
				new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED),
				new WakeupOnAWTEvent(KeyEvent.KEY_RELEASED),
				new WakeupOnElapsedFrames(0) });
		// The zero-frame wakeup fires every frame, so movement continues while a key is held even
		// when no new key event arrives.
		wakeupOn(wakeup);
	}

	public void processStimulus(Enumeration criteria) {
		while (criteria.hasMoreElements()) {
			Object criterion = criteria.nextElement();
			if (criterion instanceof WakeupOnAWTEvent) {
				AWTEvent[] events = ((WakeupOnAWTEvent) criterion).getAWTEvent();
				for (int i = 0; i < events.length; i++)
					if (events[i] instanceof KeyEvent)
						navigator.processKeyEvent((KeyEvent) events[i]);
			}
		}
		// Integration runs on every wakeup, with or without key events, which keeps held keys
		// moving the target.
		navigator.integrateTransformChanges();
		// Without re-arming, the behavior would run only once.
		wakeupOn(wakeup);
	}

	public TransformGroup getTarget() {
		return target;
	}

	public void setTarget(TransformGroup target) {
		this.target = target;
		// A new navigator starts without any held-key state from the old one.
		navigator = new KeyNavigator(target);
	}

	public Node cloneNode(boolean forceDuplicate) {
		AniKeyNavigatorBehavior b = new AniKeyNavigatorBehavior();
		b.duplicateNode(this, forceDuplicate);
		return b;
	}

	public void duplicateNode(Node originalNode, boolean forceDuplicate) {
		super.duplicateNode(originalNode, forceDuplicate);
		// Until updateNodeReferences runs, the clone drives the same group as the original.
		setTarget(((AniKeyNavigatorBehavior) originalNode).getTarget());
	}

	public void updateNodeReferences(NodeReferenceTable referenceTable) {
		super.updateNodeReferences(referenceTable);
		// Zeigt den Klon auf die passende TransformGroup im geklonten Teilgraphen.
		setTarget((TransformGroup) referenceTable.getNewObjectReference(getTarget()));
	}
}
