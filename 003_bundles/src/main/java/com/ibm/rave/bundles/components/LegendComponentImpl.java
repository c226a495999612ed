/*
 * Keeps a legend's settings and, each time it runs on a node, passes all of them to an extension
 * legend looked up by the current legend type, which then runs on that node. The extension is
 * fetched lazily and cached. Changing the type drops the cached legend so that the next run
 * fetches the new kind, while every stored setting carries over.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.LegendComponent;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.ext.legend.AbstractLegend;

/**
 * One legend: keeps its settings and, on each node it runs on, hands them to the ext legend of its
 * kind (SWATCH_LEGEND or CONTINUOUS_LEGEND, as registered by RaveLegend), which redraws the node's
 * content. Changing the kind replaces the legend but keeps the settings.
 */
public class LegendComponentImpl extends BundleComponentImpl<LegendComponentImpl> implements LegendComponent {

	/**
	 * The kind used until legendType is called; it is the key for the extension lookup in
	 * legend().
	 */
	private String _legendType = SWATCH_LEGEND;
	/**
	 * Null until legend() first runs, and reset to null whenever the type changes.
	 */
	private AbstractLegend<?> _legend;
	private AbstractScale<?, ?> _scale;
	private String _shape = "square", _title, _entryFont, _titleFont, _titleFill, _titleFontSize, _titleFontFamily;
	/**
	 * The fixed size, used while no size function is set.
	 */
	private double _swatchSize = 100;
	private ValueFunction<Object, Object> _swatchSizeFunction;
	private ValueFunction<Object, String> _labelFormat;

	@Override
	protected void execute(Selector g) {
		preExecute();
		// Every setting is passed again on each run, so a legend created after a type change
		// starts with all of them. The fixed size is passed before the size function.
		legend().scale(_scale).shape(_shape).swatchSize(_swatchSize).swatchSize(_swatchSizeFunction).title(_title)
				.entryFont(_entryFont).titleFont(_titleFont).titleFill(_titleFill).titleFontSize(_titleFontSize)
				.titleFontFamily(_titleFontFamily).labelFormat(_labelFormat).run(g);
	}

	@Override
	public String type() {
		return COMPONENT_TYPE;
	}

	@Override
	public AbstractLegend<?> legend() {
		if (_legend == null) {
			// The extension registered under the current type is cast to AbstractLegend and reused
			// by later calls.
			_legend = (AbstractLegend<?>) Rave.capabilities.extension(_legendType);
		}
		return _legend;
	}

	@Override
	public String legendType() {
		return _legendType;
	}

	public LegendComponentImpl legendType(String legendType) {
		// An unchanged type keeps the cached legend and whatever state it holds.
		if (!_legendType.equals(legendType)) {
			_legendType = legendType;
			_legend = null;
		}
		return this;
	}

	@Override
	public LegendComponentImpl swatchSize(double swatchSize) {
		_swatchSize = swatchSize;
		// Dropping the function makes the fixed size the one in force.
		_swatchSizeFunction = null;
		return this;
	}

	/** Null goes back to the fixed size. */
	@Override
	public LegendComponentImpl swatchSize(ValueFunction<Object, Object> swatchSize) {
		// This leaves the fixed size as it was, so a later null falls back to it.
		_swatchSizeFunction = swatchSize;
		return this;
	}

	@Override
	public LegendComponentImpl scale(AbstractScale<?, ?> scale) {
		_scale = scale;
		return this;
	}

	@Override
	public LegendComponentImpl shape(String shape) {
		_shape = shape;
		return this;
	}

	@Override
	public LegendComponentImpl title(String title) {
		_title = title;
		return this;
	}

	@Override
	public LegendComponentImpl entryFont(String entryFont) {
		_entryFont = entryFont;
		return this;
	}

	@Override
	public LegendComponentImpl titleFont(String titleFont) {
		_titleFont = titleFont;
		return this;
	}

	@Override
	public LegendComponentImpl titleFill(String titleFill) {
		_titleFill = titleFill;
		return this;
	}

	@Override
	public LegendComponentImpl titleFontSize(String titleFontSize) {
		_titleFontSize = titleFontSize;
		return this;
	}

	@Override
	public LegendComponentImpl titleFontFamily(String titleFontFamily) {
		_titleFontFamily = titleFontFamily;
		return this;
	}

	@Override
	public LegendComponentImpl labelFormat(ValueFunction<Object, String> labelFormat) {
		_labelFormat = labelFormat;
		return this;
	}
}
