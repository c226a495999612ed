/*
 * Draws one ring of a pie or donut chart into a scene selection. execute joins the data to slice
 * paths, optional text labels and, for callout labels, leader polylines, and animates each through
 * tweens built by interpolate. Ring radii come from the bounds, the nesting level fields and the
 * donut ratio, and are cached in _arcRadius for the label geometry helpers to read later. Callout
 * positions go through getCalloutLabelPosition, which keeps lastLabelPos between calls so that
 * later labels in index order are pushed clear of earlier ones. The setters return this for
 * chaining and take effect on the next execute.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.PieComponent;
import com.ibm.rave.bundles.utilities.ColorUtil;
import com.ibm.rave.bundles.utilities.LabelStyleUtil;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.interpolate.Interpolator;
import com.ibm.rave.core.layout.PieLayout;
import com.ibm.rave.core.layout.SliceData;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorGroup;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.Arc;
import com.ibm.rave.core.svg.ArcData;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.core.transition.TransitionInterpolatorFactory;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.ext.text.wrap.TextFlow;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

/**
 * getKey supplies the join key for slices, labels and polylines, so the same datum keeps its node
 * across redraws.
 */
public class PieComponentImpl extends KeyedBundleComponentImpl<PieComponentImpl> implements PieComponent
{
    private ArrayEx<Object> _data = null;
    private ValueFunction<Object,Object> _valueAccessor = null;
    private SingleValueFunction<Object,Object> _colorAccessor = null;
    private ValueFunction<Object,Object> _labelAccessor = null;
    private ValueFunction<Object,String> _labelFormatter = null;
    /**
     * Maps each bound datum to the SliceData that holds its angles; the default only casts, so
     * data must already be SliceData unless another accessor is set.
     */
    private SingleValueFunction<SliceData,Object> _sliceAccessor = DEFAULT_SLICE_DATA_ACCESSOR;

    private Palette _colorPalette = null;
    /**
     * Also serves as the minimum vertical gap between neighbouring callout labels and as the
     * per-level horizontal step for nested callouts.
     */
    private final int LABEL_SPACE = 20;  //Discrete space for label to avoid overlap. 
    
    private RectStruct _bounds = null;
    /**
     * Values read by the code are callout, center, centerHorizontal and none; none removes every
     * label and polyline.
     */
    private String _labelLocation = "callout";
    private boolean _hideTruncatedLabels;

    /**
     * Start state handed to any node that has no "currentSlice" property yet when its tween is
     * created.
     */
    private Object currentSliceData;
    private Arc arc = null;
    private Arc outerArc = null;
    /**
     * Half the shorter bounds side; execute shrinks it further to leave room for callout labels.
     */
    private double radius;
    /**
     * Holds x, last placed y and last raw y of the previous callout label. It is reset at the
     * first label, so each pass starts afresh.
     */
    private double[] lastLabelPos = null;
    
    private String _borderWidth = null;
    private String _borderColor = null;
    
    /**
     * Level 0 is the innermost ring. With _maxLevel 2, level 0 spans up to 2r/3 and level 1 spans
     * 2r/3 to r.
     */
    private int _currentLevel = 0;
    private int _maxLevel = 1;
    /**
     * Ring thickness as a fraction of the level-0 outer radius: inner = outer*(1-_donutRadius), so
     * 1 gives a full pie and 0.4 with outer 100 gives inner 60.
     */
    private double _donutRadius = 1;
    /**
     * Inner radius at [0] and outer radius at [1] of the ring last laid out; the intersect, width
     * and label helpers all read it.
     */
    private double[] _arcRadius = new double[2];
    private OMap<String,Object> _labelFontStyle = null;

    private boolean _labelContrast = false;
    private boolean _labelShadow = false;

    private LabelStyleUtil _labelStyleUtil = new LabelStyleUtil();

