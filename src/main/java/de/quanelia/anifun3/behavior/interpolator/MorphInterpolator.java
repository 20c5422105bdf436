package de.quanelia.anifun3.behavior.interpolator;

import java.util.Enumeration;

import javax.media.j3d.Alpha;
import javax.media.j3d.Morph;
import javax.media.j3d.Node;
import javax.media.j3d.NodeReferenceTable;
import javax.media.j3d.PathInterpolator;
import javax.media.j3d.Transform3D;

/**
 * MorphInterpolator controls the shape of a Morph using an array of Morph weights targets.
 * <p>
 * The morph interpolator works by taking a set of weight arrays plus an alpha value and a set of knots and generating
 * an interpolated weight set for the target. The knots are an array of floats that map each target to an alpha value.
 * The alpha value must be between 0 and 1. When alpha crosses a knot, this behavior will interpolate between the two
 * targets that surround the alpha value. By default, this will generate a Cartesian basis of weight arrays (1 0 0, 0 1
 * 0, and 0 0 1) with knots of (0.0, 0.5, 1.0). This will provide a simple linear interpolation between controls.
 */
public class MorphInterpolator extends PathInterpolator {

	// Morph node for targeted weights.
	Morph morph = null;

	// targeted weights for this Interpolator.
	double targetWeights[][] = null;

	// temporary variables for processStimulus method.
	int segment = 0;

	int upperKnot = 0;

	int lowerKnot = 0;

	double currentWeights[] = null;

	double upperWeight = 0.0;

	double lowerWeight = 0.0;

	float alphaValue = 0.0f;

	float localTime = 0.0f;

	/**
	 * null constructor invisible to users. To create a MorphInterpolator object, you must pass in an Alpha object, a
	 * Morph object, and a set of knots and targetweights.
	 */
	private MorphInterpolator() {
		// All-null arguments leave morph and targetWeights null. cloneNode fills them in through
		// duplicateNode.
		this(null, null, null, null);
	}

	/**
	 * Constructs a new MorphInterpolator object that changes the weights for a morph array over time using the specified
	 * alpha value and a set of target weights per knot.
	 * 
	 * @param alpha
	 *            the alpha object or null
	 * @param morph
	 *            the Morph node targeted by this interpolator
	 * @param knots
	 *            an array knots or null
	 * @param targetWeights
	 *            a weight array of weight sets
	 */
	public MorphInterpolator(Alpha alpha, Morph morph, float[] knots, double[][] targetWeights) {
		super(alpha, knots);

		// setMorph must run first because it allocates targetWeights, which setTargetWeights reads
		// without a null check. The super constructor's setKnots call found no Morph yet and left
		// the knots alone, so the given knots replace setMorph's even ones here.
		setMorph(morph);
		if (knots != null)
			setKnots(knots);
		setTargetWeights(targetWeights);
	}

	/**
	 * Creates a new instance of this object.
	 * 
	 * @param forceDuplicate
	 *            passed on to duplicateNode
	 * @return A duplicate of this object
	 * 
	 */
	@Override
	public Node cloneNode(boolean forceDuplicate) {
		MorphInterpolator mi = new MorphInterpolator();

		mi.duplicateNode(this, forceDuplicate);
		return mi;
	}

	/**
	 * Copies all information from <code>originalNode</code> into the current node. This method is called from the
	 * <code>cloneNode</code> method which is, in turn, called by the <code>cloneTree</code> method.
	 * 
	 * @param originalNode
	 *            the original node to duplicate.
	 * @param forceDuplicate
	 *            a boolean
	 * @see Node#cloneTree
	 */
	@Override
	public void duplicateNode(Node originalNode, boolean forceDuplicate) {

		super.duplicateNode(originalNode, forceDuplicate);

		MorphInterpolator mi = (MorphInterpolator) originalNode;

		// This builds a default basis for the original Morph, which setKnotsAndWeights then
		// overwrites. The reference stays the original Morph until updateNodeReferences runs.
		setMorph(mi.getMorph());

		float[] k = new float[mi.getArrayLengths()];
		double[][] tw = new double[mi.getArrayLengths()][mi.getWeightCount()];

		mi.getKnots(k);
		mi.copyWeights(tw);

		setKnotsAndWeights(k, tw);
	}

