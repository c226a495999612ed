package com.ibm.rave.render.internal.nodes.awt;

import com.ibm.rave.awt.internal.AWTPath2DHandler;
import com.ibm.rave.awt.internal.AWTShapeHelper;
import com.ibm.rave.core.color.RGB;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingFontUtils;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.transform.Matrix;
import com.ibm.rave.render.AbstractRenderer;
import com.ibm.rave.render.internal.nodes.AbstractSceneNode;
import com.ibm.rave.render.internal.nodes.CircleSceneItem;
import com.ibm.rave.render.internal.nodes.ClipPathSceneItem;
import com.ibm.rave.render.internal.nodes.EllipseSceneItem;
import com.ibm.rave.render.internal.nodes.ImageSceneItem;
import com.ibm.rave.render.internal.nodes.LineSceneItem;
import com.ibm.rave.render.internal.nodes.LinearGradientSceneItem;
import com.ibm.rave.render.internal.nodes.PathSceneItem;
import com.ibm.rave.render.internal.nodes.RadialGradientSceneItem;
import com.ibm.rave.render.internal.nodes.RectSceneItem;
import com.ibm.rave.render.internal.nodes.StopSceneItem;
import com.ibm.rave.render.internal.nodes.TextPathSceneItem;
import com.ibm.rave.render.internal.nodes.TextSceneItem;
import com.ibm.rave.render.internal.style.AbstractStyle;
import com.ibm.rave.render.internal.style.FontStyle;
import com.ibm.rave.render.internal.style.ShadowStyle;
import com.ibm.rave.render.internal.style.StrokeStyle;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Draws a scene with Java2D into an ARGB image of the root's width and height. The fill and
 * stroke set before each draw call paint the node's shape: the fill first, then the stroke.
 */
public abstract class AWTAbstractRenderer extends AbstractRenderer {

	/** What saveGraphicsState keeps. */
	private static final class State {
		final AffineTransform transform;
		final Shape clip;
		final Composite composite;
		final Object antialias;
		final AbstractStyle fill;
		final StrokeStyle stroke;

		State(Graphics2D g, AbstractStyle fill, StrokeStyle stroke) {
			transform = g.getTransform();
			clip = g.getClip();
			composite = g.getComposite();
			antialias = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			this.fill = fill;
			this.stroke = stroke;
		}
	}

	private BufferedImage image;
	private Graphics2D g;
	private AbstractStyle fill;
	private StrokeStyle stroke;
	private final Deque<State> states = new ArrayDeque<State>();
	/** The images and graphics that push() set aside, innermost last. */
	private final Deque<Object[]> layers = new ArrayDeque<Object[]>();

	public AWTAbstractRenderer(SceneNode root) {
		super(root);
	}

	/** The image of the last pass; the renderer keeps drawing into it on later passes. */
	protected BufferedImage getRenderImage() {
		return image;
	}

	/**
	 * A new image when the size changed; the old pixels are kept only for a dirty-region pass.
	 */
	@Override
	public void start(boolean globallyDirty) {
		int w = Math.max(1, (int) Math.ceil(getWidth()));
		int h = Math.max(1, (int) Math.ceil(getHeight()));
		if (image == null || image.getWidth() != w || image.getHeight() != h) {
			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		}
		g = graphics(image);
		if (globallyDirty) {
			clearRect(new RaveRect(0, 0, w, h));
		}
		states.clear();
		layers.clear();
		fill = null;
		stroke = null;
	}

	private static Graphics2D graphics(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	@Override
	public void finish() {
		g.dispose();
	}

	@Override
	public void saveGraphicsState() {
		states.push(new State(g, fill, stroke));
	}

	@Override
	public void restoreGraphicsState() {
		State s = states.pop();
		g.setTransform(s.transform);
		g.setClip(s.clip);
		g.setComposite(s.composite);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, s.antialias);
		fill = s.fill;
		stroke = s.stroke;
	}

	@Override
	public void transform(double a, double b, double c, double d, double e, double f) {
		g.transform(new AffineTransform(a, b, c, d, e, f));
	}

	@Override
	public void addRectClip(RaveRect rect) {
		g.clip(AWTShapeHelper.convertRect(rect));
	}

	@Override
	public void clearRect(RaveRect rect) {
		Composite composite = g.getComposite();
		g.setComposite(AlphaComposite.Clear);
		g.fill(AWTShapeHelper.convertRect(rect));
		g.setComposite(composite);
	}