    private final static SingleValueFunction<SliceData,Object> DEFAULT_SLICE_DATA_ACCESSOR = new SingleValueFunction<SliceData,Object>() {
        public SliceData getValue(Object data) {
            return (SliceData)data;
        }
    };
    @Override
    public String type() { return "PieComponent"; }

    /**
     * Returns a pie layout with a null sort and _valueAccessor as its value function; execute
     * itself does not call it.
     */
    public PieLayout buildLayout() {
        return Rave.layout.pie().sort(null).value(_valueAccessor);
    }

    @Override
    protected void execute(Selector selector) {
        preExecute();
        // With no data, or with neither bounds nor a value accessor, every child of the selector
        // is removed and nothing is drawn.
        if ((_data == null) || (_data.size() == 0) || ((_bounds == null) && (_valueAccessor == null))) {
            selector.selectAll("*").remove();
            return;
        }

        final PieComponentImpl self = this;

        // Bounds of 300x200 give radius 100 and a translate to the bounds centre, so all arcs are
        // drawn around the origin.
        radius = (_bounds==null) ? 0 : Math.min(_bounds.width, _bounds.height) / 2;
        if (_bounds != null)
        	selector.attr("transform","translate(" + (_bounds.x+_bounds.width/2) + "," + (_bounds.y + _bounds.height/2) +")");

        this.arc = Rave.svg.arc();
        outerArc = Rave.svg.arc();
        
        Selector slices = selector.selectAll(".slice").data(_data.toArray(),getKey());

        slices.enter().append("path").attr("class", "slice").classed("element-shape",true);
        
        // Fill is looked up in the palette using the slice's SliceData, not the raw datum.
        slices.style("fill",new ValueFunction<SceneNode,Object>() {
        	public Object getValue(SceneNode context,Object data,int index,int group) {
        		return self._colorPalette.getValue(context,self._sliceAccessor.getValue(data),index,group);
        	}
        });
        ((Transition)Rave.transition((Selection)slices)).attrTween("d",interpolate("slice"));
        
        // Applies the configured border width and colour to the slice paths.
        updateBorder((Selection)slices, _borderWidth, _borderColor);
        slices.exit().remove();
        
    	// With a formatter set, it only sees non-null raw labels; a null label stays null.
    	ValueFunction<Object, Object> labelText = (_labelFormatter == null) ? new ValueFunction<Object,Object>() {
			public Object getValue(Object context, Object data, int index, int group) {
				return self._labelAccessor.getValue(context, self._sliceAccessor.getValue(data), index, group);
			}
    	} :
    		new ValueFunction<Object,Object>() {
    			public Object getValue(Object context, Object data, int index, int group) {
    				Object v = self._labelAccessor.getValue(context, self._sliceAccessor.getValue(data), index, group);
    				return (v == null) ? null : self._labelFormatter.getValue(context, v, index, group);
    			}
    		};
    	final String labelColor = getDefaultLabelColor(_labelFontStyle);
		// Contrast against the slice colour is used only for center placements, where text sits on
		// top of the slice; any other placement, or a null palette colour, falls back to
		// labelColor.
		ValueFunction<SceneNode,String> labelFill = new ValueFunction<SceneNode,String>() {
			@Override
			public String getValue(SceneNode context, Object data,	int index, int groupIndex) {
				if(self._colorPalette == null)
					return labelColor;
				else if (self._labelLocation.equals("center") || self._labelLocation.equals("centerHorizontal")) {
					// choose the text color for optimal contrast
					Object elementColor = self._colorPalette.getValue(context,self._sliceAccessor.getValue(data), index, groupIndex);
					if (elementColor != null)
						return ColorUtil.getContrastColor(elementColor, labelColor).toString();
				}
				return labelColor;
			}
		};
    	
        // Default label width for non-callout placements: radius 100 at level 0 of 1 gives 25, and
        // level 1 of 2 gives 100*(0.25-0.09)=16.
        double maxLabelWidth = radius*(0.25 - _currentLevel*0.18/_maxLevel);
        double padding = radius*0.02;
        
        /*
         * Calculate the inner and outer radius of each level. 
         * The outer and inner radius are disparate to show the progress of a nested pie. 
         */
        double radiusPerLevelIncrement = radius / (_maxLevel+1);
        // Example: radius 90, _maxLevel 1, level 0 gives increment 45, outer 90 and inner 45,
        // which the donut ratio then replaces.
        double outerRadius = radius - radiusPerLevelIncrement * (_maxLevel - (_currentLevel+1));
        double innerRadius = radius - radiusPerLevelIncrement * (_maxLevel - _currentLevel);
        if(_currentLevel == 0)
        	innerRadius = outerRadius*(1-_donutRadius);
        this.arc.outerRadius(outerRadius).innerRadius(innerRadius);
        _arcRadius[0] = innerRadius;
        _arcRadius[1] = outerRadius;
        
        
        if (!_labelLocation.equals("none")) {
        	// Set textflow properties
        	TextFlow textflow = (TextFlow) Rave.capabilities.extension("textflow");
        	// Labels are not wrapped or shrunk; text that overruns the width attribute set below
        	// is truncated.
        	textflow.wrap(false).fit(false).truncate(true);
        	
        	// Create labels
        	final Selector labels = selector.selectAll(".label").data(_data.toArray(),getKey());
        	// The .35em baseline shift roughly centres each line of text vertically on its
        	// transform point.
        	labels.enter().append("text").attr("class", "label").attr("y",".35em");
			labels.text(labelText);
        	
        	// Verify fonts may be applied
        	FontChecker fontChecker = (FontChecker) Rave.capabilities.extension("fontchecker");
        	if (fontChecker != null)
        		labels.call(fontChecker);
        	        	
        	// Configure the default position (Callout) first, because we need to know the orientation of labels.
        	if(_labelLocation.equals("callout")) {
        		// Below radius 40 there is no room for callouts, so labels and polylines are
        		// dropped, and the ring radii below are recomputed from the unchanged radius.
        		if(radius < 40) {
        			selector.selectAll(".label").remove();
        			selector.selectAll(".polyline").remove();
        		}
        		else {    			
        			final Selector polylines = selector.selectAll(".polyline").data(_data.toArray(),getKey());
        			
        			polylines.enter().append("polyline").attr("class", "polyline");

        			// Single ring: the widest measured label plus 20 is reserved, capped at half
        			// the radius. Radius 100 with a widest label of 45 gives 65, capped to 50, so
        			// radius becomes 100-50-20=30. Measuring with getBBox needs the text and font
        			// checks applied first.
        			if(_maxLevel == 1) {
        				// Get maximum text label length to create radius
        				maxLabelWidth = 0;
        				padding = 20;
        				for (int i = 0; i < ((SelectorGroup)labels.get(0)).size(); i++) {
        					SceneNode node = ((SceneNode) ((SelectorGroup)labels.get(0)).get(i));
        					double labelWidth = node.getBBox().width;
        					if(labelWidth > maxLabelWidth) {
        						maxLabelWidth = labelWidth;
        					}
        				}
        				maxLabelWidth += 20; // padding to avoid overlap
        				if (maxLabelWidth > radius/2) {	// Don't allocate more than 50% of available space for labels
        					maxLabelWidth = radius/2;
        				}
        				radius = radius - maxLabelWidth - padding;
        			} else {
        				// Nested rings keep a fixed share instead: radius 100 with _maxLevel 2
        				// becomes 75.
        				radius -= radius*0.5 / _maxLevel;
        			}
        			// The inner radius of outerArc is where polylines end their radial run and
        			// where callout labels start.
        			outerArc.outerRadius(radius + maxLabelWidth).innerRadius(radius + padding);
        			    			
        			
        			labels.attr("width",maxLabelWidth+"px" ).attr("height", null);
        			
        			((Transition)Rave.transition((Selection)labels)).styleTween("text-anchor",interpolate("labelAnchor"));
        			polylines.style("stroke-opacity",polylineOpacity());
        			
        			((Transition)Rave.transition((Selection)polylines)).attrTween("points", interpolate("polyline"));
        			polylines.exit().remove();
        		}

        		// The ring radii are recomputed from the reduced radius so slices leave room for
        		// the callouts.
        		radiusPerLevelIncrement = radius / (_maxLevel+1);
        		outerRadius = radius - radiusPerLevelIncrement * (_maxLevel - (_currentLevel+1));
        		innerRadius = radius - radiusPerLevelIncrement * (_maxLevel - _currentLevel);
        		if(_currentLevel == 0)
        			innerRadius = outerRadius*(1-_donutRadius);
        		this.arc.outerRadius(outerRadius).innerRadius(innerRadius);
        		_arcRadius[0] = innerRadius;
        		_arcRadius[1] = outerRadius;
        	}
        	
			if(_labelLocation.equals("center")) {
				selector.selectAll(".polyline").remove();
				// Width is the ring thickness and height is the arc length at mid-ring, matching
				// text rotated along the radius.
				labels.attr("width",Double.valueOf(outerRadius - innerRadius)).attr("height", sliceHeight());
				labels.style("text-anchor", "middle");
			}
			else if(_labelLocation.equals("centerHorizontal")) {
				selector.selectAll(".polyline").remove();
	        	labels.attr("width", sliceWidth()).attr("height", null);
				labels.style("text-anchor", "middle");
			}
						
			_labelStyleUtil
				.labelFont(_labelFontStyle)
				.labelFillColor(_labelContrast ? labelFill : new ValueFunction<SceneNode,String>() {
					@Override
					public String getValue(SceneNode context, Object data, int index, int groupIndex) {
						return labelColor;
					}
				})
				.labelShadow(_labelShadow);
			
			// textflow must run after width and height are set, because it truncates against them.
			labels.call(textflow);
			labels.call(_labelStyleUtil);
			
			// Callout labels are never blanked here, even when they were truncated.
			if (_hideTruncatedLabels && !_labelLocation.equals("callout")) {
				labels.each(new CallbackFunction<SceneNode>() {
					@Override
					public void run(SceneNode context, Object data,int group, int index) {
						String text = context.getText();
						// Only labels ending with "..." are blanked. Texts shorter than 3 are
						// kept.
						if (text.length() >= 3 && text.endsWith("..."))
							context.setText("");
					}
				});
			}
			
			((Transition)Rave.transition((Selection)labels)).attrTween("transform", interpolate("labelTransform"));
			// The transform tween is created after sizing, so label positions use the final radii
			// in this.arc and outerArc.
			labels.exit().remove();
		}
        else {
        	selector.selectAll(".label").remove();
        	selector.selectAll(".polyline").remove();
        }
    }

