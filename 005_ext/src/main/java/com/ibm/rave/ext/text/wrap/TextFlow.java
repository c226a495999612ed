package com.ibm.rave.ext.text.wrap;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.internal.css.CSSUtil;
import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingContext;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Flows the text of each text node of a selection (or transition) into a box: the extent
 * function's, else the fixed extent, else the node's own width and height attributes (a missing
 * one is unbounded), less the padding. Wrapping breaks the words into lines, drawn as tspans
 * line-height = font size x spacing apart; fit uses the largest font size from the box height down
 * to minFont that fits; truncate cuts what does not fit and ends it with the indicator. When the
 * text cannot fit it is removed (dropTextOnFail) or left whole. The lines keep the node's x and
 * text-anchor; alignment (left, center, right) aligns them with each other, valignment (top,
 * middle, bottom) puts the node's y at the first, middle or last line.
 */
public class TextFlow implements RunFunction<Selection<?>> {

	/** The text before flowing and the text the node showed after it. */
	private static final String ORIGINAL = "textflow-original", RESULT = "textflow-result";
	private static final Pattern SIZE = Pattern.compile("([0-9.eE+-]+)px");

	private boolean wrap = true, fit, truncate, dropTextOnFail;
	private double minFont = 1, spacing = 1;
	private int[] padding = { 0, 0, 0, 0 };
	private String indicator = "...", alignment, valignment = "middle";
	private ValueFunction<SceneNode, Dim> extentFunction;
	private Dim extent;

	public TextFlow wrap(boolean wrap) {
		this.wrap = wrap;
		return this;
	}

	public TextFlow fit(boolean fit) {
		this.fit = fit;
		return this;
	}

	public TextFlow minFont(double minFont) {
		this.minFont = minFont;
		return this;
	}

	public TextFlow dropTextOnFail(boolean drop) {
		this.dropTextOnFail = drop;
		return this;
	}

	public TextFlow padding(int top, int right, int bottom, int left) {
		padding = new int[] { top, right, bottom, left };
		return this;
	}

	public TextFlow truncate(boolean truncate) {
		this.truncate = truncate;
		return this;
	}

	public TextFlow textTruncateIndicator(String indicator) {
		this.indicator = indicator;
		return this;
	}

	public TextFlow alignment(String alignment) {
		this.alignment = alignment;
		return this;
	}

	public TextFlow valignment(String valignment) {
		this.valignment = valignment;
		return this;
	}

	public TextFlow spacing(double spacing) {
		this.spacing = spacing;
		return this;
	}

	/** @deprecated one box for every node; use {@link #extent(ValueFunction)} */
	@Deprecated
	public TextFlow extent(int width, int height) {
		extent = new Dim(width, height);
		extentFunction = null;
		return this;
	}

	public TextFlow extent(ValueFunction<SceneNode, Dim> extent) {
		extentFunction = extent;
		this.extent = null;
		return this;
	}

	@Override
	public Object run(Selection<?> selection, Object... args) {
		selection.each(this::flow);
		return null;
	}