	/** Clips to the union of the clip path's children, each moved by its own transform. */
	@Override
	public void addClip(ClipPathSceneItem clipPath) {
		Area area = new Area();
		for (SceneNode child : clipPath.getChildrenArray()) {
			((AbstractSceneNode) child).layout();
			Shape shape = shape((AbstractSceneNode) child);
			if (shape != null) {
				Matrix m = (Matrix) ((AbstractSceneNode) child).getComputedStyleValue(11);
				area.add(new Area(m == null ? shape : new AffineTransform(m.a, m.b, m.c, m.d, m.e, m.f).createTransformedShape(shape)));
			}
		}
		g.clip(area);
	}

	/** "crispEdges" and "optimizeSpeed" turn antialiasing off. */
	@Override
	public void shapeRendering(String shapeRendering) {
		boolean crisp = "crispEdges".equals(shapeRendering) || "optimizeSpeed".equals(shapeRendering);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				crisp ? RenderingHints.VALUE_ANTIALIAS_OFF : RenderingHints.VALUE_ANTIALIAS_ON);
	}

	@Override
	public void fill(AbstractStyle fill) {
		this.fill = fill;
	}

	@Override
	public void stroke(StrokeStyle stroke) {
		this.stroke = stroke;
	}

	@Override
	public void drawRect(RectSceneItem rs) {
		paintShape(shape(rs));
	}

	@Override
	public void drawCircle(CircleSceneItem cs) {
		paintShape(shape(cs));
	}

	@Override
	public void drawEllipse(EllipseSceneItem ep) {
		paintShape(shape(ep));
	}

	@Override
	public void drawLine(LineSceneItem ls) {
		paintShape(shape(ls));
	}

	@Override
	public void drawPath(PathSceneItem ps) {
		paintShape(shape(ps));
	}

	/**
	 * The outline of a node's geometry in its own user space, from its last layout; null for a node
	 * that has none (a clip path may hold any node).
	 */
	private static Shape shape(AbstractSceneNode node) {
		if (node instanceof RectSceneItem) {
			RectSceneItem r = (RectSceneItem) node;
			if (r.getWidth() <= 0 || r.getHeight() <= 0) {
				return null;
			}
			double rx = r.getRx() > 0 ? r.getRx() : r.getRy();
			double ry = r.getRy() > 0 ? r.getRy() : rx;
			rx = Math.min(rx, r.getWidth() / 2);
			ry = Math.min(ry, r.getHeight() / 2);
			return rx > 0 ? new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(), 2 * rx, 2 * ry)
					: new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		}
		if (node instanceof CircleSceneItem) {
			CircleSceneItem c = (CircleSceneItem) node;
			return new Ellipse2D.Double(c.getCx() - c.getR(), c.getCy() - c.getR(), 2 * c.getR(), 2 * c.getR());
		}
		if (node instanceof EllipseSceneItem) {
			EllipseSceneItem e = (EllipseSceneItem) node;
			return new Ellipse2D.Double(e.getCx() - e.getRx(), e.getCy() - e.getRy(), 2 * e.getRx(), 2 * e.getRy());
		}
		if (node instanceof LineSceneItem) {
			LineSceneItem l = (LineSceneItem) node;
			return new Line2D.Double(l.getX1(), l.getY1(), l.getX2(), l.getY2());
		}
		if (node instanceof PathSceneItem && ((PathSceneItem) node).getPath() != null) {
			Path2D path = new Path2D.Double(
					"evenodd".equals(node.getComputedStyleValue(39)) ? Path2D.WIND_EVEN_ODD : Path2D.WIND_NON_ZERO);
			((PathSceneItem) node).getPath().draw(new AWTPath2DHandler(path));
			return path;
		}
		return null;
	}

	/** Fills, then strokes, the shape with the current fill and stroke. */
	private void paintShape(Shape shape) {
		if (shape == null) {
			return;
		}
		Composite composite = g.getComposite();
		if (fill != null && setPaint(fill)) {
			g.fill(shape);
		}
		if (stroke != null && setPaint(stroke.paint)) {
			g.setStroke(basicStroke(stroke));
			g.draw(shape);
		}
		g.setComposite(composite);
	}

	private static BasicStroke basicStroke(StrokeStyle s) {
		int cap = "round".equals(s.lineCap) ? BasicStroke.CAP_ROUND
				: "square".equals(s.lineCap) ? BasicStroke.CAP_SQUARE : BasicStroke.CAP_BUTT;
		int join = "round".equals(s.lineJoin) ? BasicStroke.JOIN_ROUND
				: "bevel".equals(s.lineJoin) ? BasicStroke.JOIN_BEVEL : BasicStroke.JOIN_MITER;
		float miter = (float) Math.max(1, s.miterLimit);
		float[] dash = (float[]) s.dashArray;
		if (dash == null) {
			return new BasicStroke((float) s.width, cap, join, miter);
		}
		// an odd list repeats, as in SVG; a negative offset counts back from the pattern's end
		double period = 0;
		for (float d : dash) {
			period += d;
		}
		period *= dash.length % 2 == 0 ? 1 : 2;
		double phase = s.dashOffset % period;
		return new BasicStroke((float) s.width, cap, join, miter, dash, (float) (phase < 0 ? phase + period : phase));
	}

	/**
	 * Sets the paint and the opacity of a fill or stroke.
	 *
	 * @return false when there is nothing to paint with (a gradient without stops)
	 */
	private boolean setPaint(AbstractStyle style) {
		Paint paint;
		if (style instanceof AbstractStyle.Solid) {
			paint = color(((AbstractStyle.Solid) style).color, 1);
		} else if (style instanceof AbstractStyle.Gradient) {
			paint = gradient((AbstractStyle.Gradient) style);
		} else {
			paint = null;
		}
		if (paint == null) {
			return false;
		}
		g.setPaint(paint);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) clamp(style.opacity)));
		return true;
	}

	private static double clamp(double opacity) {
		return Double.isNaN(opacity) ? 1 : Math.max(0, Math.min(1, opacity));
	}

	private static Color color(RGB rgb, double opacity) {
		return new Color(rgb.getR(), rgb.getG(), rgb.getB(), (int) Math.round(255 * clamp(rgb.getA()) * clamp(opacity)));
	}

	/**
	 * A linear or radial gradient paint over the stops; a single stop paints its colour, and offsets
	 * that do not increase are moved just past the previous one.
	 */
	private static Paint gradient(AbstractStyle.Gradient style) {
		List<StopSceneItem> stops = style.gradient.getStops();
		List<Color> colors = new ArrayList<Color>();
		float[] fractions = new float[stops.size()];
		int n = 0;
		for (StopSceneItem stop : stops) {
			float f = (float) Math.max(0, Math.min(1, stop.getOffset()));
			if (n > 0 && f <= fractions[n - 1]) {
				f = Math.nextUp(fractions[n - 1]);
				if (f > 1) {
					continue;
				}
			}
			fractions[n++] = f;
			colors.add(color(stop.getColor(), stop.getOpacity()));
		}
		if (n == 0) {
			return null;
		}
		if (n == 1) {
			return colors.get(0);
		}
		float[] f = Arrays.copyOf(fractions, n);
		Color[] c = colors.toArray(new Color[n]);
		SceneNode node = style.node;
		if (style.gradient instanceof LinearGradientSceneItem) {
			LinearGradientSceneItem lg = (LinearGradientSceneItem) style.gradient;
			Point2D p1 = new Point2D.Double(lg.getX1(node), lg.getY1(node));
			Point2D p2 = new Point2D.Double(lg.getX2(node), lg.getY2(node));
			return p1.equals(p2) ? c[n - 1] : new LinearGradientPaint(p1, p2, f, c);
		}
		RadialGradientSceneItem rg = (RadialGradientSceneItem) style.gradient;
		double r = rg.getR(node);
		return r > 0 ? new RadialGradientPaint(new Point2D.Double(rg.getCX(node), rg.getCY(node)), (float) r,
				new Point2D.Double(rg.getFX(node), rg.getFY(node)), f, c, MultipleGradientPaint.CycleMethod.NO_CYCLE)
				: c[n - 1];
	}

	/** The font that text was measured with when laid out. */
	private static Font font(FontStyle style) {
		return RenderingFontUtils.findFontFromCSS(style.toString());
	}

	/** The text at its laid-out baseline start, with its shadow under it. */
	@Override
	public void drawText(TextSceneItem text) {
		String s = text.getTextString();
		if (s == null || s.length() == 0) {
			return;
		}
		GlyphVector glyphs = font(text.getFontStyle()).createGlyphVector(g.getFontRenderContext(), s);
		paintText(glyphs.getOutline((float) text.getX(), (float) text.getY()), text.getShadow());
	}

	/**
	 * The glyphs along the first of the paths, each placed at its advance from the text's x and
	 * turned to the path's direction there; glyphs past the path's end are not drawn.
	 */
	@Override
	public void drawTextPath(TextPathSceneItem tp, Selector paths) {
		String s = tp.getTextString();
		SceneNode pathNode = paths == null ? null : paths.node();
		Shape path = pathNode instanceof PathSceneItem ? shape((PathSceneItem) pathNode) : null;
		if (s == null || s.length() == 0 || path == null) {
			return;
		}
		// the path as points, with the distance along it at each
		List<double[]> points = new ArrayList<double[]>();
		double[] c = new double[6];
		double length = 0;
		for (PathIterator it = path.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_LINETO && !points.isEmpty()) {
				double[] last = points.get(points.size() - 1);
				length += Math.hypot(c[0] - last[0], c[1] - last[1]);
			}
			if (type != PathIterator.SEG_CLOSE) {
				points.add(new double[] { c[0], c[1], length });
			}
		}
		GlyphVector glyphs = font(tp.getFontStyle()).createGlyphVector(g.getFontRenderContext(), s);
		Path2D outline = new Path2D.Double();
		for (int i = 0; i < glyphs.getNumGlyphs(); i++) {
			double advance = glyphs.getGlyphMetrics(i).getAdvance();
			double mid = tp.getX() + glyphs.getGlyphPosition(i).getX() + advance / 2;
			for (int k = 1; k < points.size(); k++) {
				double[] a = points.get(k - 1), b = points.get(k);
				if (mid >= a[2] && mid <= b[2] && b[2] > a[2]) {
					double t = (mid - a[2]) / (b[2] - a[2]);
					AffineTransform at = AffineTransform.getTranslateInstance(a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1]));
					at.rotate(Math.atan2(b[1] - a[1], b[0] - a[0]));
					at.translate(-advance / 2 - glyphs.getGlyphPosition(i).getX(), 0);
					outline.append(at.createTransformedShape(glyphs.getGlyphOutline(i)), false);
					break;
				}
			}
		}
		paintText(outline, tp.getShadow());
	}

	private void paintText(Shape outline, ShadowStyle shadow) {
		if (shadow != null && shadow.color != null) {
			g.setPaint(color(shadow.color, 1));
			g.fill(AffineTransform.getTranslateInstance(shadow.offsetX, shadow.offsetY).createTransformedShape(outline));
		}
		paintShape(outline);
	}

	/**
	 * The picture of the href (a data URI, a URL or a file), decoded once and kept on the node,
	 * fitted into the box keeping its aspect ratio unless preserveAspectRatio is "none".
	 */
	@Override
	public void drawImage(ImageSceneItem item) {
		BufferedImage picture = (BufferedImage) item.getImage();
		String href = item.getHref();
		if (picture == null && href != null) {
			try {
				int comma = href.indexOf(',');
				picture = href.startsWith("data:") && comma > 0
						? ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(href.substring(comma + 1))))
						: href.contains(":/") ? ImageIO.read(new URL(href)) : ImageIO.read(new File(href));
			} catch (Exception e) {
				picture = null;
			}
			item.setImage(picture);
		}
		if (picture == null || item.getWidth() <= 0 || item.getHeight() <= 0) {
			return;
		}
		double x = item.getX(), y = item.getY(), w = item.getWidth(), h = item.getHeight();
		if (!"none".equals(item.getPreserveAspectRatio())) {
			double scale = Math.min(w / picture.getWidth(), h / picture.getHeight());
			x += (w - picture.getWidth() * scale) / 2;
			y += (h - picture.getHeight() * scale) / 2;
			w = picture.getWidth() * scale;
			h = picture.getHeight() * scale;
		}
		Composite composite = g.getComposite();
		Object opacity = item.getComputedStyleValue(33);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				(float) clamp(opacity == null ? 1 : ObjectConverter.toDouble(opacity))));
		g.drawImage(picture, (int) Math.round(x), (int) Math.round(y), (int) Math.round(w), (int) Math.round(h), null);
		g.setComposite(composite);
	}

	/** Draws into a new transparent layer until pop. */
	@Override
	public void push() {
		layers.push(new Object[] { image, g });
		BufferedImage layer = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D lg = layer.createGraphics();
		lg.setRenderingHints(g.getRenderingHints());
		lg.setTransform(g.getTransform());
		lg.setClip(g.getClip());
		image = layer;
		g = lg;
	}

	/** Composites the layer of the last push onto what lies under it with the given opacity. */
	@Override
	public void pop(double amount) {
		BufferedImage layer = image;
		g.dispose();
		Object[] under = layers.pop();
		image = (BufferedImage) under[0];
		g = (Graphics2D) under[1];
		AffineTransform transform = g.getTransform();
		Composite composite = g.getComposite();
		g.setTransform(new AffineTransform());
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) clamp(amount)));
		g.drawImage(layer, 0, 0, null);
		g.setTransform(transform);
		g.setComposite(composite);
	}
}