	/**
	 * A horizontal line through the label point can meet the slice's two radial edges and its
	 * inner and outer arcs. The first and last non-NaN crossings are kept, and the width is twice
	 * the distance to the nearer one, so centred text fits on both sides.
	 */
	private ValueFunction<? super SceneNode, ?> sliceWidth() {
		final PieComponentImpl self = this;
		return new ValueFunction<Object,Object>() {
			public Object getValue(Object context,Object d,int i,int t) {
				SliceData sd = (SliceData)self._sliceAccessor.getValue(d);
				Point pos = getLabelHorzPosition(sd.startAngle, sd.endAngle);
				double[] intersects = new double[6];
				intersects[0] = intersect(sd.startAngle,pos.getY());
				intersects[1] = intersect(sd.endAngle,pos.getY());
				double[] arcIntersects = intersect(sd.startAngle,sd.endAngle,pos.getY(),true);
				intersects[2] = arcIntersects[0];
				intersects[3] = arcIntersects[1];
				arcIntersects = intersect(sd.startAngle,sd.endAngle,pos.getY(),false);
				intersects[4] = arcIntersects[0];
				intersects[5] = arcIntersects[1];
				double xIntersect0 = Double.NaN;
				double xIntersect1 = Double.NaN;
				for(double intersect : intersects)
					if(!Double.isNaN(intersect))
						if(Double.isNaN(xIntersect0))
							xIntersect0 = intersect;
						else
							xIntersect1 = intersect;
				double space0 = Math.abs(pos.getX()-xIntersect0);
				double space1 = Math.abs(pos.getX()-xIntersect1);
				return Math.min(space0,space1)*2.0;
			}
			
		};
	}

