/*
 * Drives a Java 3D rotation path from Transform3DLog key frames, keeping only each log's rotation
 * as a quaternion. setPath stores copies of the logs in transformLogs and converts them. cloneNode
 * starts from the placeholder path, and duplicateNode rebuilds the path from the original's knots
 * and copied logs.
 */
package de.quanelia.anifun3.behavior.interpolator;

import de.quanelia.anifun3.Transform3DLog;

import javax.media.j3d.Alpha;
import javax.media.j3d.Node;
import javax.media.j3d.RotationPathInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Quat4f;

public class AniRotationPathInterpolator extends RotationPathInterpolator {

	/**
	 * array of Transform3DLog objects as keyframes.
	 */
	Transform3DLog[] transformLogs = null;

	public AniRotationPathInterpolator(Alpha alpha, TransformGroup target, Transform3D axisOfRotation, float[] knots,
			Transform3DLog[] transforms) {

		// Placeholder knots 0, 0.5 and 1 with zero quaternions give the superclass valid arrays
		// until setPath runs.
		super(alpha, target, axisOfRotation, new float[] { 0f, 0.5f, 1f }, new Quat4f[] { new Quat4f(), new Quat4f(),
				new Quat4f() });

		if (knots != null && transforms != null) {
			setPath(knots, transforms);
		}
	}

	public Node cloneNode(boolean forceDuplicate) {
		AniRotationPathInterpolator anir = new AniRotationPathInterpolator(getAlpha(), getTarget(), getAxisOfRotation(),
				null, null);
		anir.duplicateNode(this, forceDuplicate);
		return anir;
	}

	public void duplicateNode(Node originalNode, boolean forceDuplicate) {
		super.duplicateNode(originalNode, forceDuplicate);

		AniRotationPathInterpolator origNode = (AniRotationPathInterpolator) originalNode;
		Transform3DLog[] logs = new Transform3DLog[origNode.getArrayLengths()];
		float[] kn = new float[origNode.getArrayLengths()];
		origNode.getKnots(kn);

		for (int i = 0; i < logs.length; ++i) {
			logs[i] = new Transform3DLog();
		}

		origNode.copyLogs(logs);
		setPath(kn, logs);
	}

	// copies the stored key frames into the given logs
	public void copyLogs(Transform3DLog[] newKeyFrames) {
		// newKeyFrames must hold at least as many non-null logs as transformLogs, since copyTo
		// writes into each one.
		for (int i = 0; i < transformLogs.length; ++i) {
			transformLogs[i].copyTo(newKeyFrames[i]);
		}
	}

	public void setPath(float knots[], Transform3DLog logs[]) {
		transformLogs = new Transform3DLog[logs.length];
		for (int i = 0; i < logs.length; ++i) {
			transformLogs[i] = new Transform3DLog(logs[i]);
		}

		Quat4f[] quats = new Quat4f[logs.length];
		for (int i = 0; i < logs.length; ++i) {
			quats[i] = new Quat4f();
			// Only the rotation of the log's transform is kept; setPathArrays expects knots and
			// quats of equal length.
			logs[i].toTransform3D().get(quats[i]);
		}
		setPathArrays(knots, quats);
	}
}
