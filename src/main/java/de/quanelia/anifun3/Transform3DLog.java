/*
 * Records a transform as separate parts, namely Euler angles, a translation, one uniform scale and
 * per-axis scales, in public fields, and rebuilds a Transform3D from them. applyTo multiplies the
 * parts onto a given matrix, and toTransform3D does the same on a fresh identity matrix. copyTo
 * and the copy constructor copy every field from one record to another.
 */
package de.quanelia.anifun3;

import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3d;

/**
 * <p><b>Description</b></p>
 * <p>This class stores the Rotation (as Eulers), the Translation and Scaling applied to a Transform3D</p>
 * 
 *	@see javax.media.j3d.Transform3D
*/

public class Transform3DLog {
	/**
	 * Angles are passed to Transform3D.rotX, rotY and rotZ, which take radians.
	 */
	public double	rotX	= 0;
	public double	rotY	= 0;
	public double	rotZ	= 0;
	public double	transX	= 0;
	public double	transY	= 0;
	public double	transZ	= 0;
	/**
	 * The uniform scale and the per-axis scales multiply. For example, scale 2 with scaleX 3
	 * stretches x by 6 and y and z by 2.
	 */
	public double	scale	= 1;
	public double	scaleX	= 1;
	public double	scaleY	= 1;
	public double	scaleZ	= 1;
	
	public Transform3DLog() {
		super();
	}
	
	public Transform3DLog(Transform3DLog transform3DLog) {
		super();
		if(transform3DLog!=null)
			transform3DLog.copyTo(this);
	}

	/**
	 * Apply data to a Transform3D.
	 *
	 * @param transform3D
	 * 
	 *	@see javax.media.j3d.Transform3D
	*/

	public void applyTo(Transform3D transform3D) {
		// Each part is post-multiplied onto the given matrix, which is not reset first, so the
		// result is M·T·S·Sxyz·Rx·Ry·Rz. A point is therefore rotated about z, then y, then x,
		// then scaled, and then translated.
		Transform3D transformer=null;
		
		if((transX!=0)||(transY!=0)||(transZ!=0)) {
			Vector3d vec=new Vector3d(transX,transY,transZ);
			transformer=new Transform3D();
			transformer.set(vec);
			transform3D.mul(transformer);
		}
		
		if(scale!=1) {
			transformer=new Transform3D();
			transformer.set(scale);
			transform3D.mul(transformer);
		}

		if((scaleX!=1)||(scaleY!=1)||(scaleZ!=1)) {
			transformer=new Transform3D();
			transformer.setScale(new Vector3d(scaleX,scaleY,scaleZ));
			transform3D.mul(transformer);
		}

		if(rotX!=0) {
			transformer=new Transform3D();
			transformer.rotX(rotX);
			transform3D.mul(transformer);
		}

		if(rotY!=0) {
			transformer=new Transform3D();
			transformer.rotY(rotY);
			transform3D.mul(transformer);
		}

		if(rotZ!=0) {
			transformer=new Transform3D();
			transformer.rotZ(rotZ);
			transform3D.mul(transformer);
		}	
	}
	
	
	
	public void copyTo(Transform3DLog transform3DLog) {
		transform3DLog.rotX		= rotX;
		transform3DLog.rotY		= rotY;
		transform3DLog.rotZ		= rotZ;
		transform3DLog.transX	= transX;
		transform3DLog.transY	= transY;
		transform3DLog.transZ	= transZ;
		transform3DLog.scale	= scale;
		transform3DLog.scaleX	= scaleX;
		transform3DLog.scaleY	= scaleY;
		transform3DLog.scaleZ	= scaleZ;
	}
	
	/**
	 * Returns a new Transform3D with this data applied.
	 *
	 * @return transform
	 * 
	 *	@see #applyTo(Transform3D)
	*/

	public Transform3D toTransform3D() {
		Transform3D transform=new Transform3D();
		applyTo(transform);
		return transform;
	}
}
