package com.ibm.rave.ext.legend;

import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

/**
 * A legend for a scale, drawn by calling it on a group: the group's content is replaced by the
 * title (text.legendTitle, when set) and below it the entries (g.legendEntries) that the kind of
 * legend draws for the scale's domain. Swatches get the class legendShape, their labels
 * legendLabel.
 */
public abstract class AbstractLegend<T extends AbstractLegend<T>> implements RunFunction<Selector> {

	protected static final double GAP = 5;

	protected AbstractScale<?, ?> scale;
	protected String shape = "square", title, entryFont, titleFont, titleFill, titleFontSize, titleFontFamily;
	/** The swatch area, as for symbols; the function gets the domain value as data. */
	protected double swatchSize = 100;
	protected ValueFunction<Object, Object> swatchSizeFunction;
	protected ValueFunction<Object, String> labelFormat;

	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}

	public T scale(AbstractScale<?, ?> scale) {
		this.scale = scale;
		return self();
	}

	/** A symbol type of Rave.svg.symbol(). */
	public T shape(String shape) {
		this.shape = shape;
		return self();
	}

	public T swatchSize(double swatchSize) {
		this.swatchSize = swatchSize;
		swatchSizeFunction = null;
		return self();
	}

	public T swatchSize(ValueFunction<Object, Object> swatchSize) {
		swatchSizeFunction = swatchSize;
		return self();
	}

	public T title(String title) {
		this.title = title;
		return self();
	}

	/** CSS font shorthand of the labels. */
	public T entryFont(String entryFont) {
		this.entryFont = entryFont;
		return self();
	}

	/** CSS font shorthand of the title; the fill, size and family below override its parts. */
	public T titleFont(String titleFont) {
		this.titleFont = titleFont;
		return self();
	}

	public T titleFill(String titleFill) {
		this.titleFill = titleFill;
		return self();
	}

	public T titleFontSize(String titleFontSize) {
		this.titleFontSize = titleFontSize;
		return self();
	}

	public T titleFontFamily(String titleFontFamily) {
		this.titleFontFamily = titleFontFamily;
		return self();
	}

	public T labelFormat(ValueFunction<Object, String> labelFormat) {
		this.labelFormat = labelFormat;
		return self();
	}

	@Override
	public Object run(Selector g, Object... args) {
		g.selectAll("*").remove();
		double top = 0;
		if (title != null && !title.isEmpty()) {
			Selector text = g.append("text").attr("class", "legendTitle").attr("dy", "1em").text(title)
					.style("font", titleFont).style("fill", titleFill).style("font-size", titleFontSize)
					.style("font-family", titleFontFamily);
			top = text.node().getBBox().height + GAP;
		}
		if (scale != null) {
			drawEntries(g.append("g").attr("class", "legendEntries").attr("transform", "translate(0," + top + ")"),
					scale.domain());
		}
		return null;
	}

	/** Draws the entries for the domain into g, from (0, 0) down. */
	protected abstract void drawEntries(Selector g, List<?> domain);

	/** The scale's value for a domain value. */
	@SuppressWarnings("unchecked")
	protected Object scaled(Object d, int i) {
		return ((AbstractScale<Object, Object>) scale).getValue(null, d, i, 0);
	}

	protected String label(Object d, int i) {
		return labelFormat != null ? labelFormat.getValue(d, d, i, 0) : ObjectConverter.toString(d);
	}

	/** Appends a label at (x, y), vertically centred on y. */
	protected Selector label(Selector g, Object d, int i, double x, double y) {
		return g.append("text").attr("class", "legendLabel").attr("x", x).attr("y", y).attr("dy", ".35em")
				.text(label(d, i)).style("font", entryFont);
	}

	protected double swatchSize(Object d, int i) {
		return swatchSizeFunction != null ? ObjectConverter.toDouble(swatchSizeFunction.getValue(d, d, i, 0)) : swatchSize;
	}
}
