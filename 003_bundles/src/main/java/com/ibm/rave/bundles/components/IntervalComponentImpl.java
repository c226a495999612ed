/*
 * Draws each datum as a rectangle that spans an interval on two scales, with optional text labels,
 * through a selection and data-join API. Callers set the component up with chained setters.
 * execute then joins the data array to element groups, creates shapes and labels for new data,
 * removes those for departed data, and animates fill, border, geometry and label placement.
 * Geometry comes from factory methods that return per-datum functions: each picks the dependent or
 * independent scale and accessor pair from the transpose flag, then returns a fixed base, a center
 * start or the real extent. A special transition string can split the animation into two nested
 * stages and can start new shapes from a center point.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.IntervalComponent;
import com.ibm.rave.bundles.utilities.BundleLabelDropper;
import com.ibm.rave.bundles.utilities.ColorUtil;
import com.ibm.rave.bundles.utilities.LabelStyleUtil;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.palette.Palette;

/**
 * Configuration lives in mutable fields that execute reads on every run; the data, both scales and
 * all four range accessors must be set before any shape is drawn.
 */
public class IntervalComponentImpl extends KeyedBundleComponentImpl<IntervalComponentImpl> implements IntervalComponent {

	/**
	 * Elements of this array are joined one to one with .element groups; a null array makes
	 * execute clear both layers.
	 */
	private Object[] _data;
	/**
	 * Wrapped as the join key only when the inherited getKey() returns null.
	 */
	private SingleValueFunction<Object,Object> _keyAccessor;
	/**
	 * The two independent accessors give the interval ends on the independent scale; the CTS enter
	 * start reads only the first of each pair.
	 */
	private SingleValueFunction<Object,Object> _independent1Accessor;
	private SingleValueFunction<Object,Object> _independent2Accessor;
	private CoordinateScaleImpl _independentScale;
	private SingleValueFunction<Object,Object> _dependent1Accessor;
	private SingleValueFunction<Object,Object> _dependent2Accessor;
	private CoordinateScaleImpl _dependentScale;
	private Palette _colorPalette;
	private SingleValueFunction<Object,Object> _labelAccessor;
	private SingleValueFunction<Object,Object> _valueAccessor;
	/**
	 * When set, labels skip the tiny-extent check and show the formatted label value, while a null
	 * label value still gives no text.
	 */
	private ValueFunction<Object,String> _labelFormatter = null;
	private boolean _transpose;
	private boolean _itemLabel;
	/**
	 * Handed to the label dropper on each labelled run; defaults to true.
	 */
	private boolean _itemOverlap = true;
	/**
	 * One dropper instance is reused across runs and reconfigured with _bounds each time.
	 */
	private final BundleLabelDropper _dropOverlap = new BundleLabelDropper();
	/**
	 * Yields one of the LABEL_POSITION_ constants per datum; the result is unboxed in the
	 * comparisons, so it must not be null.
	 */
	private ValueFunction<Object, Integer> _itemLabelPosition = null;
	private String _borderWidth = null;
	private String _borderColor = null;
	private String _labelLayerClass = ".element-label-group";
	private String _elementLayerClass = ".element-group";
	/**
	 * The label functions treat any value other than TOP or CENTER as bottom.
	 */
	public static final int LABEL_POSITION_TOP=0;
	public static final int LABEL_POSITION_CENTER=1;
	public static final int LABEL_POSITION_BOTTOM=2;
	/**
	 * Null selects the single-stage animation; other values are matched by exact string in
	 * isXYanimation and isCTShandling.
	 */
	private String _specialTransition;
	/**
	 * The default gives every element a delay of zero; a null function makes execute skip the
	 * delay call.
	 */
	private ValueFunction<Object,Number> _delay = new ValueFunction<Object,Number>() {
		@Override
		public Number getValue(Object context, Object data, int index, int groupIndex) {
			return (Number)0;
		}
	};
	/**
	 * Read on each labelled run for the label font and for the default label color.
	 */
	private OMap<String, Object> _labelFontStyle = new OMap<String, Object>();
	private RectStruct _bounds = null;
	private boolean _labelContrast = false;
	private boolean _labelShadow = false;
	private LabelStyleUtil _labelStyleUtil = new LabelStyleUtil();
	