	/**
	 * Angles run clockwise from 12 o'clock. PI/2 minus the angle converts them to the usual math
	 * angle, and y is negated for screen coordinates. The point sits mid-ring, or two thirds out
	 * for a full pie: inner 0, outer 90 and midAngle 0 give (0,-60).
	 */
	private Point getLabelHorzPosition(double startAngle, double endAngle) {
		double midAngle = startAngle + (endAngle-startAngle)/2;
		double midAngleCAST = TwoPI/4 - midAngle;
		double scaler = (_arcRadius[0] == 0) ? 0.67 : 0.5;
		double r = _arcRadius[0] + (_arcRadius[1]-_arcRadius[0])*scaler;
		return new Point(r*Math.cos(midAngleCAST), -r*Math.sin(midAngleCAST));
	}
	
	private static final double TwoPI = 2 * Math.PI;
	
	/**
	 * Crossing of line y with the slice edge at this angle, found by linear interpolation between
	 * the inner and outer edge points. The half-open test returns NaN when the line misses the
	 * edge, and also for a horizontal edge, which avoids dividing by zero.
	 */
	private double intersect(double angle, double y) {
		double angleCAST = TwoPI/4 - angle;
		double yCAST = -y;
		double r0 = _arcRadius[0], y0 = r0*Math.sin(angleCAST), r1 = _arcRadius[1], y1 = r1*Math.sin(angleCAST);
		if((yCAST >= y0 && yCAST < y1) || (yCAST >= y1 && yCAST < y0)) {
			double x0 = r0*Math.cos(angleCAST), x1 = r1*Math.cos(angleCAST);
			double x = x0 + (x1-x0)/(y1-y0)*(yCAST-y0);
			return x;
		}
		return Double.NaN;
	}
	
