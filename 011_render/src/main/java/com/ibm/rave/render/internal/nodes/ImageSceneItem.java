package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;

/**
 * An "image" element: the picture at its href drawn into the box x, y, width, height. The
 * renderer keeps the decoded picture here; it is dropped when the href changes.
 */
public class ImageSceneItem extends AbstractSceneNode {

	protected double x, y, width, height;
	private Object image;
	private String imageHref;

	public ImageSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}

	@Override
	public String getName() {
		return "image";
	}

	@Override
	public int getDrawType() {
		return 1007;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	/** xlink:href, or a plain href. */
	public String getHref() {
		Object href = getAttribute("http://www.w3.org/1999/xlink:href");
		if (href == null) {
			href = getAttribute("href");
		}
		return href == null ? null : href.toString();
	}

	public String getPreserveAspectRatio() {
		Object value = getAttribute("preserveAspectRatio");
		return value == null ? null : value.toString();
	}

	/** The decoded picture kept for the current href, or null. */
	public Object getImage() {
		String href = getHref();
		return href != null && href.equals(imageHref) ? image : null;
	}

	public void setImage(Object image) {
		this.image = image;
		this.imageHref = getHref();
	}

	@Override
	protected RaveRect calculateBBox() {
		return new RaveRect(x, y, width, height);
	}

	@Override
	public void paint(AbstractRenderer renderer) {
		renderer.drawImage(this);
	}

	@Override
	public void doLayout() {
		x = getSizePx((CSSSize) getComputedCSSStyle(0).value);
		y = getSizePx((CSSSize) getComputedCSSStyle(1).value);
		width = getSizePx((CSSSize) getComputedCSSStyle(2).value);
		height = getSizePx((CSSSize) getComputedCSSStyle(3).value);
	}
}