	@Override
	public String type() {
		return "IntervalComponent";
	}
	
	@Override
	protected void execute(Selector selector) {
		preExecute();
		
		Selector elementGroupSelector = selector.selectAll(_elementLayerClass);
		Selector elementLabelGroupSelector = selector.selectAll(_labelLayerClass);
		// Falls back to drawing straight into the given selector when it already carries the
		// element layer class or when either layer group is absent, so shapes and labels then
		// share one parent.
		if (selector.classed(_elementLayerClass) || elementGroupSelector.size() == 0 || elementLabelGroupSelector.size()== 0) {
			// no groups found - just put nodes in selection
			elementGroupSelector = selector;
			elementLabelGroupSelector = selector;
		}
		
		// Any missing data, range accessor or scale leaves nothing to position, so all children of
		// both layers are removed and the run ends; the palette and label accessor are not checked
		// here.
		if (_data == null || _independent1Accessor == null || _independent2Accessor == null || _independentScale == null ||
		    _dependent1Accessor == null || _dependent2Accessor == null || _dependentScale == null) {
			elementGroupSelector.selectAll("*").remove();
			elementLabelGroupSelector.selectAll("*").remove();
			return;
		}
		
		// Captured so the anonymous functions below can read the component's fields.
		final IntervalComponentImpl self = this;
		
		// now create any functions that we need
		final ValueFunction<Object, Object> labelText = _labelFormatter == null ? 
				new ValueFunction<Object, Object>(){@Override
					public Object getValue(Object context, Object data, int index, int groupIndex) {
						// With no formatter the dependent extent is max upper minus min lower; if
						// it is under 0.001 the label is null, e.g. both dependent values at 20
						// give 20 - 20 = 0 and no text. The same 0.001 floor clamps rectangleSize.
						double _value1 = Math.max(ObjectConverter.toDouble(self._dependentScale.upper(self._dependent1Accessor.getValue(data))),
								ObjectConverter.toDouble(self._dependentScale.upper(self._dependent2Accessor.getValue(data))))
								- Math.min(ObjectConverter.toDouble(self._dependentScale.lower(self._dependent1Accessor.getValue(data))),
										ObjectConverter.toDouble(self._dependentScale.lower(self._dependent2Accessor.getValue(data))));
						if (_value1 < 0.001) {
							return null;
						}
						return self._labelAccessor.getValue(data);
					}} :
				new ValueFunction<Object, Object>(){@Override
						public Object getValue(Object context, Object data, int index, int groupIndex) {
							// The formatter receives the label value itself in place of the datum,
							// with the original context and indices.
							Object value = self._labelAccessor.getValue(data); 
							return value == null ? null : self._labelFormatter.getValue(context, value, index, groupIndex);
						}};
		// Null when no key accessor is set, which leaves the join to use its own default matching.
		final ValueFunction<Object, Object> keyFunction = _keyAccessor == null ? null : 
				new ValueFunction<Object,Object>() {@Override
					public Object getValue(Object context, Object datum, int index, int groupIndex) {
						return self._keyAccessor.getValue(datum);
					}};
		// Labels need both the flag and a label accessor; without the accessor, turning the flag
		// on has no effect.
		boolean labelsOn = _itemLabel && _labelAccessor != null;
		
		// Removes labels under the whole selector, including any left from an earlier labelled
		// run.
		if (!labelsOn) {
			// turn off item labels if they are not needed
			selector.selectAll("text.element-label").remove();
		}
		
		// do the general update - with key
		Selector elementSelector = elementGroupSelector.selectAll(".element").data(_data, getKey() != null ? getKey() : keyFunction);
		// Shapes whose datum left the data are removed at once, without a transition.
		elementSelector.exit().remove();
		
		// New shapes start with zero height at their y start. Untransposed on a linear dependent
		// scale, that start is the scale's lower value for 0, so bars grow out of the base. With a
		// CTS special transition, x starts at the center of the first independent value with width
		// 0.001.
		Selector elementEnter = elementSelector.enter().append("g").attr("class", "element");
		// Without a special transition, fromBase is passed for x, which only matters when
		// transposed, where x is the dependent axis.
		elementEnter.append("rect").attr("class", "element-shape").attr("x",  _specialTransition == null ? rectangleCoord(true, true, true) : rectangleCoord(true, false, true))
			.attr("width", _specialTransition == null ? rectangleSize(true, true, true) : rectangleSize(true, false, true))
			.attr("y", rectangleCoord(false, true, true))
			.attr("height", 0)
			.style("fill", _colorPalette);
		
		if (labelsOn) {
			Selector elementLabelSelector = elementLabelGroupSelector.selectAll(".element-label").data(_data, getKey() != null ? getKey() : keyFunction);
			elementLabelSelector.exit().remove();
			
			// New labels get their starting place from addLabels, and their text right away,
			// before the update pass moves them.
			addLabels(elementLabelSelector.enter().append("text")
				.attr("class", "element-label")).text(labelText);
		}
		// add the code that is always run
		Selector shapes = elementSelector.select(".element-shape");
			
		// When no transition applies the same selection comes back, so the identity test below
		// decides whether the cast to Transition is done.
		Selection<?> shapeTransition = Rave.transition(shapes);
		if (shapeTransition != shapes && _delay != null) {
			// only set the delay if there is a transition happening
			((Transition)shapeTransition).delay(_delay);
		}
		// Fill is reapplied on every run so that palette changes reach shapes that already exist.
		shapeTransition
			.style("fill", _colorPalette);
		
		updateBorder(shapeTransition, _borderWidth, _borderColor);
		
		// Looked up once per run; a null result means no font check is applied to labels.
		FontChecker fontChecker = (FontChecker) Rave.capabilities.extension("fontchecker");
		
		// Without a special transition all four attributes move in one stage. Only XY_CTS and
		// XY_STC take the y-first nested branch, and any other non-null string, including YX_CTS
		// and YX_STC, takes the x-first branch.
		if (_specialTransition == null)
		{
			// These calls pass false for fromBase and enter, so shapes end at their real extent on
			// both scales.
			shapeTransition
				.attr("x", rectangleCoord(true, false, false))
				.attr("width", rectangleSize(true, false, false))
				.attr("y", rectangleCoord(false, false, false))
				.attr("height", rectangleSize(false, false, false));
		}
		else if (isXYanimation())
		{
			// for these animations we want to change the y,height first and then change the x,width
			shapeTransition.attr("y", rectangleCoord(false, false, false))
				.attr("height", rectangleSize(false, false, false)).transition() //Nested transition - first change y,height and then change x,width param
				.attr("x", rectangleCoord(true, false, false))
				.attr("width", rectangleSize(true, false, false));
		}
		else
		{
			// for these animations we want to change the x,width first and then change the y,height
			shapeTransition.attr("x", rectangleCoord(true, false, false))
				.attr("width", rectangleSize(true, false, false)).transition() // Nested transition - first change x,width and then change y,height param
				.attr("y", rectangleCoord(false, false, false))
				.attr("height", rectangleSize(false, false, false));
		}
		
		// The callback runs on the shape transition, tagged "elements".
		if (_renderCallback != null)
		{
        	shapeTransition.call(_renderCallback, "elements");
		}	
		
		if (labelsOn) {
			// Labels are selected under the whole selector rather than only under the label group.
			Selector labels = selector.selectAll(".element-label");
			
			Selection<?> labelTransition = Rave.transition(labels);
			// The font check runs on the plain selection, not on the transition.
			if (fontChecker != null) {
				labels.call((RunFunction) fontChecker);
			}
			
			// As with shapes, a delay is set only when a distinct transition came back.
			if (labelTransition != labels && _delay != null) {
				// only set the delay if there is a transition happening
				((Transition)labelTransition).delay(_delay);
			}
			// Position, offset and anchor work together per datum, e.g. transposed with TOP:
			// anchor start at the max x edge plus .3em, so the text begins just past the shape's
			// end.
			labelTransition.attr("x",  getXPosition())
					.attr("dx",  getXOffset())
					.attr("y", getYPosition())
					.attr("dy",  getYOffset())
					.style("text-anchor", getAnchor());
			// Computed once and shared by the fixed-color function and by getLabelFill.
			final String labelColor = getDefaultLabelColor(_labelFontStyle);
			
			// With contrast on, each label's fill is chosen from its datum's palette color;
			// otherwise every label gets the default color.
			_labelStyleUtil.labelFont(_labelFontStyle).labelFillColor(_labelContrast ? getLabelFill() : new ValueFunction<SceneNode, String>(){
				@Override
				public String getValue(SceneNode context, Object data, int index, int groupIndex) {
					return labelColor;
				}}
			).labelShadow(_labelShadow);
			
			// The style helper is applied to the plain selection, not to the transition.
			labels.call(_labelStyleUtil);
			// Text is set again on every run, so it follows data changes; labelText may give null
			// for tiny extents.
			labelTransition.text(labelText);
			
			// The dropper runs last, once text and positions have been assigned, and gets the
			// overlap flag on each run.
			_dropOverlap.configureForDataLabels(_bounds);
			labelTransition.call(_dropOverlap, _itemOverlap);
		}
		
	}
	
