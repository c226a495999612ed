/*
 * Renders a circle-packing chart: execute binds the data to an element layer and a label layer,
 * reshapes existing bubbles, and enters new ones at the centre of the bounds. When clipping is on
 * it shortens each label until it fits its bubble, then animates bubbles and labels to their pack
 * positions. clickAction zooms towards one node by interpolating a view (x, y, diameter) and
 * re-placing, re-sizing and re-truncating everything on each frame. State is shared between
 * execute and the zoom tween through _view, _g and _labelInfos. So data, bounds and the pack-node
 * accessor must be set before execute, and a zoom needs an earlier execute.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.PackedBubbleComponent;
import com.ibm.rave.bundles.utilities.ColorUtil;
import com.ibm.rave.bundles.utilities.FontPropertyParser;
import com.ibm.rave.bundles.utilities.LabelStyleUtil;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.Point3;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.interpolate.Interpolator;
import com.ibm.rave.core.layout.PackNode;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.Symbol;
import com.ibm.rave.core.transition.Tween;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.library.palette.Palette;

public class PackedBubbleComponentImpl extends KeyedBundleComponentImpl<PackedBubbleComponentImpl> implements
		PackedBubbleComponent {

	/**
	 * Items passed one by one through _packNodeAccessor; execute reads size() and item 0
	 * unguarded, so this must be set before execute.
	 */
	private ArrayEx<?> _data;
	private Palette _colorPalette;
	/**
	 * Milliseconds used only as the zoom transition duration in clickAction.
	 */
	private int _dur;
	private boolean _itemLabel;
	/**
	 * When true, labels are measured and cut down with "..." to fit their bubble; when false the
	 * plain label text is shown.
	 */
	private boolean _clipItemLabel;
	/**
	 * When true, the element at index 0 gets fill and stroke opacity 0.
	 */
	private boolean _hideRoot;
	/**
	 * Its x/y offset every node position, and its centre is the entry point; min(width, height)
	 * sets the zoom scale.
	 */
	private RectStruct _bounds;
	private ValueFunction<Object, Object> _labelAccessor;
	private ValueFunction<Object, String> _labelFormatter;
	
	private static class ShapeTypeValueFunction implements ValueFunction<Object, String>{

		private final SingleValueFunction<Object, Object> _sizeAccessor;
		
		ShapeTypeValueFunction(SingleValueFunction<Object, Object> sizeAccessor){
			_sizeAccessor = sizeAccessor;
		}

		@Override
		@SwiftMethodOverload(skipParameters=1)
			public String getValue(Object context, Object data,
					int index, int groupIndex) {
				// With no size accessor every datum is drawn as a circle, which is the state the
				// constructor sets up.
				if(_sizeAccessor == null){
					return "circle";
				}
				Number size = ObjectConverter.asDouble((((SingleValueFunction<Object, Object>)_sizeAccessor).getValue(data)));
				if(size == null){
					return "circle";
				}
				final double val = size.doubleValue();
				// Example: size 5 gives "circle", 0 gives "donutPlus", -2 gives "donut-thin"; a
				// NaN also falls to the last branch.
				if (val > 0) {
					return "circle";
				} else if (val == 0) {
					return "donutPlus";
				} else {
					return "donut-thin";
				}
			}
		
	}
	
	
	/**
	 * The default casts each datum straight to PackNode, so raw data must already be PackNodes
	 * unless another accessor is given.
	 */
	private SingleValueFunction<PackNode, Object> _packNodeAccessor = DEFAULT_PACKNODE_ACCESSOR; 
	private SingleValueFunction<Object, Object> _sizeAccessor;
	/**
	 * Current zoom view as centre x, centre y and visible diameter (z); reset to the first node by
	 * execute, updated every zoom frame.
	 */
	private Point3 _view;
	/**
	 * Selector from the latest execute, reused by the zoom tween to find elements and labels.
	 */
	private Selector _g;
	private ValueFunction<Object, String> _shapeTypeFn;
	private String _borderWidth;
	private String _borderColor;
	private OMap<String, Object> _labelFontStyle = new OMap<String, Object>();
	private String _labelLayerClass = ".element-label-group";
	private String _elementLayerClass = ".element-group";
	private boolean _labelContrast = false;
	private boolean _labelShadow;
	private LabelStyleUtil _labelStyleUtil;
	

	public PackedBubbleComponentImpl() {
		super();
		_data = null;
		_colorPalette = null;
		_dur = 1000;
		_itemLabel = true;
		_clipItemLabel = false;
		_hideRoot = false;
		_labelAccessor = null;
		_g = null;
		_sizeAccessor = null;
		// The initial shape function has no size accessor, so every shape is a circle until
		// execute installs one built from _sizeAccessor.
		_shapeTypeFn = new ShapeTypeValueFunction(null);
		_borderWidth = null;
		_borderColor = null;
		_labelStyleUtil = new LabelStyleUtil();
		
	}

	public PackedBubbleComponentImpl sizeAccessor(SingleValueFunction<Object, Object> sizeAccessor) {
		this._sizeAccessor = sizeAccessor;
		return this;
	}
	
	@Override
	public String type() {
		return "PackedBubbleComponent";
	}

	public PackedBubbleComponentImpl labelFont(String labelFont) {
		// Replaces the whole font style map, so earlier font settings are not merged.
		this._labelFontStyle = FontPropertyParser.parseCSSFont(labelFont);
		return this;
	}

	/**
	 * Fitting state of one label: len is the number of characters kept, delta is the step
	 * direction (-1 shrink, 0 not started, 1 grow), and done stops further steps.
	 */
	private class LabelInfo {
		public final String text;
		public final double maxWidth;
		public int len;
		public int delta;
		public boolean done;

		public LabelInfo(String _text, int _len, double _maxWidth, boolean _done) {
			text = _text;
			len = _len;
			maxWidth = _maxWidth;
			done = _done;
			delta = 0;
		}
	}

	/**
	 * Indexed [groupIndex][index]; filled by the fitting filter in execute and read by
	 * truncateLabelText, including during zoom.
	 */
	private ArrayEx<ArrayEx<LabelInfo>> _labelInfos = new ArrayEx<ArrayEx<LabelInfo>>();

	@Override
	protected void execute(Selector g) {
		preExecute();
		_g = g;
		Selector elementGroupSelector = g.selectAll(_elementLayerClass);
		Selector labelGroupSelector = g.selectAll(_labelLayerClass);
		
		// Empty data clears both layers and returns before _labelInfos or _view are touched, so a
		// later zoom still sees the previous view.
		if (_data.size() == 0) {
			elementGroupSelector.selectAll("*").remove();
			labelGroupSelector.selectAll("*").remove();
			return;
		}

		_labelInfos.clear();

		// compute the initial view
		PackNode node0 = _packNodeAccessor.getValue(_data.get(0));
		// z is the diameter (2r) so the zoom scale is min(bounds width, height) / z.
		_view = new Point3(node0.x, node0.y, node0.r * 2);

		Selector elements = elementGroupSelector.selectAll("g.element").data(
				_data.toArray(), getKey());
		final PackedBubbleComponentImpl self = this;
		// The previous shape function is kept so exiting bubbles shrink with the shape types they
		// had.
		ValueFunction<Object, String> oldShapeTypeFn = this._shapeTypeFn;
		this._shapeTypeFn = new ShapeTypeValueFunction(_sizeAccessor);
		
		// Runs before enter so only existing paths are redrawn with the new types at their current
		// area; the transition below then animates the size.
		switchShapes(elements);
		// New groups start at the bounds centre and are later moved by the transition to their
		// node positions.
		Selector elementEnter = elements.enter()
				.append("g")
				.attr("class", "element")
				.attr("transform", "translate (" + (_bounds.x + _bounds.width / 2) + "," + (_bounds.y + _bounds.height / 2) + ")");
		// Entered paths start with size 0 so they grow from nothing.
		elementEnter.append("path").attr("class", bubbleClass())
			.classed("element-shape", true)
			.attr("d", Rave.svg.symbol().type(_shapeTypeFn).size(0.0))
			.style("fill-opacity", bubbleOpacity())
			.style("stroke-opacity", bubbleStrokeOpacity());

		// labels
		Selector labels = labelGroupSelector.selectAll(".packed-element-label").data(_data,
						getKey());
		labels.enter()
				.append("text")
				.attr("dy", ".3em")
				.attr("class", "packed-element-label")
				.style("text-anchor", "middle")
				.style("fill-opacity", 1e-06)
				.attr("transform",
						"translate (" + (_bounds.x + _bounds.width / 2) + "," + (_bounds.y + _bounds.height / 2) + ")");

		// fit the labels to the size of the bubbles...
		Selector rest = !self._clipItemLabel ? null : labels.text(labelText()).filter(
				new ValueFunction<SceneNode, Boolean>() {
					@Override
					public Boolean getValue(SceneNode context, Object data,
							int index, int groupIndex) {
						// The outer list gets an inner list for each group when that group is
						// first seen.
						if (groupIndex >= self._labelInfos.length()){
							self._labelInfos.set(groupIndex, new ArrayEx<LabelInfo>());
						}

						PackNode d = self._packNodeAccessor.getValue(data);
						// Parents and data-less nodes get no LabelInfo, and a null entry renders
						// as an empty string in truncateLabelText.
						if (d.data == null || d.children != null) {
							// skip parents
							return false;
						}

						// measure and decide the label text length that may fit
						RaveRect bbox = context.getBBox();
						// Diameter minus text height leaves padding; e.g. r=30 and height 12 give
						// maxWidth 48.
						double maxWidth = Math.max(d.r*2 - bbox.height, 0);
						String text = context.getText();
						int textLen = text.length();
						// Proportional first guess: 20 chars at width 100 with maxWidth 48 gives
						// floor(20*0.48)=9, and since it doesn't fit it drops to 8.
						int len = textLen == 0 ? 0
								: (int) Math.floor(textLen * (maxWidth / bbox.width));
						boolean textFits = len >= textLen;
						if (!textFits) {
							len--;
						}

						self._labelInfos.get(groupIndex).set(index,
								new LabelInfo(text, len, maxWidth, textFits));

						return !textFits; // keep only the labels that don't fit yet
					}
				});

		// step each label's length until its text fits the bubble
		ValueFunction<SceneNode, Boolean> localOptimizer = new ValueFunction<SceneNode, Boolean>() {
			@Override
			public Boolean getValue(SceneNode context, Object data,
					int index, int groupIndex) {
				// Labels without an entry or already settled leave the loop.
				LabelInfo info = self._labelInfos.get(groupIndex).get(index);
				if (info == null || info.done) {
					return false;
				}

				double maxWidth = info.maxWidth;
				double width = context.getBBox().width;
				// A zero-width budget or an exact match ends fitting at the current length.
				if (maxWidth == 0 || width == maxWidth) {
					info.done = true;
					return false;
				}

				// The first call only picks a direction from the measured width; later calls move
				// len by one until the width crosses maxWidth, and growing past it steps back one.
				switch (info.delta) {
				case -1: // shrinking
					if (width < maxWidth) {
						info.done = true;
						return false;
					}
					break;

				case 0: // starting point
					info.delta = width < maxWidth ? 1 : -1;
					break;

				case 1: // growing
					if (width > maxWidth) {
						info.len--; // go back
						info.done = true;
						return false;
					}
					break;
				}

				// Shrinking stops at zero length, which truncateLabelText renders as "".
				if (info.len <= 0 && info.delta == -1) {
					// done
					info.done = true;
					return false;
				}

				info.len += info.delta;
				return true;
			}
		};

		// optimizing
		while (rest != null && !rest.empty()) {
			rest = labels.text(truncateLabelText(1)).filter(localOptimizer);
		}

		// let the real font renderer to fine tune
		FontChecker fontChecker = (FontChecker)Rave.capabilities.extension("fontchecker");
		
		// The "fontchecker" extension is optional; when present it is run after fitting and again
		// after styling.
		if (fontChecker != null) {
			labels.call((RunFunction) fontChecker);
		}
		
		// Sets the final fitted text at zoom factor 1.
		labels.text(truncateLabelText(1));

		// //////////////////////////////////
		// animate with the final results
		// //////////////////////////////////

		Rave.transition(elements).attr("transform", getTransform());

		Rave.transition(labels)
				.style("fill-opacity", _itemLabel ? 1 : 1e-06)
				.attr("transform", getTransform());
		// Paths grow to area pi*r^2 and take their fill from the palette.
		Selection<?> s = Rave.transition(elements.select("path"));
			s.attr("d", sizeShapes(1))
				.style("fill", _colorPalette);
		updateBorder(s, _borderWidth, _borderColor);

		// Exiting paths fade and shrink to size 0 with the old shape types, then their groups and
		// labels are removed.
		Rave.transition(elements.exit().select("path"))
				.style("fill-opacity", 1e-06)
				.attr("d", Rave.svg.symbol().type(oldShapeTypeFn).size(0.0));
		
		Rave.transition(elements.exit()).remove();
		Rave.transition(labels.exit())
				.style("fill-opacity", 1e-06)
				.remove();
				
		// Without contrast every label gets this one colour; with contrast getLabelFill picks a
		// colour for each bubble.
		final String labelColor = getDefaultLabelColor(_labelFontStyle);
		_labelStyleUtil.labelFont(_labelFontStyle).labelFillColor(_labelContrast ? getLabelFill() : 
			new ValueFunction<SceneNode, String>(){

				@Override
				public String getValue(SceneNode context, Object data, int index, int groupIndex) {
					return labelColor;
				}
		}).labelShadow(_labelShadow);
		labels.call(_labelStyleUtil);
		
		if (fontChecker != null) {
			labels.call((RunFunction) fontChecker);
		}
	}

	/**
	 * Two passes: the first records every area pi*(min(w,h)/2)^2 before any path changes (e.g. a
	 * 20x20 box gives 100pi), the second shifts them off in the same order.
	 */
	private void switchShapes(Selector elements) {
		final PackedBubbleComponentImpl self = this;
		Selector paths = elements.select("path");
		final ArrayEx<Double> sizes = new ArrayEx<Double>();
		paths.each(new CallbackFunction<SceneNode>() {
			@Override
			public void run(SceneNode context, Object d, int index, int groupIndex) {
				RaveRect bBox = context.getBBox();
				sizes.add(Math.pow(Math.min(bBox.width, bBox.height) / 2, 2)
						* Math.PI);
			}
		}).each(new CallbackFunction<SceneNode>() {
			@Override
			public void run(SceneNode context, Object data, int index, int groupIndex) {
				Selector node = Rave.select(context);
				node.attr("d",
						Rave.svg.symbol().type(self._shapeTypeFn)
								.size(sizes.shift()));
			}
		});
	}

	/**
	 * Leaves and parents get different classes so they can be styled apart.
	 */
	private ValueFunction<Object, Object> bubbleClass() {
		final PackedBubbleComponentImpl self = this;
		return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data,
					int index, int groupIndex) {
				PackNode node = self._packNodeAccessor.getValue(data);
				return node.children == null ? "packed-bubble-child"
						: "packed-bubble-parent";
			}
		};
	}

	/**
	 * Leaves are opaque (1.0) and parents 0.25; with _hideRoot the element at index 0 gets 0.
	 */
	private ValueFunction<? super SceneNode, ?> bubbleOpacity() {
	final PackedBubbleComponentImpl self = this;
		
		if(_hideRoot){
			return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				return index == 0 ? 0.0 : (self._packNodeAccessor.getValue(data).children == null ? 1.0 : 0.25) ;
			}
		};
		}
		else{
		return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				return (self._packNodeAccessor.getValue(data).children == null ? 1.0 : 0.25) ;
			}
		};
		}
	}
	
	/**
	 * With _hideRoot the stroke at index 0 is hidden; all other strokes are opaque.
	 */
	private ValueFunction<? super SceneNode, ?> bubbleStrokeOpacity() {
		
		if(_hideRoot){
			return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				return (index == 0 ? 0.0 : 1.0) ;
			}
		};
		}
		else{
		return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				return 1.0 ;
			}
		};
		}
	}

	/**
	 * Node coordinates are relative to the bounds, so the bounds origin is added.
	 */
	private ValueFunction<Object, Object> getTransform() {
		final PackedBubbleComponentImpl self = this;
		return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data,
					int index, int groupIndex) {
				PackNode node = self._packNodeAccessor.getValue(data);
				return "translate (" + (self._bounds.x  + node.x) + ","
						+ (self._bounds.y + node.y) + ")";
			}
		};
	}

	/**
	 * Null when labels are off or no accessor is set; the formatter is applied only to non-null
	 * accessor values.
	 */
	private ValueFunction<Object, Object> labelText() {
		final PackedBubbleComponentImpl self = this;
		return _itemLabel && _labelAccessor != null ? (
				_labelFormatter ==null?
					_labelAccessor: new ValueFunction<Object, Object>() {
					@Override
					public Object getValue(Object context, Object data,
							int index, int groupIndex) {
						Object v = self._labelAccessor.getValue(context, data, index, groupIndex);
						return v == null ? null : self._labelFormatter.getValue(context, v, index, groupIndex);
					}
		}): null;
	}

	/**
	 * zoomFactor scales the kept length: len 8 at k=2 shows up to 16 characters whole, or else the
	 * first 16 plus "...".
	 */
	private ValueFunction<Object, Object> truncateLabelText(
			final double zoomFactor) {
		final PackedBubbleComponentImpl self = this;
		return !self._clipItemLabel ? labelText()
				: new ValueFunction<Object, Object>() {
					@Override
					public Object getValue(Object context, Object data,
							int index, int groupIndex) {
						LabelInfo info = self._labelInfos.get(groupIndex)
								.get(index);
						return info == null || info.len <= 0 ? "" : (info.text.length() <= info.len * zoomFactor
								? info.text : info.text
								.substring(0, (int) Math.round(info.len*zoomFactor)) + "...");
					}
				};
	}

	/**
	 * Picks a contrast colour against the bubble's palette colour, and falls back to the default
	 * label colour when there is no palette or colour.
	 */
	private ValueFunction<SceneNode, String> getLabelFill() {
		final PackedBubbleComponentImpl self = this;
		final String labelColor = getDefaultLabelColor(_labelFontStyle);
		 
		return new ValueFunction<SceneNode, String>(){
	
			@Override
			public String getValue(SceneNode context, Object data, int index, int groupIndex) {
				if (self._colorPalette == null) {
					return labelColor;
				}
				Object elementColor = self._colorPalette.getValue(context, data, index, groupIndex);
				if ( elementColor != null) {
					return ColorUtil.getContrastColor(elementColor, labelColor).toString();
				}
				return labelColor;
			}
		};
	}
	

	/**
	 * Symbol area is pi*(r*k)^2; e.g. r=10 and k=2 give 400pi.
	 */
	private Symbol sizeShapes(final double k) {
		final PackedBubbleComponentImpl self = this;
		return Rave.svg
				.symbol()
				.type(_shapeTypeFn)
				.size(new ValueFunction<Object, Double>() {
					@Override
					public Double getValue(Object context, Object data,
							int index, int groupIndex) {
						return Math.pow(ObjectConverter
								.toDouble((self._packNodeAccessor.getValue(data).r * k)),
								2)
								* Math.PI;
					}
				});
	}

	/**
	 * Replaces the data used by the next execute.
	 */
	public PackedBubbleComponentImpl data(ArrayEx<? extends Object> data) {
		this._data = data;
		return this;
	}

	public PackedBubbleComponentImpl colorPalette(Palette colorPalette) {
		this._colorPalette = colorPalette;
		return this;
	}

	public PackedBubbleComponentImpl duration(int dur) {
		this._dur = dur;
		return this;
	}

	@Override
	public PackedBubbleComponentImpl itemLabel(boolean itemLabel) {
		this._itemLabel = itemLabel;
		return this;
	}

	public PackedBubbleComponentImpl clipItemLabels(boolean clip) {
		this._clipItemLabel = clip;
		return this;
	}

	public PackedBubbleComponentImpl hideRoot(boolean hideRoot) {
		this._hideRoot = hideRoot;
		return this;
	}

	public PackedBubbleComponentImpl bounds(RectStruct bounds) {
		this._bounds = bounds;
		return this;
	}

	public PackedBubbleComponentImpl labelAccessor(
			ValueFunction<Object, Object> _labelAccessor) {
		this._labelAccessor = _labelAccessor;
		return this;
	}
	
	public PackedBubbleComponentImpl labelFormatter(
			ValueFunction<Object, String> labelFormatter) {
		this._labelFormatter = labelFormatter;
		return this;
	}

	public PackedBubbleComponentImpl labelContrast(boolean labelContrast) {
		this._labelContrast = labelContrast;
		return this;
	}
	
	public PackedBubbleComponentImpl labelShadow(boolean labelShadow) {
		this._labelShadow = labelShadow;
		return this;
	}

	public PackedBubbleComponentImpl packNodeAccessor(SingleValueFunction<PackNode, Object> accessor) {
		this._packNodeAccessor = accessor;
		return this;
	}

	@SwiftMethodOverload(skipParameters=1)
	public void clickAction(Object data) {
		// Starts a transition of _dur milliseconds whose "zoom" tween moves the view to the
		// clicked node.
		Rave.transition().duration(_dur).tween("zoom", getZoomTween(data));
	}

	private ValueFunction<SceneNode, Tween<SceneNode>> getZoomTween(Object data) {
		final PackedBubbleComponentImpl self = this;
		// The target node is read once at click time; the interpolator starts from _view as it is
		// when the tween is created.
		final PackNode node = _packNodeAccessor.getValue(data);
		return new ValueFunction<SceneNode, Tween<SceneNode>>() {
			@Override
			public Tween<SceneNode> getValue(SceneNode context, Object data, int index, int groupIndex) {
				final Interpolator<?> i = Rave.interpolateZoom.create(self._view,
						new Point3(node.x, node.y, node.r * 2));
				return new Tween<SceneNode>() {
					@Override
					public void tween(SceneNode context, double t) {
						// Each frame sets k from the interpolated diameter: bounds 400x300 with
						// z=100 give k=3; positions, label lengths and sizes all use that k.
						Point3 v = (Point3) i.interpolate(t);
						double k = Math.min(self._bounds.width,
								self._bounds.height) / v.getZ();
						// Stored so a later zoom continues from this frame's view.
						self._view = v;

						final Selector node = self._g.selectAll(".element")
								.attr("transform", self.getZoomTransform(k, v));
						self._g.selectAll(".packed-element-label").attr("transform",
								self.getZoomTransform(k, v));
						self._g.selectAll(".packed-element-label").text(
								self.truncateLabelText(k));
						node.select("path").attr("d", self.sizeShapes(k));
					}
				};
			}
		};
	}

	private ValueFunction<? super SceneNode, ?> getZoomTransform(final double k, Point3 v) {
		final PackedBubbleComponentImpl self = this;
		return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				PackNode node = self._packNodeAccessor.getValue(data);
				// Puts the view centre at the bounds centre: with x 0, width 400, view x 50, node
				// x 60 and k 3, x = 200 + 30 = 230.
				double x = self._bounds.x+ self._bounds.width / 2 - (v.getX() - node.x) * k;
				double y = self._bounds.y+ self._bounds.height / 2 - (v.getY() - node.y)
						* k;
				return "translate(" + x + "," + y + ")";
			}
		};
	}
	
	/**
	 * Plain cast accessor, used when packNodeAccessor is never called.
	 */
	private static final SingleValueFunction<PackNode, Object> DEFAULT_PACKNODE_ACCESSOR  = new SingleValueFunction<PackNode, Object>() { 
		@Override
		public PackNode getValue(Object data) {
			return (PackNode) data; 
		} 
	};

	@Override
	public PackedBubbleComponent borderWidth(String borderWidth) {
		this._borderWidth = borderWidth;
		return this;
	}

	@Override
	public PackedBubbleComponent borderColor(String borderColor) {
		this._borderColor = borderColor;
		return this;
	}

	/**
	 * Used as a selectAll selector in execute, so it must include the leading dot like the
	 * default.
	 */
	@Override
	public PackedBubbleComponent labelLayerClassName(String className) {
		this._labelLayerClass = className;
		return this;
	}

	/**
	 * Also a selector for selectAll, like the default ".element-group".
	 */
	@Override
	public PackedBubbleComponent elementLayerClassName(String className) {
		this._elementLayerClass = className;
		return this;
	}
}
