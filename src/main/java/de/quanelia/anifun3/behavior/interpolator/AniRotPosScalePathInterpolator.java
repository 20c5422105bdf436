/*
 * Drives a Java 3D rotation, position and scale path from Transform3DLog key frames, turning each
 * log into a quaternion, a point and a uniform scale. The constructor and setPath keep copies of
 * the logs in transformLogs, which cloning reads back. cloneNode builds a node on the placeholder
 * path, duplicateNode copies the original's knots and logs, and setPath rebuilds the arrays.
 */
package de.quanelia.anifun3.behavior.interpolator;

import de.quanelia.anifun3.Transform3DLog;

import javax.media.j3d.Alpha;
import javax.media.j3d.Node;
import javax.media.j3d.RotPosScalePathInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;

public class AniRotPosScalePathInterpolator extends RotPosScalePathInterpolator {

	Transform3DLog[] transformLogs = null;

	public AniRotPosScalePathInterpolator(Alpha alpha, TransformGroup target, Transform3D axisOfXform, float[] knots,
			Transform3DLog[] logs) {
		// Three-knot placeholder path with zero quaternions, origin points and scale 1 gives the
		// superclass valid arrays; setPath replaces it only when both knots and logs are given.
		super(alpha, target, axisOfXform, new float[] { 0f, 0.5f, 1f }, new Quat4f[] { new Quat4f(), new Quat4f(),
				new Quat4f() }, new Point3f[] { new Point3f(), new Point3f(), new Point3f() }, new float[] { 1, 1, 1 });
		if (knots != null && logs != null) {
			setPath(knots, logs);
		}
	}

	public Node cloneNode(boolean forceDuplicate) {
		AniRotPosScalePathInterpolator anirpspi = new AniRotPosScalePathInterpolator(getAlpha(), getTarget(),
				getAxisOfRotPosScale(), null, null);
		anirpspi.duplicateNode(this, forceDuplicate);
		return anirpspi;
	}

	public void duplicateNode(Node originalNode, boolean forceDuplicate) {
		super.duplicateNode(originalNode, forceDuplicate);

		AniRotPosScalePathInterpolator origNode = (AniRotPosScalePathInterpolator) originalNode;
		// Sized by the original's knot count, which matches its transformLogs length when setPath
		// built it; each entry gets a fresh log so copyLogs has targets to write into.
		Transform3DLog[] logs = new Transform3DLog[origNode.getArrayLengths()];
		float[] kn = new float[origNode.getArrayLengths()];
		origNode.getKnots(kn);

		for (int i = 0; i < origNode.getArrayLengths(); ++i) {
			logs[i] = new Transform3DLog();
		}

		origNode.copyLogs(logs);
		setPath(kn, logs);
	}

	// copies the stored key frames into the given logs
	public void copyLogs(Transform3DLog[] newKeyFrames) {
		for (int i = 0; i < transformLogs.length; ++i) {
			transformLogs[i].copyTo(newKeyFrames[i]);
		}
	}

	public void setPath(float knots[], Transform3DLog logs[]) {
		transformLogs = new Transform3DLog[logs.length];
		for (int i = 0; i < logs.length; ++i)
			transformLogs[i] = new Transform3DLog(logs[i]);

		Quat4f[] quats = new Quat4f[logs.length];
		Point3f[] points = new Point3f[logs.length];
		float[] scales = new float[logs.length];
		for (int i = 0; i < logs.length; ++i) {
			quats[i] = new Quat4f();
			logs[i].toTransform3D().get(quats[i]);

			points[i] = new Point3f((float) logs[i].transX, (float) logs[i].transY, (float) logs[i].transZ);
			scales[i] = (float) logs[i].scale;
		}
		setPathArrays(knots, quats, points, scales);
	}
}