	/**
	 * Sets where newly entered labels start: the shape center computed with fromBase and enter
	 * set, shifted by .3em and centered on x. The update pass later replaces x, y, dy and the
	 * anchor.
	 */
	private Selector addLabels(final Selector selector) {
		return selector.attr("x",  rectangleCenter(true, true, true))
				.attr("y", rectangleCenter(false, true, true))
				.attr("dy", ".3em")
				.style("text-anchor", "middle");
	}

	/*
	 * Function for text anchor
	 */
	private ValueFunction<Object,String> getAnchor()
	{
		final IntervalComponentImpl self = this;
		return new ValueFunction<Object, String> (){
					@Override
					public String getValue(Object context, Object data, int index, int groupIndex) {
						// The anchor only varies with position when transposed, where labels run
						// along x: TOP anchors at start, CENTER at middle and anything else at
						// end. Untransposed labels are always centered.
						if (self._transpose && self._itemLabelPosition != null){
						Integer labelPosition = self._itemLabelPosition.getValue(context, data, index, groupIndex);
						if (IntervalComponentImpl.LABEL_POSITION_TOP == labelPosition) {
							return "start";
						}else if (IntervalComponentImpl.LABEL_POSITION_CENTER == labelPosition) {
							return "middle";
						} else {
							return "end";
						}
						} else {
							return "middle";
						}
					}
		};
	}
	
