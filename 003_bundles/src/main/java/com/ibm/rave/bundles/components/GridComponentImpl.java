package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.GridComponent;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.svg.AbstractTickHandler;
import com.ibm.rave.core.svg.Axis;

/**
 * Component to render background grid
 *
 */
public class GridComponentImpl extends BundleComponentImpl<GridComponentImpl> implements GridComponent {
    /** Axis to use for generating ticks for grid */
    private Axis _axis = null;
    /** Role of the component */ 
    private String _role = null;
    /** declared axis orientation (left/right/top/bottom) */
    private String _orient="bottom";
    /** Bounds of drawing area */
    private RectStruct _bounds = null;
    /** (Optional) Add gridlines to the plot */
    private boolean _displayGridlines = true;
    /** (Optional) Gridline style */
    private StyleStructs.LineStyle _gridlineStyle = new StyleStructs.LineStyle();
    /** rendered shapes flag **/
    private boolean _renderedShapes = false; 
	
	// type
	@Override
	public String type() {
		return "GridComponent";
	}
	
	// role
	@Override
	public String role() {
		return _role;
	}
	
	@Override
	protected void execute(Selector selector) {
		preExecute();
		
		// If gridlines are hidden, or the axis or bounds are unset, any earlier grid is cleared
		// and the component reports no rendered shapes.
		if(!_displayGridlines || _axis == null || _bounds == null){
	        selector.selectAll("*").remove();
	        _renderedShapes = false; 
	        return;
		}
		_renderedShapes = true; 
		
        // Horizontal axes take the bounds height and vertical ones the width, so each tick line
        // spans the whole plot.
        double tickSize = "bottom".equals(_orient) || "top".equals(_orient) ? _bounds.height : _bounds.width;
         
		// remember the axis settings so they can be restored after drawing the grid
		AbstractTickHandler ticksHandler = (AbstractTickHandler)_axis.ticksHandler();
		double prevTickSize = _axis.tickSize();
		double prevOuterTickSize = _axis.outerTickSize();
		Object prevTickFormat = _axis.tickFormat();
		
		// Negative inner ticks point into the plot, and outer ticks are zero length. The empty
		// format and null handler leave only lines, with no labels.
		Axis gridAxis = _axis.tickSize(-tickSize, 0).tickFormat("").ticksHandler(null);
		selector.call((RunFunction) gridAxis);
		
		_axis.tickSize(prevTickSize, prevOuterTickSize).tickFormat(prevTickFormat).ticksHandler(ticksHandler);
		
		// Styles go only to the tick lines. A null stroke or dash array comes from an empty or
		// null setter argument.
		selector.selectAll("g.tick line").classed("grid-tick",  true);
		selector.selectAll(".grid-tick")
			.style("stroke", this._gridlineStyle._stroke)
			.style("stroke-dasharray", this._gridlineStyle._dashArray);
		// The axis baseline is not part of the grid.
		selector.selectAll("path.domain").remove();
	}
	
	public GridComponentImpl axis(Axis axis){
		this._axis = axis;
		return this;
	}
	
	public GridComponentImpl setRole(String role) {
		this._role = role;
		return this;
	}
	
	/**
	 * Unrecognised orientations are ignored and the previous value is kept.
	 */
	public GridComponentImpl orient(String o) {
		if ("left".equals(o) || "right".equals(o) || "bottom".equals(o) || "top".equals(o)) 
			this._orient = o;
		return this;
	}
	
	public GridComponentImpl bounds(RectStruct bounds){
		this._bounds = bounds;
		return this;
	}
	
	/**
     * Specifies whether to add gridlines to the plot
     * 
     * @param displayGridlines boolean indicating whether to display gridlines
     * 
     * @return the grid component
     */
    @Override
    public GridComponent displayGridlines(boolean displayGridlines) {
        this._displayGridlines = displayGridlines;
        
        return this;
    }
    
    /**
     * Sets the color and the dashed line pattern of the gridlines
     * 
     * @param gridlineColor Color of the gridlines
     * @param dashArray Line pattern of the gridlines. For example: "none,4 2,2 4,1 2 3,1" 
     * @return the grid component
     */
    @Override
    public GridComponent gridlineStyle(String gridlineColor, String dashArray) {
        gridlineColor(gridlineColor);
        dashArray(dashArray);
        
        return this;
    }

    /**
     * Sets the color of the gridlines
     * @param gridlineColor Color of the gridlines
     * 
     * @return the grid component
     */
    @Override
    public GridComponent gridlineColor(String gridlineColor) {
        this._gridlineStyle._stroke = (gridlineColor != null && gridlineColor.length() > 0) ? gridlineColor : null;
        
        return this;
    }

    /**
     * Sets the dashed line pattern of the gridlines
     * @param dashArray Line pattern of the gridlines. For example: "none,4 2,2 4,1 2 3,1" 
     * @return the grid component
     */
    @Override
    public GridComponent dashArray(String dashArray) {
        this._gridlineStyle._dashArray = (dashArray != null && dashArray.length() > 0) ? dashArray : null;
        
        return this;
    }
    
    public String orient() {
    	return this._orient;
    }
    
    public boolean displayGridlines() {
    	return this._displayGridlines;
    }
    
    public String gridlineColor() {
    	return this._gridlineStyle._stroke;
    }
    
    public String dashArray() {
    	return this._gridlineStyle._dashArray;
    }
    
    /**
     * This reflects only the most recent execute.
     */
    boolean renderedShapes(){
    	return this._renderedShapes;
    }
}