	/**
	 * Points on the circle at height y are at x=±sqrt(r²-y²). Each point's angle is mapped back to
	 * the clockwise-from-top convention in [0, 2PI) and kept only if it lies in [startAngle,
	 * endAngle). With r 50 and y 0, +50 lies at PI/2 and -50 at 3PI/2.
	 */
	private double[] intersect(double startAngle, double endAngle, double y, boolean isInner) {
		double[] intersects = {Double.NaN, Double.NaN};
		double r  = _arcRadius[isInner ? 0 : 1];
		if(Math.abs(y) < r) {
			double yCAST = -y;
			double x = Math.sqrt(r*r - yCAST*yCAST);
			double angle0 = Math.atan2(yCAST, x);
			double angle1 = Math.atan2(yCAST, -x);
			angle0 = TwoPI/4 - angle0;
			angle1 = TwoPI/4 - angle1;
			if(angle0 < 0) angle0 += TwoPI;
			if(angle1 < 0) angle1 += TwoPI;
			if(angle0 >= startAngle && angle0 < endAngle)
				intersects[0] = x;
			if(angle1 >= startAngle && angle1 < endAngle)
				intersects[1] = -x;
		}
		return intersects;
	}
	
	/**
	 * Arc length at the mean radius: a span of PI/6 with radii 40 and 100 gives about
	 * 0.524*70=36.7.
	 */
	private ValueFunction<? super SceneNode, ?> sliceHeight() {
		final PieComponentImpl self = this;
		return new ValueFunction<Object,Object>() {
			public Object getValue(Object context,Object d,int i,int t) {
				SliceData sliceData = (SliceData)self._sliceAccessor.getValue(d);
				return (Math.abs(sliceData.endAngle - sliceData.startAngle))*(self._arcRadius[0]+self._arcRadius[1])/2;
			}
		};
	}