	/**
	 * Builds the per-datum fill used when contrast is on; the transpose flag is not consulted
	 * here.
	 */
	private ValueFunction<SceneNode,String> getLabelFill(){
		final IntervalComponentImpl self = this;
		// The default color is read once when the function is built, not on each datum.
		final String labelColor = getDefaultLabelColor(_labelFontStyle);

		return new ValueFunction<SceneNode, String> (){
			@Override
			public String getValue(SceneNode context, Object data, int index, int groupIndex) {
				// With no position function every label gets a color contrasting with its shape's
				// palette fill.
				if (self._itemLabelPosition == null){
					return ColorUtil.getContrastColor(self._colorPalette.getValue(context, data, index, groupIndex), labelColor).toString();
				}else{

				// Only CENTER labels get the contrasting color; other positions keep the default
				// color.
				Integer labelPosition = self._itemLabelPosition.getValue(context, data, index, groupIndex);
				if (IntervalComponentImpl.LABEL_POSITION_CENTER == labelPosition) {
					return ColorUtil.getContrastColor(self._colorPalette.getValue(context, data, index, groupIndex), labelColor).toString();
				} else {
					return labelColor;
				}
				}
			}
		};
	}
	
	
	/*
	 * Function for text x offset
	 */
	private ValueFunction<Object, String> getXOffset()
	{
		final IntervalComponentImpl self = this;
		return new ValueFunction<Object, String>(){
			@Override
			public String getValue(Object context, Object data, int index, int groupIndex) {
				// Transposed: TOP starts the text .3em past the max x edge, BOTTOM ends it .3em
				// before the min x edge, and CENTER adds no shift.
				if (self._transpose && self._itemLabelPosition != null){
					Integer labelPosition = self._itemLabelPosition.getValue(context, data, index, groupIndex);
					if (IntervalComponentImpl.LABEL_POSITION_TOP == labelPosition) {
							return ".3em";
					} else if (IntervalComponentImpl.LABEL_POSITION_CENTER == labelPosition) {
							return "0em";
					} else {
							return "-.3em";
					}
				}else{
					return "0em";
				}
			}
		};
	}
	
