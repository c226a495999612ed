/*
 * Base for keyed components that draw SVG paths. updatePath writes each element's d attribute from
 * a path function, but hands the selection to PathUtils.fadeOutIn instead whenever the
 * interpolation mode has changed since the previous call.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.utilities.PathUtils;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.SVGLine;

public abstract class AbstractPathComponent<T extends AbstractPathComponent<T>> extends KeyedBundleComponentImpl<T> {
	protected String _interpolateMode = SVGLine.r2_svg_lineLinear.getKey();
	/**
	 * Starts equal to the current mode, so the first updatePath call sets d directly unless the
	 * mode has changed before then.
	 */
	protected String _previousInterpolateMode = _interpolateMode;
		
	protected void updatePath(Selection<?> updateSelection, ValueFunction<Object, String> pathFunction){
		// Recording the mode after every call makes the fadeOutIn path run once per mode change; a
		// null mode always takes the direct path.
		if(_interpolateMode != null && !_interpolateMode.equals(_previousInterpolateMode)){
			PathUtils.fadeOutIn(updateSelection, pathFunction);
		}else{
			updateSelection.attr("d", pathFunction); //$NON-NLS-1$
		}
		
		_previousInterpolateMode = _interpolateMode;
	}
}