	/**
	 * Polylines are fully opaque only for callout labels whose colour accessor yields a value;
	 * otherwise opacity is 1e-6.
	 */
	private ValueFunction<? super SceneNode, ?> polylineOpacity() {
		final PieComponentImpl self = this;
		return new ValueFunction<Object,Object>() {
			public Object getValue(Object context,Object data,int i,int t) {
				SliceData d = (SliceData)self._sliceAccessor.getValue(data);
				Object v = self._colorAccessor.getValue(d);
				return (self._labelLocation.equals("callout") && (v != null)) ? 1 : 1e-6;
			}
		};
	}
	
    /**
     * One factory serves the four tweens; type chooses the output string. Each create copies the
     * slice's angles and radii into an ArcData target. It then interpolates from the node's
     * "currentSlice" property, or from currentSliceData when the property is unset, and stores the
     * interpolator's value at 0.0 in both places.
     */
    private TransitionInterpolatorFactory<SceneNode> interpolate(final String type) {
    	final PieComponentImpl self = this;
    	return new TransitionInterpolatorFactory<SceneNode>() {
    		public Interpolator<?> create(final SceneNode context, final Object data,final int index,Object value) {
    			SliceData d = (SliceData)self._sliceAccessor.getValue(data);
    			ArcData arcData = new ArcData();
    			arcData.startAngle = d.startAngle;
    			arcData.endAngle = d.endAngle;
    			arcData.innerRadius = d.innerRadius;
    			arcData.outerRadius = d.outerRadius;
    			if(self.currentSliceData == null)
           			self.currentSliceData = arcData;
    			Object current = context.getProperty("currentSlice");
    			if(current == null)
    				current = self.currentSliceData;
    			final Interpolator<?> i = Rave.interpolate.create(current,arcData);
    			current = i.interpolate(0.0);
    			context.setProperty("currentSlice", current);
    			self.currentSliceData = current;
    			return new Interpolator<String>() {
					public String interpolate(double t) {
						// Any type other than slice, polyline or labelAnchor yields the label
						// transform.
						if(type.equals("slice"))
							return self.arc.getValue(context,i.interpolate(t),index,0);
                        if(type.equals("polyline"))
                        	return self.interpolatePolyline((ArcData)i.interpolate(t),index,t);
						if(type.equals("labelAnchor"))
							return self.interpolateLabelAnchor((ArcData)i.interpolate(t));
                        return self.interpolateLabelTransform((ArcData)i.interpolate(t),index,t);
					}
    			};
    		}
		};        		
    }
    
	private String interpolateLabelAnchor(ArcData sliceArc) {
		double midAngle = sliceArc.startAngle + (sliceArc.endAngle-sliceArc.startAngle)/2;
		// midAngle below PI is the right half of the pie, so text grows rightwards from its
		// anchor; on the left half it ends at the anchor.
		return (midAngle < Math.PI) ? "start" : "end";
	}
	