	/**
	 * Returns the number of weights in this interpolator.
	 * 
	 * @return the number of weights in this interpolator.
	 */
	public int getWeightCount() {
		return morph.getWeights().length;
	}

	/**
	 * Returns the Morph node bound to this interpolator.
	 * 
	 * @return a Morph object.
	 */
	public Morph getMorph() {
		return morph;
	}

	/**
	 * Copies the weights for all knots into a morph set.
	 * 
	 * @param w
	 *            an array that receives the weights
	 */
	public void copyWeights(double[][] w) {
		for (int i = 0; i < getArrayLengths(); i++) {
			// Each row of w must hold at least getWeightCount() values.
			System.arraycopy(targetWeights[i], 0, w[i], 0, getWeightCount());
		}
	}

	/**
	 * Method called to process the behavior Here, the weights of the morph are changed and written out. On each frame
	 * call this method and set this behavior to wake up at the next frame. Method that is called to process the
	 * behavior. On each frame, update the morph weights.
	 * 
	 * @param criteria
	 *            An Enumeration of criteria that caused the stimulus.
	 */
	@Override
	public void processStimulus(Enumeration criteria) {

		// Without alpha or morph the weights are left alone, but the behavior still re-arms below.
		if (!(getAlpha() == null) && !(morph == null)) {

			currentWeights = morph.getWeights();
			alphaValue = getAlpha().value();

			// ---------------------------------------------------
			// Find out in which knots-interval the Alpha value is:
			// Set the indices of knots for later functions.
			// ---------------------------------------------------
			segment = 0;
			// segment ends at the first knot not below alpha. Example with knots 0, 0.5, 1 and
			// alpha 0.7: segment 2, lower 1, upper 2, localTime 0.2, upperWeight 0.4, lowerWeight
			// 0.6.
			while (segment < getArrayLengths()) {
				if (alphaValue > getKnot(segment)) {
					segment++;
				} else {
					break;
				}
			}

			// Alpha at or below the first knot uses the first two knots, so at least two knots are
			// needed.
			if (segment == 0) {
				lowerKnot = 0;
				upperKnot = 1;
			} else {
				lowerKnot = segment - 1;
				upperKnot = segment;
			}

			localTime = alphaValue - getKnot(lowerKnot);
			// Equal knots would divide by zero, so the upper row is taken in full.
			if (getKnot(upperKnot) == getKnot(lowerKnot)) {
				upperWeight = 1.0;
				lowerWeight = 0.0;
			} else {
				upperWeight = 1.0 / (getKnot(upperKnot) - getKnot(lowerKnot)) * localTime;
				lowerWeight = 1.0 - upperWeight;
			}

			// segment is reused here as the weight index and no longer holds the knot interval.
			for (segment = 0; segment < currentWeights.length; segment++) {
				currentWeights[segment] = targetWeights[upperKnot][segment] * upperWeight
						+ targetWeights[lowerKnot][segment] * lowerWeight;
			}

			// set the weights on the morph object
			morph.setWeights(currentWeights);

		}

		wakeupOn(defaultWakeupCriterion);
	}

	/**
	 * PathInterpolator is a TransformInterpolator in Java 3D 1.5. This interpolator drives its Morph
	 * in processStimulus and has no transform to compute.
	 */
	public void computeTransform(float alphaValue, Transform3D transform) {
	}

