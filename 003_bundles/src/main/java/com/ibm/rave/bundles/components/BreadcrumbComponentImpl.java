/*
 * Draws a breadcrumb trail as one text node per data item, laid out left to right inside the
 * bounds rectangle. execute binds the data to text nodes and gives ">" items the class "direction"
 * and all other items the class "indicator". It then measures each node and places the nodes using
 * widths kept in shared fields. bounds() must be set before rendering non-empty data.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.BreadcrumbComponent;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;

public class BreadcrumbComponentImpl extends BundleComponentImpl<BreadcrumbComponentImpl>  implements BreadcrumbComponent {

 	public static final String DIRECTION = ">";  	
   	private RectStruct _bounds = null;
	private ArrayEx<?> _data = null;
	private double _xPos = 0;
	private ArrayEx<Double> _cacheWidth = null;


	@Override
	protected void execute(Selector g) {
		this.preExecute();
		// With no data, every child of g is removed, so an old trail is cleared instead of left on
		// screen.
		if(_data == null || _data.size() == 0) {
			g.selectAll("*").remove();
			return;
		}
		
		final BreadcrumbComponentImpl self = this;
		
		Selector indic = g.selectAll("text")
				.data(_data);	
		
		
		indic.enter().append("text")
			.attr("class", new ValueFunction<Object, Object>() {

				@Override
				public Object getValue(Object context, Object data, int index,
						int groupIndex) {
					if(ObjectConverter.toString(data).equals(DIRECTION)){
						return "direction";
					}else{
						return "indicator";
					}
				}
			});
		
		
		// The text baseline sits on the bottom edge of the bounds.
		indic.attr("y", _bounds.y + _bounds.height) 
		.text(new ValueFunction<Object, Object>() {			
			@Override
			public Object getValue(Object context, Object data, int index,
					int groupIndex) {
				return data;
			}
		});
		
		
		//Compute width of element
		_cacheWidth = new ArrayEx<Double>();
		// Widths are measured only after the text is set, because the x placement below needs each
		// rendered width by index.
		indic.each(new CallbackFunction<SceneNode>() {			
			@Override
			public void run(SceneNode context, Object data, int index,
					int groupIndex) {
				self._cacheWidth.set(index,context.getBBox().width);
			}
		});
		
		_xPos = _bounds.x;
		//translate to x
		indic.attr("x", new ValueFunction<Object, Object>() {			
			@Override
			public Object getValue(Object context, Object data, int index,
					int groupIndex) {
				double result = self._xPos;
				self._xPos += (self._cacheWidth.get(index)+13);
				return result;
			}
		});
		
		// fade out and remove exiting elements
			
		Rave.transition((Selection<?>)indic.exit())
			.style("fill-opacity", 0.000001)
			.remove();
				
		
		
		
	}

	@Override
	public String type() {
		return "BreadcrumbComponent";
	}

	public BreadcrumbComponentImpl bounds(RectStruct bounds) {
		_bounds = bounds;
		return this;
	}

	public BreadcrumbComponentImpl data(ArrayEx<?> data) {
		_data = data;
		return this;
	}

}
