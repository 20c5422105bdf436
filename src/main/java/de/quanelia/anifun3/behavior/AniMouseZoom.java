/*
 * Mouse-zoom behavior that can be cloned along with the scene graph. cloneNode makes a blank
 * instance, and duplicateNode copies inversion, the single zoom factor and the target
 * TransformGroup. updateNodeReferences then points the clone at the copied group. Inversion is the
 * INVERT_INPUT bit of the inherited flags.
 */
package de.quanelia.anifun3.behavior;

import com.sun.j3d.utils.behaviors.mouse.MouseZoom;

import javax.media.j3d.Node;
import javax.media.j3d.NodeReferenceTable;
import javax.media.j3d.TransformGroup;

public class AniMouseZoom extends MouseZoom {
	
	public AniMouseZoom () {
		super();
	}
	
	public AniMouseZoom (TransformGroup s) {
		super(s);
	}
	
	public Node cloneNode(boolean forceDuplicate) {
		AniMouseZoom z = new AniMouseZoom(); 
		z.duplicateNode(this, forceDuplicate);
		return z;
	}
	
	public void duplicateNode(Node originalNode, boolean forceDuplicate) {
		super.duplicateNode(originalNode, forceDuplicate);
		AniMouseZoom b = (AniMouseZoom) originalNode;
		setInverted(b.isInverted());
		setFactor(b.getFactor());
		setTransformGroup(b.getTransformGroup());
	}
    
    public boolean isInverted() {
        return (flags & INVERT_INPUT) != 0;
      }

      public void setInverted(boolean invert) {
        // Set first, then XOR-clear when invert is false, so invert=false leaves the bit at 0 even
        // if it was already 0.
        flags |= INVERT_INPUT;
        if (!invert) {
          flags ^= INVERT_INPUT;
        }
      }
      
      public  void updateNodeReferences(NodeReferenceTable referenceTable) {

  		super.updateNodeReferences(referenceTable);

  		setTransformGroup((TransformGroup) referenceTable.getNewObjectReference(getTransformGroup()));
  	}

}
