package com.ibm.rave.bundles.utilities;

import com.ibm.rave.bundles.components.FilterComponentImpl;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.ValueFunction;

public class LabelStyleUtil implements RunFunction<Selection<?>> {
	private OMap<String, Object> _labelFontStyle = null;
	private FilterComponentImpl _contrastLabelColorfilter;
	private FilterComponentImpl _sameLabelColorfilter;
	private ValueFunction<SceneNode, String> _labelFillColor = null;
	private ValueFunction<SceneNode, String> _labelFontSize = null;
	private boolean _labelShadow = false;

	@Override
	public Object run(Selection<?> context, Object... args) {
		if (_labelFontStyle != null) {
			for (String stylenName : _labelFontStyle.keySet()) {
				// "fill" is never copied from the font style. "color", "font-size" and
				// "text-shadow" are skipped only when their own setting is active, so the specific
				// styles set below win.
				if ( !stylenName.equals("fill") &&
						!(stylenName.equals("color") && _labelFillColor != null) &&
						!( stylenName.equals("font-size") && _labelFontSize != null ) && 
						!(stylenName.equals("text-shadow") && _labelShadow) ) {
					context.style(stylenName, _labelFontStyle.get(stylenName));
				}
			}
		}

		// 	Set specific label styles that override what was in _labelFontStyle
		if (_labelFillColor != null) {
			// see if the fill color has been defined
			context.style("fill", _labelFillColor);
		}
		if (_labelFontSize != null) {
			// see if the font size has been defined
			context.style("font-size",  _labelFontSize);
		}

		// Labels are the context's descendants, or the context itself when it has none.
		Selection<?> labels = context.selectAll("*");
		// if selectAll didn't find any, use the context itself as labels
		if ( labels.size()==0) {
			labels = context;
		}

		// When shadows are on, both drop-shadow filters are rebuilt on every run, each with a
		// fixed 1px offset and no blur.
		if ( _labelShadow ) {
			final LabelStyleUtil self = this;
			// The default fill is taken from "fill", then "color", then black. It feeds both
			// filter colours and every contrast check below.
			final Object defaultLabelFill = getDefaultLabelColor(_labelFontStyle);

			// setup the filters to set the drop shadow to be the inverted color of the label
			_contrastLabelColorfilter = new FilterComponentImpl("contrast_label_drop_shadow");
			// set a default drop shadow based on the contrast color
			_contrastLabelColorfilter.setDropshadow("1px","1px","0px",Rave.rgb(ColorUtil.getContrastColor(defaultLabelFill)));
			
			_sameLabelColorfilter = new FilterComponentImpl("same_label_drop_shadow");
			_sameLabelColorfilter.setDropshadow("1px","1px","0px",Rave.rgb(defaultLabelFill));

			// The filters go into the "defs" of the context node's owner, so the url(#id)
			// references set on each node can resolve.
			SceneNode owner = context.node().getOwner();
			Rave.select(owner).select("defs").call(_contrastLabelColorfilter);
			Rave.select(owner).select("defs").call(_sameLabelColorfilter);

			/*
			 * pick the filter for each element by the contrast between its
			 * fill color and the default label fill
			 */
			context.each(new CallbackFunction<SceneNode>() {

				@Override
				public void run(SceneNode context, Object data, int index, int groupIndex) {
					// With a per-node fill, a contrast ratio below 4.5 against the default label
					// colour picks the contrast shadow, and otherwise the same-colour shadow.
					// Without a per-node fill, the contrast shadow is always used.
					if (self._labelFillColor!=null) {
						double contrastRatio = ColorUtil.getContrastRatio(
								Rave.rgb(self._labelFillColor.getValue(context, data, index, groupIndex)),
								defaultLabelFill);
						if (contrastRatio<4.5) {
							context.setAttribute("filter","url(#"+self._contrastLabelColorfilter.getId()+")");
						} else {
							context.setAttribute("filter","url(#"+self._sameLabelColorfilter.getId()+")");
						}
					} else {
						context.setAttribute("filter","url(#"+self._contrastLabelColorfilter.getId()+")");
					}
				}
			});

			// set the drop shadow property on each label
			labels.each(new CallbackFunction<SceneNode>() {
				@Override
				public void run(SceneNode context, Object data, int index, int groupIndex) {
					if (self._labelFillColor!=null) {
						// The property holds "x y blur colour", for example "1px 1px 0px "
						// followed by the contrast of the node's own fill.
						context.setProperty("_rave_drop_shadow", "1px 1px 0px " + ColorUtil.getContrastColor(self._labelFillColor.getValue(context, data, index, groupIndex)).toString());
					} else {
						context.setProperty("_rave_drop_shadow", "1px 1px 0px " + ColorUtil.getContrastColor(defaultLabelFill).toString() );
					}
				}
			});
		} else {
			// remove labels drop shadow
			labels.each(new CallbackFunction<SceneNode>() {
				@Override
				public void run(SceneNode context, Object data, int index, int groupIndex) {
					// Clearing both the property and the context's filter attribute undoes the
					// effects of an earlier shadowed run.
					context.setProperty("_rave_drop_shadow", null);
				}
			});
			context.attr("filter", null);
		}
		return null;
	}

	/**
	 * Setters return this for chaining. Their values are read only when run is called.
	 */
	public LabelStyleUtil labelFont(OMap<String, Object> labelFontStyle) {
		_labelFontStyle = labelFontStyle;
		return this;
	}

	public LabelStyleUtil labelFillColor(ValueFunction<SceneNode, String> _labelFillColor) {
		this._labelFillColor = _labelFillColor;
		return this;
	}

	public LabelStyleUtil labelFontSize(ValueFunction<SceneNode, String> _labelFontSize) {
		this._labelFontSize = _labelFontSize;
		return this;
	}

	public LabelStyleUtil labelShadow(boolean labelShadow) {
		this._labelShadow = labelShadow;
		return this;
	}

	/**
	 * "fill" wins over "color". A null map, or one with neither key, gives "#000000". Any stored
	 * value is returned through toString.
	 */
	public String getDefaultLabelColor(OMap<String,Object> _labelStyle) {
		if ( _labelStyle == null ) {
			return "#000000";
		}
		Object defaultFillColor = null;
		if (_labelStyle != null) {
			defaultFillColor = _labelStyle.get("fill");
			if ( defaultFillColor==null ) {
				// fall back to the "color" attribute
				defaultFillColor = _labelStyle.get("color");
			}
		}
		if ( defaultFillColor==null ){
			// default to black labels if none are set
			defaultFillColor = "#000000";
		}
		return defaultFillColor.toString();
	}
}
