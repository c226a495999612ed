/*
 * Lays out and paints text that follows a path. Layout measures the node's text on a throwaway 1x1
 * canvas context and estimates ascent and descent from the font size when the measurement leaves
 * them undefined. It then places the run relative to a parent TextSceneItem, or at the origin when
 * the parent is anything else. Bounding boxes are the union of this node's own box with its
 * children's boxes, and the client-space box is cached until invalidateLayout clears it. Painting
 * selects the path elements whose id matches this node's xlink href and hands that selection to
 * the renderer.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.graphicUtils.TextMetrics;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingContext;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.render.AbstractRenderer;
import com.ibm.rave.render.internal.style.FontStyle;
import com.ibm.rave.render.internal.style.RenderStyleManager;
import com.ibm.rave.render.internal.style.ShadowStyle;

public class TextPathSceneItem extends AbstractSceneNode {

	/**
	 * Built by RenderStyleManager on first use and dropped on every update notification, so a
	 * changed style is rebuilt on the next read.
	 */
	private FontStyle styleCache;
	/**
	 * Written by layout. Boxes treat y as the baseline, so the top edge is y minus ascent. nextX
	 * and nextY hold the point where following text continues.
	 */
	protected double x, y, width, height, nextX, nextY;
	/**
	 * Boxed so they can be compared with the measurement's undefined marker. Both stay null until
	 * the first layout, so building a box before then fails when ascent is unboxed.
	 */
	protected Double ascent;
	protected Double descent;
	private RaveRect cachedBoundingClientRectBBox;
	
	public TextPathSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}
	
	@Override
	public int getDrawType() {
		return 1017;
	}

	@Override
	public String getName() {
		return "textPath";
	}
	
	@Override
	protected void notifyAfterUpdate(int type, int subType, String key, Object toValue, Object fromValue) {
		// Any update may change the font, so the cached FontStyle is cleared before the superclass
		// handles the notification.
		this.styleCache = null;
		super.notifyAfterUpdate(type, subType, key, toValue, fromValue);
	}
	
	@Override
	protected void invalidateLayout(){
		super.invalidateLayout();
		// Clearing the cached client box makes the next getBoundingClientRectBBox call lay out
		// again and rebuild it.
		cachedBoundingClientRectBBox = null;
	}
	
	@Override
	protected RaveRect calculateBBox() {
		// Uses the current fields without laying out first, so a prior layout is required; each
		// child's box is then merged in.
		RectStruct clientRect = new RectStruct(x, y-ascent, width, height);
		if (this.hasChildNodes()){
			for (SceneNode child: this.getChildNodes()){	
				// Every child must be an AbstractSceneNode, or this cast throws.
				RaveRect childRect = ((AbstractSceneNode)child).calculateBBox();
				expandRect(childRect, clientRect);
			}
		}

		return new RaveRect(clientRect.x, clientRect.y, clientRect.width, clientRect.height);
	}
	
	@Override
	public RaveRect getBoundingClientRectBBox() {
		if (cachedBoundingClientRectBBox == null) {
			// Laying out first makes the fields and the children's layout current before the box
			// is cached.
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
	 * Grows rect2 in place to the union of both rectangles. For example, rect2 (0, -8, 50, 10) and
	 * rect1 (40, -5, 30, 12) give right edges 50 and 70 and bottom edges 2 and 7, so rect2 becomes
	 * (0, -8, 70, 15).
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
		// Prefers computed style 46; only when that is null is the raw property parsed instead.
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

	/**
	 * Adds the parent's x and dx attributes, each converted by ObjectConverter; getYOffset does
	 * the same with y and dy.
	 */
	public double getXOffset() {
		return ObjectConverter.toDouble(this.getParentNode().getAttribute("x")) 
				+ ObjectConverter.toDouble(this.getParentNode().getAttribute("dx"));
	}
	
	public double getYOffset() {
		return ObjectConverter.toDouble(this.getParentNode().getAttribute("y")) 
				+ ObjectConverter.toDouble(this.getParentNode().getAttribute("dy"));
	}

	public double getY() {
		return y;
	}

	@Override
	public double getSizePx(CSSSize size){
		double value = 0;
		// A null size yields 0. Unit type 1 scales by this node's font size, so 1.5 at a 12 px
		// font gives 18; other unit types go to the superclass.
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
		// Null or empty text paints nothing, and stroke and fill are not set up either.
		if(text != null && text.length() > 0) {
			renderer.setStrokeAndFill(this);
			renderer.drawTextPath(this, getFilteredPath());
		}
	}
	
	private Selector getFilteredPath(){
		// The href's first character is dropped before matching, so "#arc" matches a path whose id
		// is "arc". The filter runs over every path that the global selectAll returns.
		final String pathID = (String) this.getAttribute("http://www.w3.org/1999/xlink:href");
		final String finalPathID = pathID.substring(1);
		Selector filteredPaths = Rave.selectAll("path").filter(new ValueFunction<SceneNode, Boolean>() {
			@Override
			@SwiftMethodOverload(skipParameters=1 )
			public Boolean getValue(SceneNode el, Object data, int index, int groupIndex)
			{
				Object idPath = el.getAttribute("id");
				return finalPathID.equals(idPath);
			}
				
		});
		return filteredPaths;
	}
	
	@Override
	public void doLayout(){
		calculateDimensions();
		this.nextX = this.x + this.width;
		this.nextY = this.y;
		// The flag is cleared before the children are laid out. nextX and nextY end at the last
		// TSpanSceneItem child's values, or at the end of this run when there is none.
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
		// TSpanSceneItem children must be marked here because doLayout only lays out children
		// whose invalidLayout flag is set; other child types are left alone.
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
		// The size from computed style 22 only feeds the ascent and descent estimates below.
		CSSSize fontSize = (CSSSize)getComputedCSSStyle(22).value;
		double fon = getSizePx(fontSize);
		this.ascent = metrics.actualBoundingBoxAscent;
		this.descent = metrics.actualBoundingBoxDescent;
		// Estimate the metrics from the font size when the canvas doesn't report them
		if(Lang.undefined() == this.ascent) {
			// With a 10 px font, the estimates are ascent 8 and descent 3, giving a height of 11.
			this.ascent = fon*0.7 + fon*0.1;
		}
		if(Lang.undefined() == this.descent) {
			this.descent = fon*0.3;
		} 
		this.height = ascent + descent;
		
		// Without a TextSceneItem parent, the run is placed at the origin.
		if (!(this.getParentNode() instanceof TextSceneItem)) {
			this.x = 0;
			this.y = 0;
		} else {
			this.x = this.calculateX();
			// Adds the parent's computed styles 1 and 16. Each goes through this node's getSizePx,
			// so em units use this node's font.
			this.y = getSizePx((CSSSize)((TextSceneItem)this.getParentNode()).getComputedStyleValue(1))
					+ getSizePx((CSSSize)((TextSceneItem)this.getParentNode()).getComputedStyleValue(16));
		}
		
	}

	private double calculateX() {
		// Starts from the parent's computed style 0 and shifts left by this run's width according
		// to its own anchor, then adds parent style 15. For a start of 100 and a width of 40,
		// "middle" gives 80 and "end" gives 60 before that addition.
		double parentCalculatedX = getSizePx((CSSSize)((TextSceneItem)this.getParentNode()).getComputedStyleValue(0));
		String anchor = (String)getComputedStyleValue(27);
		if ("middle".equals(anchor))
			parentCalculatedX -= (this.width/2);
		else if ("end".equals(anchor))
			parentCalculatedX -= width;
		return parentCalculatedX + getSizePx((CSSSize)((TextSceneItem)this.getParentNode()).getComputedStyleValue(15));
	}
 	
	private TextMetrics calculateMetrics(){
		// Each call creates a 1x1 context, measures with the cached font's string form and
		// disposes the context before returning.
		RenderingContext ctx = Rave.canvas.create(1,1).getContext("2d", new Object[0]);
		ctx.font = this.getFontStyle().toString();
		TextMetrics tm = ctx.measureText(this.text);
		Rave.canvas.disposeContext(ctx);
		return tm;
	}	
	
}