	/**
	 * Sets the knots to the specified array of floats. Override method in PathInterpolator. we may need to redefine and
	 * reallocate the targetWeights associated with the knots.
	 * 
	 * @param k
	 *            An array of knots to interpolate between; the values must be in the bounds of 0 and 1
	 */
	@Override
	public void setKnots(float k[]) {
		int i;
		double[][] tempTarget;

		// While no Morph is set, the knots are left unchanged.
		if (morph == null) {
			return;
		}
		if (targetWeights == null) {
			// This is reached from setMorph's first call, where the knot count equals the weight
			// count, so the square array fits.
			targetWeights = new double[k.length][k.length];
		} else if (k.length != getArrayLengths()) {
			// Rows up to the shorter length are kept and new rows are zero. Going from 3 to 5
			// knots keeps rows 0-2 and adds two zero rows.
			tempTarget = new double[k.length][getWeightCount()];
			int minLength = (k.length > getArrayLengths()) ? getArrayLengths() : k.length;
			for (i = 0; i < minLength; i++)
				System.arraycopy(targetWeights[i], 0, tempTarget[i], 0, getWeightCount());
			targetWeights = tempTarget;
		}

		// This comes last because the resize above compares against getArrayLengths(), which must
		// still give the old knot count.
		super.setKnots(k);

	}

	/**
	 * Sets both the knots and weights to the specified array.
	 * <p>
	 * 
	 * @param k
	 *            an array of knots to interpolate between. The values must be in area between 0 and 1.
	 * @param tw
	 *            an array of targeted weights associated with the knots
	 * 
	 * @see #setKnots
	 * @see #setTargetWeights
	 */
	public void setKnotsAndWeights(float k[], double[][] tw) {
		// The superclass is called directly to skip the row-preserving resize, since tw replaces
		// every row. setTargetWeights reallocates if the shape differs.
		super.setKnots(k);

		// set the weights associated with each knot
		setTargetWeights(tw);
	}

	/**
	 * Sets the Morph node associated with this interpolator.
	 * <p>
	 * 
	 * @param m
	 *            the Morph node associated with this interpolator
	 * @see #setTargetWeights
	 */
	public void setMorph(Morph m) {

		morph = m;

		if (m != null) {

			int length = morph.getWeights().length;

			// Existing knots and weights are kept only when their row length matches the Morph's
			// weight count. Otherwise a default basis replaces them.
			if (targetWeights == null || targetWeights[0].length != length) {
				float[] tempKnots = new float[length];
				double[][] tempWeights = new double[length][length];

				for (int i = 0; i < tempKnots.length; i++) {
					// Knots are evenly spaced with one identity row each. Three weights give knots
					// 0, 0.5, 1 and rows (1,0,0), (0,1,0), (0,0,1).
					tempKnots[i] = (float) i / (length - 1);
					for (int j = 0; j < length; j++) {
						tempWeights[i][j] = (i == j) ? 1 : 0;
					}
				}

				// setKnots runs first so that targetWeights exists with the right number of rows
				// before it is filled.
				setKnots(tempKnots);
				setTargetWeights(tempWeights);
			}
		}
	}

	/**
	 * Initializes this MorphInterpolator with the specified set of targeted weights.
	 * <p>
	 * 
	 * @param tw
	 *            a weight array of weights arrays. Example: targetWeights[numberOfKeys][numberOfWeights]
	 * 
	 */
	public void setTargetWeights(double[][] tw) {

		if (tw == null) {
			return;
		}

		// The shape is taken from tw[0], so every row is expected to be as long as the first.
		if (targetWeights.length != tw.length || targetWeights[0].length != tw[0].length) {
			targetWeights = new double[tw.length][tw[0].length];
		}

		for (int i = 0; i < tw.length; i++) {
			setTargetRow(i, tw[i]);
		}
	}

	/**
	 * Modifies a single row of weights associated with a given knot.
	 * <p>
	 */
	public void setTargetRow(int knot, double[] w) {
		// Exactly getWeightCount() values are copied. Extra entries in w are ignored, and fewer
		// throw.
		System.arraycopy(w, 0, targetWeights[knot], 0, getWeightCount());
	}

	/**
	 * Updates the Morph reference of this interpolator after a scene graph tree was cloned.
	 * <p>
	 * 
	 * @param referenceTable
	 *            the NodeReferenceTable object
	 */
	@Override
	public void updateNodeReferences(NodeReferenceTable referenceTable) {

		super.updateNodeReferences(referenceTable);

		// After cloneTree, morph still points to the original Morph, so its copy is swapped in.
		// setMorph keeps the weights when the copy has the same weight count.
		setMorph((Morph) referenceTable.getNewObjectReference(getMorph()));
	}

}
