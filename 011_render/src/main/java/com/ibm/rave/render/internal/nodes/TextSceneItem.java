/*
 * Lays out and paints a plain text run and merges its child nodes into its bounding boxes. Layout
 * measures the text on a throwaway 1x1 canvas context and estimates ascent and descent from the
 * font size when the measurement leaves them undefined. It then places the run from its own
 * computed styles, shifted for text anchoring. doLayout next lays out each TSpanSceneItem child
 * that needs it and carries the last child's continuation point in nextX and nextY. The font style
 * is cached until an update notification clears it, and the client-space box until
 * invalidateLayout does.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.graphicUtils.TextMetrics;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingContext;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;
import com.ibm.rave.render.internal.style.FontStyle;
import com.ibm.rave.render.internal.style.RenderStyleManager;
import com.ibm.rave.render.internal.style.ShadowStyle;

public class TextSceneItem extends AbstractSceneNode {
	private FontStyle styleCache;
	/**
	 * Filled by calculateDimensions; boxes take y as the baseline, so their top is y minus ascent.
	 */
	protected double x, y, width, height, nextX, nextY;
	/**
	 * Null before the first layout, so calculateBBox needs layout to have run.
	 */
	protected Double ascent;
	protected Double descent;
	private RaveRect cachedBoundingClientRectBBox;
	
	public TextSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}
	
	@Override
	public int getDrawType() {
		return 1003;
	}

	@Override
	public String getName() {
		return "text";
	}
	
	@Override
	protected void notifyAfterUpdate(int type, int subType, String key, Object toValue, Object fromValue) {
		// Updates can change the font, so the cached style is dropped before the superclass sees
		// the notification.
		this.styleCache = null;
		super.notifyAfterUpdate(type, subType, key, toValue, fromValue);
	}
	
	@Override
	protected void invalidateLayout(){
		super.invalidateLayout();
		cachedBoundingClientRectBBox = null;
	}
	
	@Override
	protected RaveRect calculateBBox() {
		// Own box first, then each child's box merged in by expandRect; every child must be an
		// AbstractSceneNode for the cast.
		RectStruct clientRect = new RectStruct(x, y-ascent, width, height);
		if (this.hasChildNodes()){
			for (SceneNode child: this.getChildNodes()){	
				RaveRect childRect = ((AbstractSceneNode)child).calculateBBox();
				expandRect(childRect, clientRect);
			}
		}

		return new RaveRect(clientRect.x, clientRect.y, clientRect.width, clientRect.height);
	}
	
	@Override
	public RaveRect getBoundingClientRectBBox() {
		if (cachedBoundingClientRectBBox == null) {
			// A pending layout runs before the box is built, so the cached result reflects current
			// text and styles.
			if (invalidLayout)
				layout();
			RectStruct clientRect = new RectStruct(x, y-ascent, width, height);
			if (this.hasChildNodes()){
				for (SceneNode child: this.getChildrenArray()){	
					RaveRect childRect = ((AbstractSceneNode)child).getBoundingClientRectBBox();
					expandRect(childRect, clientRect);
				}
			}
			
			cachedBoundingClientRectBBox = new RaveRect(clientRect.x, clientRect.y, clientRect.width, clientRect.height);
		}
		return cachedBoundingClientRectBBox;
	}

	/**
	 * Union in place: rect2 (10, -8, 20, 10) merged with rect1 (0, -4, 15, 6) becomes (0, -8, 30,
	 * 10).
	 */
	private void expandRect(RaveRect rect1, RectStruct rect2){
		double currentX2 = rect2.x + rect2.width;
		double currentY2 = rect2.y + rect2.height;
		double childX2 = rect1.x + rect1.width;
		double childY2 = rect1.y + rect1.height;
		rect2.x = Math.min(rect1.x, rect2.x);
		rect2.y = Math.min(rect1.y, rect2.y);
		rect2.width = Math.max(currentX2, childX2) - rect2.x;
		rect2.height = Math.max(currentY2, childY2) - rect2.y;
	}
	
	public FontStyle getFontStyle(){
		if (this.styleCache == null){
			this.styleCache = RenderStyleManager.getFont(this);
		}
		return this.styleCache;
	}
	
	@Override
	public ShadowStyle getShadow()
	{
		// Computed style 46 wins; the raw property is parsed only when that is null.
		ShadowStyle result = (ShadowStyle)getComputedStyleValue(46);
		if(result == null){
			// Fall back to the raw drop shadow property
			result = ShadowStyle.parse(getProperty("_rave_drop_shadow"));
		}
    	result = result == null || "none".equals(result) ? null : result;
		return result;
	}
	
    public String getTextString() { return text; }
      
	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public double getSizePx(CSSSize size){
		// Null gives 0. Unit type 1 is value times font size, so 2 with a 14 px font gives 28;
		// other units use the superclass conversion.
		double value = 0;
		if(size != null){
			value = size.value; 
			switch (size.unit.type){
				case 1:
					// em units scale with the font size
					return size.value * this.getFontStyle().getSize();
				default: 
					return super.getSizePx(size);
			}
		}
		return value;
	}

	@Override
	public void paint(AbstractRenderer renderer){
		// Empty or null text skips painting entirely.
		if(text != null && text.length() > 0) {
			renderer.setStrokeAndFill(this);
			renderer.drawText(this);
		}
	}
	
	@Override
	public void doLayout(){
		calculateDimensions();
		this.nextX = this.x + this.width;
		this.nextY = this.y;
		// Cleared before the children run. nextX and nextY then take each TSpanSceneItem child's
		// values in turn, so the last one wins.
		this.invalidLayout = false;
		
		if (this.hasChildNodes()){
			for (SceneNode child: this.getChildNodes()){
				if (child instanceof TSpanSceneItem){
					TSpanSceneItem achild = (TSpanSceneItem)child;
					if (achild.invalidLayout)
						achild.layout();
					
					this.nextX = achild.nextX;
					this.nextY = achild.nextY;
				}
			}
		}
		
	}
	
	@Override
	public void setDirty(boolean dirty, boolean invalidateLayout) {	
		// Children must be flagged here, since doLayout lays out only children whose invalidLayout
		// is set.
		if (dirty && invalidateLayout && this.hasChildNodes()){
			for (SceneNode child: this.getChildNodes()){
				if (child instanceof TSpanSceneItem){
					AbstractSceneNode achild = (AbstractSceneNode)child;
					achild.invalidateLayout();
				}
			}
		}
		super.setDirty(dirty, invalidateLayout);
	}
	
	protected void calculateDimensions() {
		this.computeStylesToRoot();
		TextMetrics metrics = calculateMetrics();
		this.width = metrics.width;
		CSSSize fontSize = (CSSSize)getComputedCSSStyle(22).value;
		double fon = getSizePx(fontSize);
		this.ascent = metrics.actualBoundingBoxAscent;
		this.descent = metrics.actualBoundingBoxDescent;
		// Estimate the metrics from the font size when the canvas doesn't report them
		if(Lang.undefined() == this.ascent) {
			this.ascent = fon*0.7 + fon*0.1;
		}
		if(Lang.undefined() == this.descent) {
			this.descent = fon*0.3;
		} 
		this.height = ascent + descent;
		
		this.width = this.calculateMetrics().width;
		// calculateX reads width for anchoring, so width has to be set before this call.
		this.x = this.calculateX();
		CSSSize comStyle = (CSSSize)getComputedCSSStyle(1).value;
		// Adds computed styles 1 and 16, both converted by this node's getSizePx.
		this.y = getSizePx(comStyle) +  getSizePx((CSSSize)getComputedCSSStyle(16).value);
		
	}

	private double calculateX() {
		// Shifts computed style 0 left by the width for the anchor, then adds style 15. With a
		// width of 40 and a start of 100, "middle" gives 80 and "end" gives 60 before the
		// addition.
		double calculatedX = getSizePx((CSSSize)getComputedStyleValue(0));
		String anchor = (String)getComputedStyleValue(27);
		if ("middle".equals(anchor))
			calculatedX -= (this.width/2);
		else if ("end".equals(anchor))
			calculatedX -= width;
		return calculatedX + getSizePx((CSSSize)getComputedStyleValue(15));
	}
	
 	
	private TextMetrics calculateMetrics(){
		// A fresh 1x1 context per call, disposed after measuring with the cached font's string
		// form.
		RenderingContext ctx = Rave.canvas.create(1,1).getContext("2d", new Object[0]);
		ctx.font = this.getFontStyle().toString();
		TextMetrics tm = ctx.measureText(this.text);
		Rave.canvas.disposeContext(ctx);
		return tm;
	}	
	
}