	/*
	 * Function for text y offset
	 */
	private ValueFunction<Object, String> getYOffset()
	{
		final IntervalComponentImpl self = this;
		return new ValueFunction<Object, String>(){
			@Override
			public String getValue(Object context, Object data, int index, int groupIndex) {
				// Untransposed: TOP shifts -.3em from the min y edge, CENTER .3em from the
				// midpoint, and other positions 1.1em from the max y edge. The .3em default
				// matches the start set in addLabels.
				if (!self._transpose && self._itemLabelPosition != null){
					Integer labelPosition = self._itemLabelPosition.getValue(context, data, index, groupIndex);
					if (IntervalComponentImpl.LABEL_POSITION_TOP == labelPosition) {
							return "-.3em";
					} else if (IntervalComponentImpl.LABEL_POSITION_CENTER == labelPosition) {
							 return ".3em";
					} else {
							 return "1.1em";
					}
				}else{
					return ".3em";
				}
			}
		};
	}
	
	/*
	 * Function for text x Position
	 */
	private ValueFunction<Object, Number> getXPosition()
	{
		final IntervalComponentImpl self = this;
		return new ValueFunction<Object, Number>(){
			@Override
			public Number getValue(Object context, Object data, int index, int groupIndex) {
				// TOP uses the max of the upper x values (useMax), BOTTOM the min of the lower
				// values and CENTER the midpoint. The geometry function is rebuilt on each call,
				// so current field values are used.
				if (self._transpose && self._itemLabelPosition != null){
					Integer labelPosition = self._itemLabelPosition.getValue(context, data, index, groupIndex);
					if (IntervalComponentImpl.LABEL_POSITION_TOP == labelPosition) {
							return self.rectangleCoord(true, false, false, true).getValue(context, data, index, groupIndex);
					} else if (IntervalComponentImpl.LABEL_POSITION_CENTER == labelPosition) {
							return self.rectangleCenter(true, false, false).getValue(context, data, index, groupIndex);
					} else {
							return self.rectangleCoord(true, false, false, false).getValue(context, data, index, groupIndex);
					}
				}else{
					return self.rectangleCenter(true, false, false).getValue(context, data, index, groupIndex);
				}
					
			}
		};
	}
	