	private void flow(SceneNode node, Object data, int index, int group) {
		String text = node.getText();
		if (text == null || text.equals(node.getProperty(RESULT))) {
			text = (String) node.getProperty(ORIGINAL);
		}
		if (text == null || text.isEmpty()) {
			return;
		}
		Dim box = extentFunction != null ? extentFunction.getValue(node, data, index, group) : extent;
		double w = (box != null ? box.getWidth() : size(node, "width")) - padding[1] - padding[3];
		double h = (box != null ? box.getHeight() : size(node, "height")) - padding[0] - padding[2];
		String font = node.getComputedStyles().get("font");
		Matcher m = SIZE.matcher(font);
		m.find();
		double size = Double.parseDouble(m.group(1));
		String prefix = font.substring(0, m.start()), suffix = font.substring(m.end());
		RenderingContext ctx = Rave.canvas.create(1, 1).getContext("2d", new Object[0]);
		List<String> lines = null;
		double start = fit ? Math.floor(h < Double.POSITIVE_INFINITY ? h : size) : size;
		for (double s = start; lines == null && s >= (fit ? minFont : size); s--) {
			ctx.font = prefix + s + "px" + suffix;
			lines = lines(ctx, text, s, w, h);
			size = s;
		}
		String result = "";
		if (lines == null) {
			result = dropTextOnFail ? "" : text;
			node.setText(result);
		} else {
			if (fit) {
				node.setStyle("font-size", size + "px");
			}
			if (lines.size() == 1) {
				result = lines.get(0);
				node.setText(result);
			} else {
				draw(node, ctx, lines, size * spacing);
			}
		}
		Rave.canvas.disposeContext(ctx);
		node.setProperty(ORIGINAL, text);
		node.setProperty(RESULT, result);
	}

	/** A size attribute in pixels; unbounded when missing. */
	private static double size(SceneNode node, String name) {
		CSSSize size = CSSUtil.parseSize(node.getAttribute(name));
		return size == null ? Double.POSITIVE_INFINITY : node.getSizePx(size);
	}

	/** The lines of text in the box at font size s (set on ctx), or null when they do not fit. */
	private List<String> lines(RenderingContext ctx, String text, double s, double w, double h) {
		double max = h < s ? 0 : 1 + Math.floor((h - s) / (s * spacing));
		if (max < 1) {
			return null;
		}
		List<String> lines = new ArrayList<String>();
		if (wrap) {
			String line = null;
			for (String word : text.trim().split("\\s+")) {
				if (line != null && ctx.measureText(line + " " + word).width <= w) {
					line += " " + word;
				} else {
					if (line != null) {
						lines.add(line);
					}
					line = word;
				}
			}
			lines.add(line);
		} else {
			lines.add(text);
		}
		if (lines.size() > max) {
			if (!truncate) {
				return null;
			}
			int keep = (int) max - 1;
			String rest = cut(ctx, String.join(" ", lines.subList(keep, lines.size())), w);
			lines = new ArrayList<String>(lines.subList(0, keep));
			lines.add(rest);
		}
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line == null || ctx.measureText(line).width > w && (!truncate || (line = cut(ctx, line, w)) == null)) {
				return null;
			}
			lines.set(i, line);
		}
		return lines;
	}

	/** The longest start of line that fits w with the indicator after it, or null if none does. */
	private String cut(RenderingContext ctx, String line, double w) {
		for (int n = line.length() - 1; n > 0; n--) {
			String cut = line.substring(0, n).trim() + indicator;
			if (ctx.measureText(cut).width <= w) {
				return cut;
			}
		}
		return null;
	}

	private void draw(SceneNode node, RenderingContext ctx, List<String> lines, double lineHeight) {
		node.setText("");
		double anchor = position(node.getComputedStyle("text-anchor"), "start", "middle");
		double align = alignment == null ? anchor : position(alignment, "left", "center");
		double[] widths = new double[lines.size()];
		double block = 0;
		for (int i = 0; i < widths.length; i++) {
			block = Math.max(block, widths[i] = ctx.measureText(lines.get(i)).width);
		}
		double first = -(lines.size() - 1) * lineHeight * position(valignment, "top", "middle");
		Object x = node.getAttribute("x");
		for (int i = 0; i < widths.length; i++) {
			Rave.select(node).append("tspan").attr("x", x == null ? 0 : x).attr("dx", (block - widths[i]) * (align - anchor))
					.attr("dy", i == 0 ? first : lineHeight).text(lines.get(i));
		}
	}

	/** 0, 0.5 or 1 for the start, the middle or any other (end) value. */
	private static double position(Object value, String start, String middle) {
		return value == null || start.equals(value) ? 0 : middle.equals(value) ? 0.5 : 1;
	}
}
