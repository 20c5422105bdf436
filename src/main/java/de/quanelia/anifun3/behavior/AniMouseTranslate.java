/*
 * Mouse-translate behavior that can be cloned along with the scene graph. cloneNode makes a blank
 * instance, and duplicateNode copies inversion, both factors and the target TransformGroup from
 * the original. updateNodeReferences then points the clone at the copied group. Inversion is held
 * only in the INVERT_INPUT bit of the inherited flags.
 */
package de.quanelia.anifun3.behavior;

import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;

import javax.media.j3d.Node;
import javax.media.j3d.NodeReferenceTable;
import javax.media.j3d.TransformGroup;

public class AniMouseTranslate extends MouseTranslate {
	
	public AniMouseTranslate () {
		super();
	}
	
	public AniMouseTranslate (TransformGroup s) {
		super(s);
	}
	
	public Node cloneNode(boolean forceDuplicate) {
		AniMouseTranslate t = new AniMouseTranslate(); 
		t.duplicateNode(this, forceDuplicate);
		return t;
	}
	
	public void duplicateNode(Node originalNode, boolean forceDuplicate) {
		   super.duplicateNode(originalNode, forceDuplicate);
		   AniMouseTranslate b = (AniMouseTranslate) originalNode;
		   setInverted(b.isInverted());
		   setFactor(b.getXFactor(),b.getYFactor());
		   setTransformGroup(b.getTransformGroup());
		}
    
    public boolean isInverted() {
        return (flags & INVERT_INPUT) != 0;
      }

      public void setInverted(boolean invert) {
        // OR sets the bit, and XOR clears it again when invert is false, so the result is correct
        // whatever the bit held before.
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