	/*
	 * Function for text y Position
	 */
	private ValueFunction<Object, Number> getYPosition()
	{
		final IntervalComponentImpl self = this;
		return new ValueFunction<Object, Number>(){
			@Override
			public Number getValue(Object context, Object data, int index, int groupIndex) {
				// Untransposed: TOP uses the min y edge, CENTER the midpoint and other positions
				// the max y edge, the opposite edges to TOP and BOTTOM in getXPosition.
				if (!self._transpose && self._itemLabelPosition != null){
					Integer labelPosition = self._itemLabelPosition.getValue(context, data, index, groupIndex);
					if (IntervalComponentImpl.LABEL_POSITION_TOP == labelPosition) {
							return self.rectangleCoord(false, false, false).getValue(context, data, index, groupIndex);
					} else if (IntervalComponentImpl.LABEL_POSITION_CENTER == labelPosition) {
							return self.rectangleCenter( false, false, false).getValue(context, data, index, groupIndex);
					} else {
							return self.rectangleCoord( false, false, false, true).getValue(context, data, index, groupIndex);
					}
				}else{
					return self.rectangleCenter( false, false, false).getValue(context, data, index, groupIndex);
				}
					
			}
		};
	}
	
	
	/*
	 * Function for the coordinates of the range start
	 */
	private ValueFunction<Object,Number> rectangleCoord(final boolean xdim, final boolean fromBase, final boolean enter)
	{
		// Defaults useMax to false, so the result is the smaller of the two lower edges.
		return rectangleCoord(xdim, fromBase, enter, false);
	}
	private ValueFunction<Object,Number> rectangleCoord(final boolean xdim, final boolean fromBase, final boolean enter, final boolean useMax)
	{
		// xdim == _transpose picks the scale: untransposed, x (xdim true) uses the independent
		// scale and y the dependent one; transposing swaps them.
		final boolean useDependent = xdim == _transpose;
		final CoordinateScaleImpl scale = useDependent ? _dependentScale : _independentScale;
		// in the case of linear dependent axis start from base
		if (fromBase && useDependent && _dependentScale.isLinear()) {
			// The base value is computed once and shared by every datum.
			final Number value = scale.lower(0D);
			return new ValueFunction<Object,Number>() {
				@Override
				public Number getValue(Object context, Object data, int index, int groupIndex) {
					return value;
				}
			};
		} else {
			final SingleValueFunction<Object,Object> accessor1 = useDependent ? _dependent1Accessor : _independent1Accessor;
			final SingleValueFunction<Object,Object> accessor2 = useDependent ? _dependent2Accessor : _independent2Accessor;

			// in the case of enter & CTS animations start from the center
			if (enter && isCTShandling()) {
				return new ValueFunction<Object,Number>() {
					@Override
					public Number getValue(Object context, Object data, int index, int groupIndex) {
						return scale.center(accessor1.getValue(data));
					}
				};
			} else {
				return new ValueFunction<Object,Number>() {
					@Override
					public Number getValue(Object context, Object data, int index, int groupIndex) {
						// Example: upper values 80 and 50 give 80 with useMax; lower values 30 and
						// 60 give 30 otherwise, so the order of the two accessors does not matter.
						if (useMax) {
							return Math.max(ObjectConverter.toDouble(scale.upper(accessor1.getValue(data))), ObjectConverter.toDouble(scale.upper(accessor2.getValue(data))));
						} else {
							return Math.min(ObjectConverter.toDouble(scale.lower(accessor1.getValue(data))), ObjectConverter.toDouble(scale.lower(accessor2.getValue(data))));
						}
					}
				};
			}
		}
	}

	/**
	 * Size of the rectangle along one dimension: the extent between the values
	 * of the two accessors on that dimension's scale, never less than 0.001
	 */
	private ValueFunction<Object, Number> rectangleSize(final boolean xdim, final boolean fromBase, final boolean enter)
	{
		final boolean useDependent = xdim == _transpose;
		final CoordinateScaleImpl scale = useDependent ? _dependentScale : _independentScale;
		// in the case of linear dependent axis then the range to start with is 0
		// OR in the case of enter & CTS then the range to start with is 0
		if ((fromBase && useDependent && _dependentScale.isLinear()) || (enter && isCTShandling())) {
			return new ValueFunction<Object,Number>() {
				@Override
				public Number getValue(Object context, Object data, int index, int groupIndex) {
					return 0.001;
				}
			};
		}
		else
		{
			final SingleValueFunction<Object,Object> accessor1 = useDependent ? _dependent1Accessor : _independent1Accessor;
			final SingleValueFunction<Object,Object> accessor2 = useDependent ? _dependent2Accessor : _independent2Accessor;
			
			return new ValueFunction<Object,Number>() {
				@Override
				public Number getValue(Object context, Object data, int index, int groupIndex) {
					// Example: uppers 80 and 50 with lowers 30 and 60 give 80 - 30 = 50; equal
					// ends give 0, which is raised to 0.001.
					return Math.max(0.001, Math.max(ObjectConverter.toDouble(scale.upper(accessor1.getValue(data))), ObjectConverter.toDouble(scale.upper(accessor2.getValue(data)))) -
							Math.min(ObjectConverter.toDouble(scale.lower(accessor1.getValue(data))),ObjectConverter.toDouble(scale.lower(accessor2.getValue(data)))));
				}
			};
		}
	}
	
