/*
 * Draws one SVG symbol path per data item, plus optional text labels, into a selector tree, and
 * animates each redraw with transitions. Chained setters store configuration in fields, and
 * execute reads all of it on each call. execute binds _data to paths and labels keyed by getKey(),
 * appends entering nodes at their start position and size, then moves them to their final ones.
 * Position, size, fill, anchor and offsets come from ValueFunction closures that read accessors
 * and scales per datum, falling back to the midpoint of the bounds and to _defaultSize. Calling
 * symbol() keeps the previous value, and execute compares the two to decide how to animate a
 * change of shape.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.PointComponent;
import com.ibm.rave.bundles.utilities.BundleLabelDropper;
import com.ibm.rave.bundles.utilities.ColorUtil;
import com.ibm.rave.bundles.utilities.LabelStyleUtil;
import com.ibm.rave.bundles.utilities.PathUtils;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.Symbol;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.library.framework.internal.CSSConverter;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.palette.Palette;
import com.ibm.rave.library.property.CommonPropertyConstants;

import java.util.List;

public class PointComponentImpl extends KeyedBundleComponentImpl<PointComponentImpl>
		implements PointComponent {

	/**
	 * Class of the second path layer, which is drawn only for the donutPlus symbol; execute
	 * removes it whenever another symbol is in use.
	 */
	public static final String SECONDARY_ELEMENT = "element-shape-secondary";
	private Object[] _data;
	private SingleValueFunction<Object, Object> _independentAccessor;
	private CoordinateScaleImpl _independentScale;
	private SingleValueFunction<Object, Object> _dependentAccessor;
	private CoordinateScaleImpl _dependentScale;
	private Palette _colorPalette;
	private SingleValueFunction<Object, Object> _sizeAccessor;
	private AbstractScale<?,?> _sizeScale;
	private SingleValueFunction<Object, Object> _labelAccessor;
	private ValueFunction<Object, String> _labelFormatter;
	private OMap<String, Object> _labelFontStyle = new OMap<String, Object>();
	/**
	 * Plot rectangle. It gives the midpoint when an accessor or scale is missing, and it
	 * configures the overlap dropper. execute does nothing but clear when it is null and any
	 * accessor or scale is unset.
	 */
	private RectStruct _bounds;
	private boolean _transpose;
	/**
	 * Symbol size used when there is no size accessor or scale, or when the accessor returns null.
	 * Label offsets take its square root, so the default 400 gives 20 / 2 = 10, plus 5 padding =
	 * 15px.
	 */
	private double _defaultSize;
	private String _symbol;
	/**
	 * Symbol in effect before the last symbol() call; execute fades the paths when it differs from
	 * _symbol.
	 */
	private String _prevSymbol;
	private boolean _itemLabel;
	private boolean _itemOverlap;
	private final BundleLabelDropper _dropOverlap;
	private String _effect;
	private String _borderWidth;
	private String _borderColor;
	
	/**
	 * Both layer class values are passed straight to selectAll as selectors, which is why the
	 * defaults carry a leading dot.
	 */
	private String _labelLayerClass = ".element-label-group";
	private String _elementLayerClass = ".element-group";
	
	/**
	 * Gives one of the LABEL_POSITION_* codes for each datum. When null, labels are anchored
	 * "middle" with dx 0em and dy 0.3em.
	 */
	private ValueFunction<Object, Integer> _itemLabelPosition = null;
	private boolean _labelContrast = false;
	private boolean _labelShadow = false;
	private LabelStyleUtil _labelStyleUtil;
	
	//label location
	public static final int LABEL_POSITION_TOP = 0;
	/**
	 * Codes read by getAnchor, getXOffset, getYOffset and getLabelFill; any other integer gets the
	 * same handling as center.
	 */
	public static final int LABEL_POSITION_CENTER = 1;
	public static final int LABEL_POSITION_BOTTOM = 2;
	public static final int LABEL_POSITION_LEFT = 3;
	public static final int LABEL_POSITION_RIGHT = 4;
	public static final int LABEL_POSITION_TOP_RIGHT = 5;
	
	public PointComponentImpl() {
		_data = null;
		_independentAccessor = null;
		_independentScale = null;
		_dependentAccessor = null;
		_dependentScale = null;
		_colorPalette = null;
		_sizeAccessor = null;
		_sizeScale = null;
		_labelAccessor = null;
		_labelFormatter = null;
		_bounds = null;
		_transpose = false;
		// Default symbol size; see _defaultSize for how it turns into label offsets.
		_defaultSize = 400.0;
		_symbol = null;
		_prevSymbol = null;
		_itemLabel = true;
		_itemOverlap = true;
		_effect = null;
		_dropOverlap = new BundleLabelDropper();
		_borderWidth = null;
		_borderColor = null;
		_labelStyleUtil = new LabelStyleUtil();
		
		// Registers the two custom symbol types globally, once. The contains checks skip
		// registration when another instance already did it; donutPlus is drawn using donut-thin
		// as its ring.
		if(!Rave.svg.symbolTypes.contains("donutPlus"))
			Rave.svg.symbolCreator("donutPlus", CommonPropertyConstants.DONUT_PLUS);
		if(!Rave.svg.symbolTypes.contains("donut-thin"))
			Rave.svg.symbolCreator("donut-thin", CommonPropertyConstants.DONUT_THIN);
	}
	
	@Override
	public String type() {
		return "PointComponent";
	}

	protected void execute(Selector root) {
		preExecute();
		
		// Shapes and labels go into their own layer groups when the root has both of them.
		Selector elementGroupSelector = root.selectAll(_elementLayerClass);
		Selector labelGroupSelector = root.selectAll(_labelLayerClass);
		
		// Falls back to drawing shapes and labels directly under root when root is itself the
		// element layer or either group is absent.
		if ((root.classed(_elementLayerClass)) || (elementGroupSelector.size()==0) || (labelGroupSelector.size() == 0)){
			elementGroupSelector = root;
			labelGroupSelector = root;
		}

		// With bounds set, a missing accessor or scale falls back to the midpoint. Without bounds,
		// all four are needed, because the midpoint would read fields of a null rectangle.
		// Otherwise everything drawn earlier is cleared.
		if (_data == null || ((_bounds == null) && (_independentAccessor == null || _independentScale == null || _dependentAccessor == null
					|| _dependentScale == null))) {
			elementGroupSelector.selectAll("*").remove();
			labelGroupSelector.selectAll("*").remove();
			return;
		}
		final PointComponentImpl self = this;
		
		// Enter transforms may start on the dependent zero baseline for the fromBase effects; the
		// final transform always uses the data values.
		ValueFunction<Object, String> enterTransform = pointTransform(true);
		final ValueFunction<Object, String> finalTransform = pointTransform(false);

		List<Symbol> symbols = new ArrayEx<Symbol> ();
		// A null symbol clears every shape and leaves the symbol list empty, so the loop below is
		// skipped while labels are still handled.
		if (_symbol == null)
			elementGroupSelector.selectAll("*").remove();
		else if (_symbol.equals("donutPlus")) {
			Symbol s = new Symbol().type("circle");
			symbols.add(s);
			s = new Symbol().type("donut-thin");
			symbols.add(s);
		} else {
			Symbol s = new Symbol().type(_symbol);
			symbols.add(s);
			// remove 2nd layer if prev is donutPlus
			elementGroupSelector.selectAll("." + SECONDARY_ELEMENT).remove();
		}
		for (int i=0; i<symbols.size(); i++) {
			// The first symbol goes in the element-shape layer and the second in the secondary
			// layer, each with its own keyed join.
			String type = (i == 0)? "element-shape" : SECONDARY_ELEMENT;
	
			Selector shapes = elementGroupSelector.selectAll("." + type)
					.data(_data, getKey());
			shapes.exit().remove();
			final Symbol symbol = symbols.get(i);
			final ValueFunction<Object, Object> fillStyle = symbolFill(type);
			// Entering paths get the same color for fill and stroke with a zero stroke width, so
			// any visible border comes only from updateBorder on the transition.
			shapes.enter().append("path")
					.attr("class", type)
					.attr("transform", enterTransform)
					.attr("d", symbol.size(enterSize(_defaultSize, type)))
					.style("fill", fillStyle)
					.style("stroke", fillStyle)
					.style("stroke-width", "0px");
			// Existing and entering paths move together to the final transform and fill.
			Selection<?> s = Rave.transition(shapes)
							.attr("transform", finalTransform)
							.style("fill", fillStyle);
			updateBorder(s, _borderWidth, _borderColor);
			
			// The Symbol is reused, so its size is changed only after the enter "d" attribute has
			// been evaluated with the enter size.
			symbol.size(finalSize(_defaultSize, type)); 
			// handle transition from donut to point
			if (_prevSymbol != null && !_prevSymbol.equals(_symbol))
				PathUtils.fadeOutIn(s, symbol);			
			else
				s.attr("d", symbol);
		}
		// item labels
		if(_itemLabel && _labelAccessor != null){
			// The label layer is looked up again here, falling back to root only when it is
			// absent.
			Selector elementLabelGroupSelector = root.selectAll(_labelLayerClass);
			if (elementLabelGroupSelector.size()==0){
				elementLabelGroupSelector = root;
			}
			Selector labels = elementLabelGroupSelector.selectAll(".element-label").data(_data, getKey());
			labels.exit().remove();
			// The formatter, when set, is applied only to non-null values, so a null label value
			// stays null.
			ValueFunction<Object, Object> labelText = 
				(_labelFormatter==null) ? 
					new ValueFunction<Object, Object>() {
						public Object getValue(Object context, Object data, int index, int offset) {
							return self._labelAccessor.getValue(data);
						}
					} :
					new ValueFunction<Object, Object>() {
						public Object getValue(Object context, Object data, int index, int offset) {
							Object v = self._labelAccessor.getValue(data);
							return (v==null) ? null : self._labelFormatter.getValue(context, v, index, offset);
						}
					}; 
			// Optional font-checking extension, applied to the labels only when the capability
			// provides it.
			FontChecker fontChecker = (FontChecker) Rave.capabilities.extension("fontchecker");
			
			// Entering labels start at the enter position, which is the baseline for the fromBase
			// effects, and then transition to the data position.
			labels.enter().append("text").attr("class", "element-label").attr("x", positionX(true)).attr("y", positionY(true)).attr("dx", getXOffset()).attr("dy", getYOffset()).style("text-anchor", getAnchor()).text(labelText);
			final String labelColor = getDefaultLabelColor(_labelFontStyle);
			// With contrast on, the fill is picked per label by getLabelFill; otherwise every
			// label gets the default color taken from the font style.
			_labelStyleUtil.labelFont(_labelFontStyle).labelFillColor(
				_labelContrast ? getLabelFill() : 
					new ValueFunction<SceneNode, String>(){
						public String getValue(SceneNode context, Object data, int index, int offset){
							return labelColor;
						}
					}
			).labelShadow(_labelShadow);
			
			labels.call(_labelStyleUtil);
			if(fontChecker != null){
				labels.call((RunFunction) fontChecker);
			}
			
			Selection<?> labelTransition = Rave.transition(labels);
			labelTransition.attr("x", positionX(false)).attr("y", positionY(false)).attr("dx", getXOffset()).attr("dy", getYOffset()).style("text-anchor",getAnchor()).text(labelText);
			// The dropper is configured with the current bounds, then run on the label transition
			// with the _itemOverlap flag.
			_dropOverlap.configureForDataLabels(_bounds);
			labelTransition.call(_dropOverlap, _itemOverlap);
		} else { // remove the item labels
			Selector elementLabelGroupSelector = root.selectAll(_labelLayerClass);
			if (elementLabelGroupSelector.size()==0){
				elementLabelGroupSelector = root;
			}
			elementLabelGroupSelector.selectAll("text.element-label").remove();
		}
	}
	
	/**
	 * Returns white for the secondary ring of donutPlus. Otherwise it returns the palette color
	 * for the datum, or null when there is no palette. It reads _symbol, so _symbol must not be
	 * null when it runs.
	 */
	private final ValueFunction<Object, Object> symbolFill(final String type) {
		final PointComponentImpl self = this;
		return new ValueFunction<Object, Object>() {
			public Object getValue(Object context, Object d, int index, int offset) {
				if (self._symbol.equals("donutPlus") && type.equals(SECONDARY_ELEMENT))
					return "white";
				return (self._colorPalette == null) ? null : (self._colorPalette.getValue(null, d, 0, 0));
			}
		};
	}

	/**
	 * Builds "translate(x,y)" per datum. Without transpose the independent value is x: independent
	 * 50 and dependent 120 give "translate(50,120)". Transposed, the same datum gives
	 * "translate(120,50)".
	 */
	private final ValueFunction<Object, String> pointTransform(boolean enter) {
		boolean useDependentZero = enter && ("fromBase".equals(_effect) || "growfromBase".equals(_effect));
		final ValueFunction<Object, Number> dependent = useDependentZero ? dependentZero() : dependent();
		final ValueFunction<Object, Number> independent = independent();
		if (_transpose) {
			return new ValueFunction<Object, String>() {
				public String getValue(Object context, Object data, int index, int offset) {
					return "translate(" + dependent.getValue(context, data, index, offset) + "," + independent.getValue(context, data, index, offset) + ")";
				}
			};
		} else {
			return new ValueFunction<Object, String>() {
				public String getValue(Object context, Object data, int index, int offset) {
					return "translate(" + independent.getValue(context, data, index, offset) + "," + dependent.getValue(context, data, index, offset) + ")";
				}
			};
		}
	}

	/**
	 * Picks the same axis as pointTransform for x, so a label's anchor point matches its symbol's
	 * center.
	 */
	private final ValueFunction<Object, Number> positionX(boolean enter) {
		boolean useDependentZero = enter && ("fromBase".equals(_effect) || "growfromBase".equals(_effect));
		final ValueFunction<Object, Number> dependent = useDependentZero ? dependentZero() : dependent();
		final ValueFunction<Object, Number> independent = independent();
		if (_transpose) {
			return new ValueFunction<Object, Number>() {
				public Number getValue(Object context, Object data, int index, int offset) {
					return dependent.getValue(context, data, index, offset);
				}
			};
		} else {
			return new ValueFunction<Object, Number>() {
				public Number getValue(Object context, Object data, int index, int offset) {
					return independent.getValue(context, data, index, offset);
				}
			};
		}
	}
	
	/**
	 * The y counterpart of positionX: the dependent value unless transposed.
	 */
	private final ValueFunction<Object, Number> positionY(boolean enter) {
		boolean useDependentZero = enter && ("fromBase".equals(_effect) || "growfromBase".equals(_effect));
		final ValueFunction<Object, Number> dependent = useDependentZero ? dependentZero() : dependent();
		final ValueFunction<Object, Number> independent = independent();
		if (_transpose) {
			return new ValueFunction<Object, Number>() {
				public Number getValue(Object context, Object data, int index, int offset) {
					return independent.getValue(context, data, index, offset);
				}
			};
		} else {
			return new ValueFunction<Object, Number>() {
				public Number getValue(Object context, Object data, int index, int offset) {
					return dependent.getValue(context, data, index, offset);
				}
			};
		}		
	}
	
	/**
	 * Without an accessor or scale, every point sits at the middle of the bounds on the
	 * independent axis. For example, x=10 and width=200 give 110, and transpose uses y and height
	 * instead. Otherwise the scale's center of the accessor value is used.
	 */
	private final ValueFunction<Object, Number> independent() {
		if (_independentAccessor == null || _independentScale == null) {
			final Double midpoint = (_transpose)? (_bounds.y + _bounds.height/2.0) : (_bounds.x + _bounds.width/2.0);
			return new ValueFunction<Object, Number>() {
				public Number getValue(Object context, Object data, int index, int offset) {
					return midpoint;
				}
			};
		} else {
			final PointComponentImpl self = this;
			return new ValueFunction<Object, Number>() {
				public Number getValue(Object context, Object data, int index, int offset) {
					return self._independentScale.center(self._independentAccessor.getValue(data));
				}
			};
		}
	}
	
	/**
	 * Mirror of independent() for the dependent axis. Its fallback uses the vertical midpoint, or
	 * the horizontal one when transposed.
	 */
	private final ValueFunction<Object, Number> dependent() {
		if (_dependentAccessor == null || _dependentScale == null) {
			final Double midpoint = (_transpose) ? (_bounds.x + _bounds.width/2.0) : (_bounds.y + _bounds.height/2.0);
			return new ValueFunction<Object, Number>() {
				public Number getValue(Object context, Object data, int index, int offset) {
					return midpoint;
				}
			};
		} else {
			final PointComponentImpl self = this;
			return new ValueFunction<Object, Number>() {
				public Number getValue(Object context, Object data, int index, int offset) {
					return self._dependentScale.center(self._dependentAccessor.getValue(data));
				}
			};
		}
	}
	
	/**
	 * The baseline is the scale's position of 0, and only for a linear dependent scale. Any other
	 * scale falls back to dependent(), so such points enter at their data position.
	 */
	private final ValueFunction<Object, Number> dependentZero() {
		if (_dependentScale == null || !_dependentScale.isLinear())
			return dependent();
		final PointComponentImpl self = this;
		return new ValueFunction<Object, Number>() {
			public Number getValue(Object context, Object data, int index,	int offset) {
				return self._dependentScale.center((double)0);
			}
		};
	}
	
	/**
	 * The grow effects start symbols at size 0 and let the transition expand them. The other
	 * effects enter at the final size.
	 */
	private final ValueFunction<Object, Double> enterSize(double size, String type) {
		return ("grow".equals(_effect) || "growfromBase".equals(_effect))? new ValueFunction<Object, Double>() {
			public Double getValue(Object context, Object data, int index,	int offset) {
				return (double)0;
			}
		} : finalSize(size, type);
	}
	
	/**
	 * ratio is 0.6 only when the symbol is donutPlus and type is the secondary class; default 400
	 * then gives 240. A null value from the size accessor falls back to size * ratio.
	 */
	private final ValueFunction<Object, Double> finalSize(double size, String type) {
		final PointComponentImpl self = this;
		final double ratio = (self._symbol.equals("donutPlus") && type.equals(SECONDARY_ELEMENT)) ? 0.6 : 1.0;
		
		if (_sizeAccessor == null || _sizeScale == null)
			return new ValueFunction<Object, Double>() {
				public Double getValue(Object context, Object d, int index,	int offset) {
					return size * ratio;
				}
			};
		else
			return new ValueFunction<Object, Double>() {
				public Double getValue(Object context, Object d, int index, int offset) {
					Object v = self._sizeAccessor.getValue(d);
					return (v != null)? ObjectConverter.toDouble(self._sizeScale.getValue(null, v, 0, 0))*ratio: size * ratio;
				}
			};
	}
	
	/**
	 * Left-positioned labels end at their point, while right and top-right labels start at it.
	 * Top, bottom, center and unknown codes are centered.
	 */
	private ValueFunction<Object, String> getAnchor(){
		final PointComponentImpl self = this;
		return new ValueFunction<Object, String>(){
			public String getValue(Object context, Object data, int index, int offset){
				if(self._itemLabelPosition == null)
					return "middle";
				
				Integer labelPosition = self._itemLabelPosition.getValue(context, data, index, offset);
				if(PointComponentImpl.LABEL_POSITION_TOP == labelPosition.intValue() || PointComponentImpl.LABEL_POSITION_BOTTOM == labelPosition.intValue()
				   || PointComponentImpl.LABEL_POSITION_CENTER == labelPosition.intValue())
					return "middle";
				else if(PointComponentImpl.LABEL_POSITION_LEFT == labelPosition.intValue())
					return "end";
				else if(PointComponentImpl.LABEL_POSITION_RIGHT == labelPosition.intValue() || PointComponentImpl.LABEL_POSITION_TOP_RIGHT == labelPosition.intValue())
					return "start"; 
				else
					return "middle";
			}
		};
	}
	
	/**
	 * The contrast color is computed against the element color only for center-positioned labels
	 * with a palette. Every other label, and any null palette color, gets the default color.
	 */
	private ValueFunction<SceneNode, String> getLabelFill(){
		final PointComponentImpl self = this;
		final String labelColor = getDefaultLabelColor(_labelFontStyle);
		return new ValueFunction<SceneNode, String>(){
			public String getValue(SceneNode context, Object data, int index, int offset){
				if(self._colorPalette != null && self._itemLabelPosition != null){
					Integer labelPosition = self._itemLabelPosition.getValue(context, data, index, offset);
					
					if(PointComponentImpl.LABEL_POSITION_CENTER == labelPosition.intValue()){
						Object elementColor = self._colorPalette.getValue(context, data, index, offset);
						if(elementColor != null)
							return ColorUtil.getContrastColor(elementColor, labelColor).toString();
					}
					
				}
				
				return labelColor;
			}
		};
	}

	/**
	 * Moves a label sideways by half the square root of the symbol size, plus 5px padding for left
	 * and right. With size 400, left gives "-15.0px" and top-right gives "10.0px". Here finalSize
	 * receives the symbol name as its type argument.
	 */
	private ValueFunction<Object, String> getXOffset() {
		final PointComponentImpl self = this;
		return new ValueFunction<Object, String>() {
			public String getValue(Object context, Object data, int index, int offset) {
				final double padding = 5;

				if (self._itemLabelPosition == null)
					return "0em";

				Integer labelPosition = self._itemLabelPosition.getValue(context, data, index, offset);
				
				//offset the label in pixels by half the element size
				
				if (PointComponentImpl.LABEL_POSITION_LEFT == labelPosition.intValue()) {
					return "-" + (Math.sqrt(self.finalSize(_defaultSize, self._symbol).getValue(context, data, index, offset)) / 2.0 + padding) + "px";
				} else if( PointComponentImpl.LABEL_POSITION_RIGHT == labelPosition.intValue()) {
					return "" + (Math.sqrt(self.finalSize(_defaultSize, self._symbol).getValue(context, data, index, offset)) / 2.0 + padding) + "px";
				} else if( PointComponentImpl.LABEL_POSITION_TOP_RIGHT == labelPosition.intValue()){
					return "" + (Math.sqrt(self.finalSize(_defaultSize, self._symbol).getValue(context, data, index, offset)) / 2.0) + "px";	
				} else {
					return "0em";
				}
			}
		};
	}
	
	/**
	 * Top labels rise by half the square root of the size plus padding. Bottom labels also add one
	 * em, converted to pixels by CSSConverter. Top-right rises by half the square root only; other
	 * positions keep 0.3em.
	 */
	private ValueFunction<Object, String> getYOffset() {
		final PointComponentImpl self = this;
		return new ValueFunction<Object, String>() {
			public String getValue(Object context, Object data, int index, int offset) {
				final double padding = 5;

				if (self._itemLabelPosition == null)
					return "0.3em";

				Integer labelPosition = self._itemLabelPosition.getValue(context, data, index, offset);
				
				if (PointComponentImpl.LABEL_POSITION_TOP == labelPosition.intValue()) {
					return "-" + (Math.sqrt(self.finalSize(_defaultSize, self._symbol).getValue(context, data, index, offset)) / 2.0 + padding) + "px";
				} else if (PointComponentImpl.LABEL_POSITION_BOTTOM == labelPosition.intValue()) {
					double fontHeight = CSSConverter.convertCSSSizeToPixelNumber("1em",100.0,10.0);
					return "" + (Math.sqrt(self.finalSize(_defaultSize, self._symbol).getValue(context, data, index, offset))/2.0 + fontHeight + padding) + "px";
				} else if(PointComponentImpl.LABEL_POSITION_TOP_RIGHT == labelPosition.intValue()) {
					return "-" + (Math.sqrt(self.finalSize(_defaultSize, self._symbol).getValue(context, data, index, offset))/2.0) + "px";	
				} else {
					return "0.3em"; // no extra offset for center, left and right
				}
			}
		};
	}
	
	/**
	 * Stores the array reference; execute joins it by getKey() on each run, and null clears the
	 * output.
	 */
	public PointComponentImpl data(Object[] data){
		this._data = data;
		return this;
	}
    
	public PointComponentImpl independentAccessor(SingleValueFunction<Object, Object> independentAccessor){
		this._independentAccessor = independentAccessor;
		return this;
	}
    
	public PointComponentImpl independentScale(CoordinateScaleImpl independentScale) {
		this._independentScale = independentScale;
		return this;
	}
    
	public PointComponentImpl dependentAccessor(SingleValueFunction<Object, Object> dependentAccessor) {
		this._dependentAccessor = dependentAccessor;
		return this;
	}
    
	public PointComponentImpl dependentScale(CoordinateScaleImpl dependentScale) {
		this._dependentScale = dependentScale;
		return this;
	}
    
	public PointComponentImpl colorPalette(Palette colorPalette) {
		this._colorPalette = colorPalette;
		return this;
	}
    
	public PointComponentImpl sizeAccessor(SingleValueFunction<Object, Object> sizeAccessor) {
		this._sizeAccessor = sizeAccessor;
		return this;
	}
    
	public PointComponentImpl sizeScale(AbstractScale<?,?> sizeScale) {
		this._sizeScale = sizeScale;
		return this;
	}
    
	public PointComponentImpl labelAccessor(SingleValueFunction<Object, Object> labelAccessor) {
		this._labelAccessor = labelAccessor;
		return this;
	}
    
	public PointComponentImpl labelFormatter(ValueFunction<Object, String> labelFormatter) {
		this._labelFormatter = labelFormatter;
		return this;
	}
    
	public PointComponentImpl itemLabelPosition(ValueFunction<Object, Integer> labelPosition) {
		this._itemLabelPosition = labelPosition;
		return this;
	}
    
	public PointComponentImpl bounds(RectStruct bounds){
		this._bounds = bounds;
		return this;
	}
    
	public PointComponentImpl transpose(boolean transpose){
		this._transpose = transpose;
		return this;
	}
    
	public PointComponent defaultSize(double defaultSize) {
		this._defaultSize = defaultSize;
		return this;
	}

	public PointComponent itemLabel(boolean itemLabel) {
		this._itemLabel = itemLabel;
		return this;
	}

	public PointComponentImpl labelFont(OMap<String, Object> labelFont) {
		this._labelFontStyle = labelFont;
		return this;
	}

	public PointComponent itemOverlap(boolean itemOverlap) {
		this._itemOverlap = itemOverlap;
		return this;
	}

	/**
	 * Each call moves the current symbol into _prevSymbol. Setting the same symbol twice therefore
	 * makes the two equal, and the next execute transitions "d" without fading.
	 */
	public PointComponent symbol(String symbol) {
		this._prevSymbol = this._symbol;
		this._symbol = symbol;
		return this;
	}

	public PointComponentImpl effect(String effect) {
		this._effect = effect;
		return this;
	}

	public PointComponent borderWidth(String borderWidth) {
		this._borderWidth = borderWidth;
		return this;
	}

	public PointComponent borderColor(String borderColor) {
		this._borderColor = borderColor;
		return this;
	}
	/**
	 * The name is used as a selector for the label layer, so it needs the leading dot, as the
	 * default does.
	 */
	public PointComponent labelLayerClassName(String className) {
		_labelLayerClass  = className;
		return this;
	}
	
	/**
	 * Also compared with root.classed in execute to decide whether root is itself the element
	 * layer.
	 */
	public PointComponent elementLayerClassName(String className) {
		_elementLayerClass  = className;
		return this;
	}
	
	/**
	 * Turns on per-label contrast colors from getLabelFill; this affects only center-positioned
	 * labels.
	 */
	public PointComponentImpl labelContrast(boolean labelContrast){
		this._labelContrast = labelContrast;
		return this;
	}
	
	public PointComponentImpl labelShadow(boolean labelShadow){
		this._labelShadow = labelShadow;
		return this;
	}
}
