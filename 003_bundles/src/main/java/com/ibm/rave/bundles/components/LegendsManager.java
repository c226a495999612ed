package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.ChartLayoutSizable;
import com.ibm.rave.bundles.component.LegendComponent;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.ComponentCallback;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.palette.Palette;

/**
 * The legends of a view, the counterpart of AxesManager: a fixed number of legend slots, each a
 * LegendComponentImpl drawn into its own group. The visible ones are laid out one after the other
 * from the corner of the legend rectangle: stacked downwards when the legend is on the left or
 * right, side by side when it is on the top or bottom. As a ChartLayoutSizable it reports the size
 * measured in preLayout: the widest legend for a side position, the tallest for top or bottom.
 */
public class LegendsManager implements ChartLayoutSizable {

	/** Space between two legends. */
	static final double GAP = 10;

	private final BundleContext _context;
	private final LegendComponentImpl[] _legends;
	private final Selector[] _selectors;
	private final boolean[] _visible;
	private String _position = "right";
	private boolean _transition = false;
	private int _duration = 0;
	private final RectStruct _rect = new RectStruct(0, 0, 0, 0);
	private double _preferredSize = 0;

	public LegendsManager(BundleContext context, int legendCount) {
		_context = context;
		_legends = new LegendComponentImpl[legendCount];
		_selectors = new Selector[legendCount];
		_visible = new boolean[legendCount];
		for (int i = 0; i < legendCount; i++) {
			_legends[i] = new LegendComponentImpl();
			_visible[i] = true;
		}
	}

	/** Shows or hides every legend. */
	public LegendsManager visible(boolean visible) {
		for (int i = 0; i < _visible.length; i++) {
			_visible[i] = visible;
		}
		return this;
	}

	public LegendsManager visible(int index, boolean visible) {
		_visible[index] = visible;
		return this;
	}

	/** True when a legend is visible; all are until told otherwise. */
	public boolean anyVisible() {
		for (boolean visible : _visible) {
			if (visible) {
				return true;
			}
		}
		return false;
	}

	/** Visible and with a group to draw into. */
	private boolean shown(int i) {
		return _visible[i] && _selectors[i] != null && !_selectors[i].empty();
	}

	public LegendsManager position(String position) {
		_position = position;
		return this;
	}

	public LegendsManager transition(boolean enabled, int duration) {
		_transition = enabled;
		_duration = duration;
		return this;
	}

	public LegendsManager setPreExecute(ComponentCallback callback) {
		for (LegendComponentImpl legend : _legends) {
			legend.setPreExecute(callback);
		}
		return this;
	}

	/** The group that legend index is drawn into. */
	public LegendsManager selector(int index, Selector selector) {
		_selectors[index] = selector;
		return this;
	}

	/** The legend shows the palette's scale, as a gradient when the palette is continuous. */
	public LegendsManager palette(int index, Palette palette) {
		_legends[index].legendType(palette != null && "continuous".equals(palette.getType())
				? LegendComponent.CONTINUOUS_LEGEND : LegendComponent.SWATCH_LEGEND)
				.scale(palette == null ? null : palette.getScale());
		return this;
	}

	public LegendsManager scale(int index, AbstractScale<?, ?> scale) {
		_legends[index].legendType(LegendComponent.SWATCH_LEGEND).scale(scale);
		return this;
	}

	public LegendsManager shape(int index, String shape) {
		_legends[index].shape(shape);
		return this;
	}

	public LegendsManager swatchSize(int index, ValueFunction<Object, Object> swatchSize) {
		_legends[index].swatchSize(swatchSize);
		return this;
	}

	public LegendsManager title(int index, String title) {
		_legends[index].title(title);
		return this;
	}

	public LegendsManager titleFill(int index, String titleFill) {
		_legends[index].titleFill(titleFill);
		return this;
	}

	public LegendsManager titleFontSize(int index, String titleFontSize) {
		_legends[index].titleFontSize(titleFontSize);
		return this;
	}