	/**
	 * True only for the two XY modes; a null transition string gives false.
	 */
	private final boolean isXYanimation(){
		return "XY_CTS".equals(_specialTransition) ||
			    "XY_STC".equals(_specialTransition);
	}
	
	/**
	 * True for the two center-start modes, which change the enter geometry in rectangleCoord,
	 * rectangleSize and rectangleCenter.
	 */
	private final boolean isCTShandling(){
		return "XY_CTS".equals(_specialTransition) ||
				"YX_CTS".equals(_specialTransition);
	}
	
	/**
	 * Center of the rectangle along one dimension; the dependent axis is used
	 * when xdim equals _transpose, otherwise the independent axis
	 */
	private ValueFunction<Object,Number> rectangleCenter(final boolean xdim, final boolean fromBase, final boolean enter)
	{
		final boolean useDependent = xdim == _transpose;
		final CoordinateScaleImpl scale = useDependent ? _dependentScale : _independentScale;
		// in the case of linear dependent axis start from base 
		if (fromBase && useDependent && _dependentScale.isLinear()) {
			// Same base value as rectangleCoord, so labels start where their shapes start on a
			// linear dependent scale.
			final Number value = scale.lower(0D);
			return new ValueFunction<Object,Number>() {
				@Override
				public Number getValue(Object context, Object data, int index, int groupIndex) {
					return value;
				}
			};
		} else {
			final SingleValueFunction<Object,Object> accessor1 = useDependent ? _dependent1Accessor : _independent1Accessor;
			final SingleValueFunction<Object,Object> accessor2 = useDependent ? _dependent2Accessor : _independent2Accessor;
			
			// in the case of enter & CTS animations start from the center
			if (enter && isCTShandling()) {
				// Reads only the first accessor, matching rectangleCoord's CTS start.
				return new ValueFunction<Object,Number>() {
					@Override
					public Number getValue(Object context, Object data, int index, int groupIndex) {
						return ObjectConverter.toDouble(scale.center(accessor1.getValue(data)));
					}
				};
			} else {
				return new ValueFunction<Object,Number>() {
					@Override
					public Number getValue(Object context, Object data, int index, int groupIndex) {
						// Example: max upper 80 and min lower 30 give (80 + 30) / 2 = 55.
						double val = (Math.max(ObjectConverter.toDouble(scale.upper(accessor1.getValue(data))), ObjectConverter.toDouble(scale.upper(accessor2.getValue(data)))) + 
								  Math.min(ObjectConverter.toDouble(scale.lower(accessor1.getValue(data))), ObjectConverter.toDouble(scale.lower(accessor2.getValue(data)))))
								  / 2D;
						// A NaN midpoint becomes 0, so the attribute always receives a number.
						if (Double.isNaN(val)) {
							val = 0D;
						}
						return val;
					}
				};
			}
		}
		
	}

	/**
	 * Each setter stores its argument and returns this so calls can be chained; nothing is checked
	 * until execute runs.
	 */
	public IntervalComponentImpl data(Object[] data) {
		_data = data;
		return this;
	}

	public IntervalComponentImpl keyAccessor(SingleValueFunction<Object, Object> keyAccessor) {
		_keyAccessor = keyAccessor;
		return this;
	}

	public IntervalComponentImpl independent1Accessor(SingleValueFunction<Object, Object> independent1Accessor) {
		_independent1Accessor = independent1Accessor;
		return this;
	}

	public IntervalComponentImpl independent2Accessor(SingleValueFunction<Object, Object> independent2Accessor) {
		_independent2Accessor = independent2Accessor;
		return this;
	}

	public IntervalComponentImpl independentScale(CoordinateScaleImpl independentScale) {
		_independentScale = independentScale;
		return this;
	}

