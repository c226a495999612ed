/*
 * Renders an SVG drop-shadow filter whose element id is fixed at construction. setDropshadow
 * stores the offsets, blur radius and color, and execute writes them into the filter's primitives.
 * The filter's structure (blur, offset, flood, composite, merge) is built once; the stored values
 * are reapplied on every execute.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.core.color.RGB;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selector;

public class FilterComponentImpl extends BundleComponentImpl<ClipPathComponentImpl> {
	
	private final String _id;

	private double offset_x;
	private double offset_y;
	private double blur_radius;
	private RGB color; 

	public FilterComponentImpl(String id) {
		_id = id;
	}
	
	public void setDropshadow(String offsetx,String offsety, String blur_radius, RGB color){
		offset_x = getValue(offsetx);
		offset_y = getValue(offsety);
		this.blur_radius = getValue(blur_radius);
		this.color = color;
	}
	
	/**
	 * A null string yields 0; otherwise, for example, "3px" becomes "3" and then 3.0.
	 */
	private double getValue(String s){
		if(s == null)
			return 0;
		
		// drop the two-character unit suffix
		return ObjectConverter.toDouble(s.substring(0, s.length() - 2));
	}

	@Override
	protected void execute(Selector selector) {		
		// Binding a single datum means the filter subtree is appended only when no element with
		// this id exists yet, so repeated executes do not duplicate it.
		Selector filters = selector.selectAll("#" + _id).data(new Object[] { 0 });
		Selector filter = filters.enter().append("filter")
			.attr("id", _id).attr("height",  "500%").attr("width", "500%");
		filter.append("feGaussianBlur")
			.attr("in", "SourceAlpha");
		filter.append("feOffset")
			.attr("result", "offsetBlur");
		filter.append("feFlood");
		filter.append("feComposite")
			.attr("in2", "offsetBlur").attr("operator", "in");
		Selector merge = filter.append("feMerge");
		merge.append("feMergeNode");
		merge.append("feMergeNode")
			.attr("in", "SourceGraphic");
		// Set outside the enter branch, so a later setDropshadow followed by execute updates an
		// existing filter.
		filters.select("feGaussianBlur").attr("stdDeviation", blur_radius);
		filters.select("feOffset").attr("dx", offset_x).attr("dy", offset_y);
		// Without a color, the shadow floods black.
		filters.select("feFlood").attr("flood-color", color == null ? "black" : (Object) color);
	}

	@Override
	public String type() {
		return "FilterComponent";
	}
	
	public String getId() {
		return _id;
	}

}