	private String interpolateLabelTransform(ArcData sliceArc, int index, double t) {
		final PieComponentImpl self = this;
		double midAngle = sliceArc.startAngle + (sliceArc.endAngle-sliceArc.startAngle)/2;
		if (self._labelLocation.equals("center")) {
			double[] pos = self.arc.centroid(sliceArc,index,0);
			// Text is turned to lie along the radius: midAngle 0 gives 270 degrees, and midAngle
			// PI/2 gives 360.
			double rotate = (midAngle < Math.PI) ? 270 : 90;
			return ("translate(" + pos[0] + "," + pos[1] + ")rotate(" + (rotate + midAngle * 180 / Math.PI) + ")");
		}
		else if (self._labelLocation.equals("centerHorizontal")) {
			Point pos = getLabelHorzPosition(sliceArc.startAngle, sliceArc.endAngle);
			return ("translate(" + pos.getX() + "," + pos.getY() + ")");
		}
		else {
			double[] pos = getCalloutLabelPosition(index, sliceArc, midAngle, t);
			return ("translate(" + pos[0] + "," + pos[1] + ")");
		}
	}

	/**
	 * Builds three points: the ring's outer edge at midAngle, then the radial x at the label arc
	 * paired with the label's y, so the line bends to meet a label that was pushed apart, then the
	 * label x minus 2 towards the centre.
	 */
	private String interpolatePolyline(ArcData sliceArc, int index, double t) {
		final PieComponentImpl self = this;
		double labelArcInnerRadius = ObjectConverter.toDouble(self.outerArc.innerRadius().getValue(self.outerArc,sliceArc,index,0));
		double midAngle = sliceArc.startAngle + (sliceArc.endAngle-sliceArc.startAngle)/2;
		double[] pos0 = new double[2];
		double[] pos1 = new double[2];
		pos0[0] = self._arcRadius[1]*Math.sin(midAngle);
		pos0[1] = -1*self._arcRadius[1]*Math.cos(midAngle);
		pos1[0] = pos0[0] + (labelArcInnerRadius-self._arcRadius[1])*Math.sin(midAngle);
		pos1[1] = pos0[1] - (labelArcInnerRadius-self._arcRadius[1])*Math.cos(midAngle); 
		
		double[] adjusted = getCalloutLabelPosition(index, sliceArc, midAngle, t);
		double offset = (2*((midAngle < Math.PI) ? 1 : -1));
		
		return pos0[0]+","+pos0[1]+","+pos1[0]+","+adjusted[1]+","+(adjusted[0]-offset)+","+adjusted[1];
	}
	
	/**
	 * x is ±labelArcInnerRadius by side, and nested rings step outwards by (level+1)*LABEL_SPACE:
	 * 50 at level 1 gives 90. y simplifies to -labelArcInnerRadius*cos(midAngle): 50 at midAngle
	 * PI/3 gives -25.
	 */
	private double[] getCalloutLabelPosition(int index, ArcData sliceArc, double midAngle, double t) {
		final PieComponentImpl self = this;
		double labelArcInnerRadius = ObjectConverter.toDouble(self.outerArc.innerRadius().getValue(self.outerArc,sliceArc,index,0));

        //If _maxLevel bigger than 1, the label position is not depend on angle. It based on the location of pie slice.  
        double posx = (_maxLevel == 1) ? ((midAngle < Math.PI) ? 1 : -1) *labelArcInnerRadius : ((midAngle < Math.PI) ? 1 : -1) *(labelArcInnerRadius + (_currentLevel+1)*LABEL_SPACE);
		double pieOuterRadius = ObjectConverter.toDouble(self.arc.outerRadius().getValue(self.arc,sliceArc,index,0));
		double posy = -1*pieOuterRadius*Math.cos(midAngle);
		posy -= (labelArcInnerRadius-pieOuterRadius)*Math.cos(midAngle);
        
		// Overlap is resolved only late in the tween, and index 0 restarts the pass. A label
		// collides when it is on the same side and within LABEL_SPACE of the last placed or last
		// raw y. Lower-half labels are pushed down, upper-half labels up: a previous placed y of
		// 30 and a raw 40 give 50. The result is then clamped to the bounds, which must be set.
		if(t > 0.8) {
			if(lastLabelPos == null || index == 0)
				lastLabelPos = new double[] {posx, posy, posy};
			else if(posx == lastLabelPos[0] && (Math.abs(posy-lastLabelPos[1]) < LABEL_SPACE || Math.abs(posy-lastLabelPos[2]) < LABEL_SPACE)) {
				lastLabelPos[0] = posx;
				lastLabelPos[2] = posy;
				if(midAngle > Math.PI/2 && midAngle < 3*Math.PI/2)
					posy = Math.max(posy, lastLabelPos[1]+LABEL_SPACE);
				else
					posy = Math.min(posy, lastLabelPos[1]-LABEL_SPACE);
				posy = Math.max(posy, -_bounds.height/2);
				posy = Math.min(posy, _bounds.height/2);
				lastLabelPos[1] = posy;
			}
			else {
				lastLabelPos[0] = posx;
				lastLabelPos[1] = posy;
				lastLabelPos[2] = posy;
			}
		}
		return new double[] {posx, posy};
	}

