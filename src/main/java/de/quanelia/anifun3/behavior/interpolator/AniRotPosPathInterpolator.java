package de.quanelia.anifun3.behavior.interpolator;

import de.quanelia.anifun3.Transform3DLog;

import javax.media.j3d.Alpha;
import javax.media.j3d.Node;
import javax.media.j3d.RotPosPathInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;

/**
 * Rotation-and-position path interpolator whose key frames are Transform3DLog objects. It keeps
 * its own logs so that clones can rebuild the same path.
 */
public class AniRotPosPathInterpolator extends RotPosPathInterpolator {

	Transform3DLog[] transformLogs = null;

	/**
	 * Creates a new AniRotPosPathInterpolator object that takes its rotations and positions from the given logs.
	 * 
	 * @param alpha
	 *            the alpha object
	 * @param target
	 *            the transform group target that is modified by this Interpolator
	 * @param axisOfXform
	 *            the transformation axis
	 * @param knots
	 *            the array of knots (alpha values) for interpolation points
	 * @param logs
	 *            the key frames, must be the same length as knots array
	 */
	public AniRotPosPathInterpolator(Alpha alpha, TransformGroup target, Transform3D axisOfXform, float[] knots,
			Transform3DLog[] logs) {
		// The superclass needs a path at construction. A three-knot path (0, 0.5, 1) of default
		// quaternions and origin points is passed, and it stays in effect until setPath runs.
		super(alpha, target, axisOfXform, new float[] { 0f, 0.5f, 1f }, new Quat4f[] { new Quat4f(), new Quat4f(),
				new Quat4f() }, new Point3f[] { new Point3f(), new Point3f(), new Point3f() });

		// With null knots or logs, transformLogs stays null. cloneNode relies on this and sets the
		// path in duplicateNode instead.
		if (knots != null && logs != null) {
			setPath(knots, logs);
		}
	}

	public Node cloneNode(boolean forceDuplicate) {
		AniRotPosPathInterpolator anirprpi = new AniRotPosPathInterpolator(getAlpha(), getTarget(), getAxisOfRotPos(),
				null, null);
		anirprpi.duplicateNode(this, forceDuplicate);
		return anirprpi;
	}

	public void duplicateNode(Node originalNode, boolean forceDuplicate) {
		super.duplicateNode(originalNode, forceDuplicate);

		AniRotPosPathInterpolator origNode = (AniRotPosPathInterpolator) originalNode;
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
		// newKeyFrames needs a non-null entry for each stored log. A shorter array throws.
		for (int i = 0; i < transformLogs.length; ++i) {
			transformLogs[i].copyTo(newKeyFrames[i]);
		}
	}

	public void setPath(float knots[], Transform3DLog logs[]) {
		transformLogs = new Transform3DLog[logs.length];

		for (int i = 0; i < logs.length; ++i)
			transformLogs[i] = new Transform3DLog(logs[i]);

		Quat4f[] quats = new Quat4f[logs.length];
		Point3f[] vecs = new Point3f[logs.length];
		for (int i = 0; i < logs.length; ++i) {
			quats[i] = new Quat4f();
			logs[i].toTransform3D().get(quats[i]);

			// Rotation comes from each log's transform and position from transX/transY/transZ, both
			// narrowed to float.
			vecs[i] = new Point3f((float) logs[i].transX, (float) logs[i].transY, (float) logs[i].transZ);
		}
		setPathArrays(knots, quats, vecs);
	}
}
