package com.ibm.rave.bundles.components;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.Zoom;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;

/**
 * General-purpose utilities for configuring components.
 * 
 *
 */
public final class ComponentConfiguration {
	
	private ComponentConfiguration() {
		
	}

	/**
	 * Configure zoom for a coordinate-based component.
	 * @param chartSelection the chart selection
	 * @param zoom the current zoom object, or <code>null</code> to create a new one.
	 * @param xScale if given, the scale generator whose zoom will be controlled in the extent of the domain of this scale
	 * @param yScale if given, the scale generator whose zoom will be controlled in the extent of the domain of this scale
	 * @param x2Scale if given, the scale generator whose zoom will be controlled in the extent of the domain of this scale
	 * @param y2Scale if given, the scale generator whose zoom will be controlled in the extent of the domain of this scale
	 * @param scaleExtent if given, the constraint on the extent of the scale 
	 * @param chartRect the rectangle bounds on which to apply zoom
	 * @param offsets the current x, y, x2, and y2 offsets
	 * @param scales the current x, y, x2, and y2 scales. 
	 * @param zoomOps the string indicating what should be zoomed
	 * @param callback callback to run upon detecting a zoom
	 * @return zoom object configured to zoom over specified domain with specified scaling constraints.
	 */
	public static Zoom configureZoom(final Selection<?> chartSelection, Zoom zoom, final CoordinateScaleImpl xScale, 
			final CoordinateScaleImpl yScale, final CoordinateScaleImpl x2Scale, final CoordinateScaleImpl y2Scale, Dim scaleExtent, 
			final RectStruct chartRect, final double[] offsets, final double[] scales, final String zoomOps, final RunFunction<SceneNode> callback) {
		
		final Zoom result;
		if (zoom != null) {
			result = zoom;
		} else {
			result = Rave.behavior.zoom();
		}
		
		final Zoom secondary;
		// Only `result` gets the listener. The secondary zoom, created only in "all" mode with an
		// x2 or y2 scale, just mirrors its translate and scale.
		if ((x2Scale != null || y2Scale != null) && zoomOps.equals("all")) {
			secondary = Rave.behavior.zoom();
		} else { 
			secondary = null;
		}
		
		// A reused zoom would otherwise keep driving axes from an earlier call. Unselected
		// dimensions are bound to this throwaway linear scale instead.
		AbstractScale<?,Number> dummyScale = (AbstractScale<?,Number>)(AbstractScale<?,?>)Rave.scale.linear();
		result.x(dummyScale);
		result.y(dummyScale);
		
		// zoomOps must be non-null. Any value other than x, y, x2, y2 or all leaves only the
		// placeholder scales attached. The single-axis modes restore the stored scale and offset
		// for that axis.
		if (xScale != null && zoomOps.equals("x")) {
			result.x((AbstractScale<?,Number>) xScale.scale());
			result.scale(scales[0]);
			result.translate(new Point(offsets[0], 0));
		}
		if (yScale != null && zoomOps.equals("y")) {
			result.y((AbstractScale<?,Number>) yScale.scale());
			result.scale(scales[1]);
			result.translate(new Point(0, offsets[1]));
		}
		if (x2Scale != null && zoomOps.equals("x2")) {
			result.x((AbstractScale<?,Number>) x2Scale.scale());
			result.scale(scales[2]);
			result.translate(new Point(offsets[2], 0));
		}
		if (y2Scale != null && zoomOps.equals("y2")) {
			result.y((AbstractScale<?,Number>) y2Scale.scale());
			result.scale(scales[3]);
			result.translate(new Point(0, offsets[3]));
		}
		if (zoomOps.equals("all")) {
			if (xScale != null) {
				result.x((AbstractScale<?,Number>) xScale.scale());	
			}
			if (yScale != null) {
				result.y((AbstractScale<?,Number>) yScale.scale());	
			}
			// "all" mode always starts from identity and ignores the stored offsets and scales.
			result.scale(1.0);
			result.translate(new Point(0.0, 0.0));
			if (secondary != null) {
				if (x2Scale != null) {
					secondary.x((AbstractScale<?,Number>) x2Scale.scale());
				}
				if (y2Scale != null) {
					secondary.y((AbstractScale<?,Number>) y2Scale.scale());
				}
				secondary.scale(1.0);
				secondary.translate(new Point(0.0, 0.0));
			}
		}	
		// By default a minimum of 1 stops zooming out past the original view; there is no upper
		// limit.
		result.scaleExtent(scaleExtent != null ? scaleExtent : new Dim(1, Double.POSITIVE_INFINITY))
			.on("zoom.default", new RunFunction<SceneNode>() {
				@Override
				public Object run(SceneNode data, Object... args) {
					Zoom.EventObject evt = (Zoom.EventObject) args[3];
					double scale = evt.scale;
					double[] t = evt.translate;
					double tx = t[0], ty = t[1];
					
					// Keeps the zoomed content covering the chart rectangle. For example, with x =
					// 10, width = 100 and scale 2, tx is held between 100*(1-2) - 10*(2-1) = -110
					// and -10; at scale 1 it is forced to -x.
					tx = Math.min(-chartRect.x * (scale - 1), Math.max(chartRect.width * (1 - scale) - chartRect.x * (scale - 1), tx));
					ty = Math.min(-chartRect.y * (scale - 1), Math.max(chartRect.height * (1 - scale) - chartRect.y * (scale - 1), ty));
					// the clamped translation is written back into the event
					t[0] = tx;
					t[1] = ty;
					
					result.translate(new Point(tx,ty));
					if(secondary != null){
						secondary.translate(new Point(tx,ty));
						secondary.scale(scale);
					}
					
					// offsets and scales are updated in place and need at least four entries. Only
					// the slots for the active mode change.
					if (zoomOps.equals("x")) {
						offsets[0] = tx;
						scales[0] = scale;
					} else if (zoomOps.equals("y")) {
						offsets[1] = ty;
						scales[1] = scale;
					} else if (zoomOps.equals("x2")) {
						offsets[2] = tx;
						scales[2] = scale;
					} else if (zoomOps.equals("y2")) {
						offsets[3] = ty;
						scales[3] = scale;
					} else if (zoomOps.equals("all")) {
						offsets[0] = tx;
						offsets[1] = ty;
						offsets[2] = tx;
						offsets[3] = ty;
						
						scales[0] = scale;
						scales[1] = scale;
						scales[2] = scale;
						scales[3] = scale;
					}

					return callback.run(data, args);
				}
			});

		return result;
	}
}