	public PieComponentImpl data(List<? extends Object> data) {
		// Copies the list into the ArrayEx that execute joins against.
		_data = ObjectConverter.listToArray((List<Object>) data);
		return this;
	}
	
    public PieComponentImpl valueAccessor(ValueFunction<Object,Object> valueAccessor) {
        _valueAccessor = valueAccessor;
        return this;
    }
    
    public PieComponentImpl labelAccessor(ValueFunction<Object,Object> labelAccessor) {
        _labelAccessor = labelAccessor;
        return this;
    }

    public PieComponentImpl labelHideTruncated(boolean hideTruncated) {
        _hideTruncatedLabels = hideTruncated;
        return this;
    }

    public PieComponentImpl labelFormatter(ValueFunction<Object,String> labelFormatter) {
        _labelFormatter = labelFormatter;
        return this;
    }
    
    public PieComponentImpl colorAccessor(SingleValueFunction<Object,Object> colorAccessor) {
        _colorAccessor = colorAccessor;
        return this;
    }
    
    public PieComponentImpl colorPalette(Palette colorPalette) {
        _colorPalette = colorPalette;
        return this;
    }
    
    public Palette colorPalette() {
    	return _colorPalette;
    }
    
    public PieComponentImpl bounds(RectStruct bounds) {
        _bounds = bounds;
        return this;
    }
    
    @Override
    public PieComponent labelLocation(String labelLocation) {
        _labelLocation = labelLocation;
        return this;
    }
    
    /**
     * Stored as given and applied only to level 0 on the next execute.
     */
    public PieComponentImpl donutRadius(double r) {
    	_donutRadius = r;
    	return this;
    }
    
    public PieComponentImpl currentLevel(int _currentLevel) {
		this._currentLevel = _currentLevel;
		return this;
	}

    public PieComponentImpl maxLevel(int _maxLevel) {
		this._maxLevel = _maxLevel;
		return this;
	}

	/**
	 * Needed when data are not SliceData themselves; every geometry helper reads angles through
	 * it.
	 */
	public PieComponentImpl sliceAccessor(SingleValueFunction<SliceData,Object> accessor) {
        _sliceAccessor = accessor;
        return this;
    }

	@Override
	public PieComponent borderWidth(String borderWidth) {
		this._borderWidth = borderWidth;
		return this;
	}

	@Override
	public PieComponent borderColor(String borderColor) {
		this._borderColor = borderColor;
		return this;
	}

	/**
	 * Passed to the label style helper and used to derive the default label colour.
	 */
	public PieComponentImpl labelFont(OMap<String, Object> _labelFontStyle) {
		this._labelFontStyle = _labelFontStyle;
		return this;
	}

	/**
	 * When true, center labels get a colour chosen to contrast with their slice; otherwise every
	 * label uses the default colour.
	 */
	public PieComponentImpl labelContrast(boolean labelContrast) {
		this._labelContrast = labelContrast;
		return this;
	}

	public PieComponentImpl labelShadow(boolean labelShadow) {
		this._labelShadow = labelShadow;
		return this;
	}

}
