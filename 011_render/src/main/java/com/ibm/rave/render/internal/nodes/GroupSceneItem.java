package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.transform.Matrix;
import com.ibm.rave.core.transform.MatrixUtil;
import com.ibm.rave.render.AbstractRenderer;

/**
 * A "g" element. It draws nothing itself; with an opacity below 1 its children are drawn into a
 * layer that is composited with that opacity.
 */
public class GroupSceneItem extends AbstractSceneNode {

	/** The opacity of the layer pushed by paint, or 1 when none was pushed. */
	private double layerOpacity = 1;

	public GroupSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}

	@Override
	public String getName() {
		return "g";
	}

	@Override
	public int getDrawType() {
		return 1004;
	}

	/**
	 * The union of the drawn children's boxes, each mapped by the child's own transform; an empty
	 * box at the origin without them.
	 */
	@Override
	protected RaveRect calculateBBox() {
		RectStruct box = null;
		for (SceneNode child : getChildrenArray()) {
			if (!((AbstractSceneNode) child).isDrawable() || child instanceof GenericSceneNode) {
				continue;
			}
			RaveRect r = child.getBBox();
			RectStruct c = new RectStruct(r.x, r.y, r.width, r.height);
			Matrix m = (Matrix) ((AbstractSceneNode) child).getComputedStyleValue(11);
			if (m != null) {
				c = MatrixUtil.transformBounds(c, m);
			}
			if (box == null) {
				box = c;
			} else {
				double right = Math.max(box.x + box.width, c.x + c.width);
				double bottom = Math.max(box.y + box.height, c.y + c.height);
				box.x = Math.min(box.x, c.x);
				box.y = Math.min(box.y, c.y);
				box.width = right - box.x;
				box.height = bottom - box.y;
			}
		}
		return box == null ? new RaveRect(0, 0, 0, 0) : new RaveRect(box.x, box.y, box.width, box.height);
	}

	/** Hit when any child is hit. */
	@Override
	protected boolean intersects(RectStruct rect) {
		for (SceneNode child : getChildrenArray()) {
			if (((AbstractSceneNode) child).intersects(rect)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paint(AbstractRenderer renderer) {
		double opacity = ObjectConverter.toDouble(getComputedStyleValue(33));
		if (opacity < 1) {
			layerOpacity = opacity;
			renderer.push();
		}
	}

	@Override
	public void postPaint(AbstractRenderer renderer) {
		if (layerOpacity < 1) {
			renderer.pop(layerOpacity);
			layerOpacity = 1;
		}
	}

	@Override
	public void doLayout() {
	}
}