	public IntervalComponentImpl dependent1Accessor(SingleValueFunction<Object, Object> dependent1Accessor) {
		_dependent1Accessor = dependent1Accessor;
		return this;
	}

	public IntervalComponentImpl dependent2Accessor(SingleValueFunction<Object, Object> dependent2Accessor) {
		_dependent2Accessor = dependent2Accessor;
		return this;
	}

	public IntervalComponentImpl dependentScale(CoordinateScaleImpl dependentScale) {
		_dependentScale = dependentScale;
		return this;
	}

	public IntervalComponentImpl colorPalette(Palette colorPalette) {
		_colorPalette = colorPalette;
		return this;
	}

	public IntervalComponentImpl labelAccessor(SingleValueFunction<Object, Object> labelAccessor) {
		_labelAccessor = labelAccessor;
		return this;
	}

	public IntervalComponentImpl labelFormatter(ValueFunction<Object, String> labelFormatter) {
		_labelFormatter = labelFormatter;
		return this;
	}

	/**
	 * Swaps which screen axis each scale drives, and which label functions respond to
	 * _itemLabelPosition.
	 */
	public IntervalComponentImpl transpose(boolean transpose) {
		_transpose = transpose;
		return this;
	}

	@Override
	public IntervalComponent itemLabel(boolean itemLabel) {
		_itemLabel = itemLabel;
		return this;
	}
	
	@Override
	public IntervalComponent itemLabelPosition(ValueFunction<Object,Integer> labelPosition){
		_itemLabelPosition = labelPosition;
		return this;
	}

	@Override
	public IntervalComponent itemOverlap(boolean _itemOverlap) {
		this._itemOverlap = _itemOverlap;
		return this;
	}

	public IntervalComponentImpl valueAccessor(SingleValueFunction<Object, Object> valueAccessor) {
		_valueAccessor = valueAccessor;
		return this;
	}
	
	/* special handling for animations use case 
	 * the supported scenarios are: XY_STC YX_STC XY_CTS YX_CTS
	 * 		X or Y     -  The axis (X /Y) in which the Center transition might be applied.
	 * 		S or C     -  The specific transition ->
	 * 						S: (Start) Start the transition from the base of the axis.
	 * 						C: (Center) Start the transition from the center of the axis.
	 * 		T          -  Always Transition.			
	 */
	public IntervalComponentImpl specialTransition(String specialTransition) {
		_specialTransition = specialTransition;
		return this;
	}

	/**
	 * Passing null turns off the delay in execute for both shapes and labels.
	 */
	public IntervalComponentImpl delay(ValueFunction<Object, Number> delayFunction) {
		_delay = delayFunction;
		return this;
	}

	@Override
	public IntervalComponent borderWidth(String width) {
		_borderWidth = width;
		return this;
	}

	@Override
	public IntervalComponent borderColor(String color) {
		_borderColor = color;
		return this;
	}

	public IntervalComponentImpl labelFont(OMap<String, Object> labelFontStyle) {
		_labelFontStyle = labelFontStyle;
		return this;
	}

	@Override
	public IntervalComponentImpl bounds(RectStruct bounds) {
		// Handed to the overlap dropper on each labelled run; it may stay null.
		_bounds = bounds;
		return this;
	}

	@Override
	public IntervalComponentImpl labelLayerClassName(String className) {
		// Used directly as a selectAll selector in execute, like the default .element-label-group.
		_labelLayerClass = className;
		return this;
	}

	@Override
	public IntervalComponentImpl elementLayerClassName(String className) {
		_elementLayerClass = className;
		return this;
	}

	public IntervalComponentImpl labelContrast(boolean labelContrast) {
		// When true, getLabelFill supplies per-datum contrasting colors in place of the fixed
		// default.
		_labelContrast = labelContrast;
		return this;
	}
	/*
	 * Add drop shadow to textLabels
	 */
	public IntervalComponentImpl labelShadow(boolean labelShadow){
		// Handed to the label style helper on each labelled run.
		_labelShadow = labelShadow;
		return this;
	}
}