	public LegendsManager titleFontFamily(int index, String titleFontFamily) {
		_legends[index].titleFontFamily(titleFontFamily);
		return this;
	}

	public LegendsManager titleFont(int index, String titleFont) {
		_legends[index].titleFont(titleFont);
		return this;
	}

	public LegendsManager entryFont(int index, String entryFont) {
		_legends[index].entryFont(entryFont);
		return this;
	}

	/** Entry labels of the slot's values, through a "legend" or "all" custom formatter if one is set. */
	public LegendsManager setDataSlot(int index, DataSlotEntry entry) {
		ArrayEx<DataSlotEntry> entries = new ArrayEx<DataSlotEntry>();
		if (entry != null) {
			entries.add(entry);
		}
		return formatterList(index, entries, "none", null);
	}

	/**
	 * Entry labels through the "legend" or else the "all" custom formatter, with the given format
	 * and entries as its info; without one, through defaultFunction (plain text when null).
	 */
	@SuppressWarnings("unchecked")
	public LegendsManager formatterList(int index, ArrayEx<?> entries, String format,
			ValueFunction<Object, String> defaultFunction) {
		_legends[index].labelFormat(_context.getCustomFormatterWithFlag(new String[] { "legend", "all" },
				BundleContext.makeCustomFormatInfo("legend-label", "ROLE_NONE", format,
						(ArrayEx<DataSlotEntry>) entries), defaultFunction, false));
		return this;
	}

	public LegendsManager preLayout(ChartLayoutComponentImpl layoutComponent) {
		return preLayout(layoutComponent, false);
	}

	/**
	 * Measures the visible legends by drawing them into g.legends-layout, which is emptied again.
	 * The size does not depend on the axes, so axesBeforeLegend changes nothing.
	 */
	public LegendsManager preLayout(ChartLayoutComponentImpl layoutComponent, boolean axesBeforeLegend) {
		_preferredSize = 0;
		Selector scratch = _context.node.select("g.legends-layout");
		if (scratch.empty()) {
			return this;
		}
		boolean vertical = isVertical();
		for (int i = 0; i < _legends.length; i++) {
			if (shown(i)) {
				Selector g = scratch.append("g");
				g.call(_legends[i]);
				RaveRect box = g.node().getBBox();
				_preferredSize = Math.max(_preferredSize, vertical ? box.width : box.height);
			}
		}
		scratch.selectAll("*").remove();
		return this;
	}

	/** The area the legends are drawn in, copied. */
	public LegendsManager rectangle(RectStruct rect) {
		_rect.x = rect.x;
		_rect.y = rect.y;
		_rect.width = rect.width;
		_rect.height = rect.height;
		return this;
	}

	/** Redraws the visible legends into their groups and places them; empties the hidden ones. */
	public void draw() {
		boolean vertical = isVertical();
		double offset = 0;
		for (int i = 0; i < _legends.length; i++) {
			if (_selectors[i] == null) {
				continue;
			}
			if (!shown(i)) {
				_selectors[i].selectAll("*").remove();
				continue;
			}
			_selectors[i].call(_legends[i]);
			RaveRect box = _selectors[i].node().getBBox();
			double x = _rect.x - box.x + (vertical ? 0 : offset);
			double y = _rect.y - box.y + (vertical ? offset : 0);
			String transform = "translate(" + x + "," + y + ")";
			if (_transition && _duration > 0) {
				_selectors[i].transition().duration(_duration).attr("transform", transform);
			} else {
				_selectors[i].attr("transform", transform);
			}
			offset += (vertical ? box.height : box.width) + GAP;
		}
	}

	private boolean isVertical() {
		return !"top".equals(_position) && !"bottom".equals(_position);
	}

	@Override
	public int getSizableType() {
		return LEGEND;
	}

	@Override
	public String getSizableOrientation() {
		return _position;
	}

	@Override
	public double getPreferredSize() {
		return _preferredSize;
	}

	@Override
	public double getSpillOverSize() {
		return 0;
	}
}
