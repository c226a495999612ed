/*
 * Mimics a canvas 2D drawing context on top of an AWT BufferedImage and its Graphics2D. Callers
 * set the public style fields (CSS font string, colour strings, textAlign, lineWidth), and these
 * fields are read at draw time. save pushes a snapshot of the fields and the transform, and
 * restore pops the latest one. Font metrics are cached per font string, so repeated text calls
 * skip font parsing until font changes.
 */
package com.ibm.rave.core.nativeImpl.graphicUtils;

import com.ibm.rave.core.color.Colors;
import com.ibm.rave.core.color.RGB;
import com.ibm.rave.core.graphicUtils.TextMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class RenderingContext {

	/**
	 * CSS font shorthand, resolved to an AWT font through RenderingFontUtils.findFontFromCSS.
	 */
	private static final String DEFAULT_FONT = "normal normal normal 10px/normal 'sans-serif'";
	
	public static final String LEFT 	= "left";
	public static final String RIGHT 	= "right";
	public static final String CENTER 	= "center";
	public static final String START 	= "start";
	public static final String END		= "end";
	
	/**
	 * Maps textAlign to an x shift: 0 keeps x, 1 centres the text and 2 ends it at x. start and
	 * end act as left and right. textAlign must be one of these five keys.
	 */
	private static final Map<String, Integer> _align = new HashMap<String, Integer>();
	
	static {
		_align.put(CENTER, 1);
		_align.put(LEFT, 0);
		_align.put(RIGHT, 2);
		_align.put(END, 2);
		_align.put(START, 0);
	}
	
	public String font = DEFAULT_FONT;
	

	/**
	 * Snapshot taken by save and applied by restore.
	 */
	private static class State {
		String				font;
		String 				strokeStyle;
		String 				fillStyle;
		String 				textAlign;
		AffineTransform 	transform; 
		int 				lineWidth;
		Object				data;
	}
	
	private String _metricsFont;
    public String strokeStyle = "black";
    public String fillStyle = "red";
    public String textAlign = "left";
    public int lineWidth = 1;
    
    private FontMetrics _metrics;
    
    private Graphics2D _graphics;
    private BufferedImage _image;
    
    /**
     * Queue order: restore takes the most recent state still held.
     */
    private final Queue<State> _history = Collections.asLifoQueue(new ConcurrentLinkedDeque<State>());
    
    public RenderingContext(double width, double height) {
    	// Sizes are truncated to int. The ABGR byte layout is what lets getImageData cast its
    	// buffer to DataBufferByte.
    	_image 	  = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_4BYTE_ABGR);
    	_graphics = _image.createGraphics();
    }
    
    /**
     * Resolves the AWT font only when the font string differs from the cached _metricsFont. A null font
     * returns the previous metrics.
     */
    FontMetrics getFontMetrics() {
    	if (font != null && !font.equals(_metricsFont)) {
    		_metrics = _graphics.getFontMetrics(RenderingFontUtils.findFontFromCSS(font));
    		_metricsFont = font;
    	}
    	return _metrics;
    }
    
    int getAlignment() {
    	return _align.get(textAlign).intValue();
    }
    
    public TextMetrics measureText(String text) {
	    
    	TextMetrics metrics = new TextMetrics();
	    
	    FontMetrics fontMetrics = getFontMetrics();
	    
	    // Width is the string's advance in pixels. Ascent and descent come from the whole font,
	    // not from the glyphs of this string.
	    metrics.width  = fontMetrics.stringWidth(text);
	    metrics.actualBoundingBoxAscent  = (double) fontMetrics.getAscent();
	    metrics.actualBoundingBoxDescent = (double) fontMetrics.getDescent();

	    return metrics;
    }
    
    public ImageData getImageData(double x, double y, double width, double height) {
    	
    	// getData returns a raster independent of the image. Its byte buffer holds four bytes per
    	// pixel in A, B, G, R order.
    	Raster raster = _image.getData(new Rectangle((int) x, (int) y, (int) width, (int) height));
    	
    	ImageData imageData = new ImageData();
    	
    	DataBufferByte buffer = (DataBufferByte)(raster.getDataBuffer());
    	
    	imageData.data   = buffer.getData();
    	imageData.width  = width;
    	imageData.height = height;
    	
    	return imageData;
    } 
    
    public void save() {
    	State context 		= new State();
    	context.font 		= font;
    	context.fillStyle 	= fillStyle;
    	context.lineWidth 	= lineWidth;
    	context.strokeStyle = strokeStyle;
    	context.textAlign 	= textAlign;
    	// getTransform returns a copy, so later translate or rotate calls don't change the saved
    	// state.
    	context.transform 	= _graphics.getTransform();
    	_history.add(context);
    	
    }
    
    public void clearRect(double x, double y, double width, double height) {
    	// clearRect fills with the background colour; setting it fully transparent makes the
    	// cleared pixels alpha 0.
    	_graphics.setBackground(CLEAR);
        _graphics.clearRect((int) x,  (int) y, (int) width, (int) height);
    }
    
    public void translate(double x, double y) {
    	// Offsets are truncated to int, so translate(2.7, 0) moves 2 pixels.
    	_graphics.translate((int) x,  (int) y);
    }
    
    public void rotate(double theta) {
    	_graphics.rotate(theta);
    }
    
    public void fillText(String text, int x, int y) {
        
    	if (text == null || text.length() == 0) {
            return;
        }
        
        FontMetrics metrics = getFontMetrics();
        
        // Shifts x by alignment: for a 40-pixel string, centre subtracts 20 and right or end
        // subtracts 40. Integer division drops half pixels.
        switch (getAlignment()) {
        	case 1:
        		x -= metrics.stringWidth(text) / 2;
        		break;
        	case 2:
        	    x -= metrics.stringWidth(text);
        	    break;
        	default:
        		break;
        }
        
        Font awtFont = metrics.getFont();
        // Ratio of the enlarged size to the font size: a 10-point font with lineWidth 1 gives
        // 12/10 = 1.2.
        double scale = ((awtFont.getSize2D() + 2*lineWidth) / awtFont.getSize2D());
        
        // Enlarge the glyph outline so the stroke width is accounted for
        AffineTransform transform = AffineTransform.getScaleInstance(scale, scale);        
        // Translating by x/scale before the scale makes each glyph point p land at scale*p + (x,
        // y), so the text starts exactly at x, y.
        transform.translate(x / scale, y / scale);
        
        TextLayout textLayout = new TextLayout(text, awtFont, _graphics.getFontRenderContext());
        
        Shape outline = textLayout.getOutline(transform);
        
        Stroke stroke = new BasicStroke(lineWidth);
        _graphics.setStroke(stroke);
        RGB rgb = Colors.newRGB(fillStyle);
        // The Color uses only red, green and blue, so the text is drawn opaque. The stroke set
        // above stays on the graphics for later drawing.
        _graphics.setColor(new Color(rgb.getR(), rgb.getG(), rgb.getB()));
        _graphics.fill(outline);
        
    }
    
    public void strokeText(String text, int x, int y) {
    	if (text == null || text.length() == 0) {
            return;
        }
        FontMetrics metrics = getFontMetrics();
        
        // Same alignment shift as fillText, using the cached metrics for the current font.
        switch (getAlignment()) {
        	case 1:
        		x -= metrics.stringWidth(text) / 2;
        		break;
        	case 2:
        	    x -= metrics.stringWidth(text);
        	    break;
        	default:
        		break;
        }	
        
        Font awtFont = metrics.getFont();
        // Same enlargement as fillText, so filled and stroked text of one string line up.
        double scale = ((awtFont.getSize2D() + 2*lineWidth) / awtFont.getSize2D());
        
        // Enlarge the glyph outline so the stroke width is accounted for
        AffineTransform transform = AffineTransform.getScaleInstance(scale, scale);
        transform.translate(x / scale, y / scale);
        
        TextLayout textLayout = new TextLayout(text, awtFont, _graphics.getFontRenderContext());
        
        Shape outline = textLayout.getOutline(transform);
        
        Stroke stroke = new BasicStroke(lineWidth);
        _graphics.setStroke(stroke);
        RGB rgb = Colors.newRGB(strokeStyle);
        _graphics.setColor(new Color(rgb.getR(), rgb.getG(), rgb.getB()));
        // Traces the glyph outlines with a lineWidth-wide stroke in strokeStyle instead of filling
        // them.
        _graphics.draw(outline);
        
        
    }
    
    public void restore() {
    	
    	// Takes the most recent saved state. Queue.remove throws NoSuchElementException when the
    	// history is empty, so each restore must pair with an earlier save.
    	State context = _history.remove();

    	if (context != null) {

	    	font 		= context.font;
	    	textAlign 	= context.textAlign;
	    	fillStyle 	= context.fillStyle;
	    	lineWidth 	= context.lineWidth;
	    	strokeStyle = context.strokeStyle;

	        // Replaces the whole transform, which undoes any translate or rotate made since the
	        // matching save.
	        _graphics.setTransform(context.transform);
    	}
    }
    
    public Graphics2D getGraphics() {
    	return _graphics;
    }
    
    public BufferedImage getImage() {
    	return _image;
    }
    
    /**
     * After dispose, the graphics and image are null, so later drawing calls can't work. A second
     * call does nothing.
     */
    public final void dispose() {
        if (_graphics != null) {
            _graphics.dispose();
            _graphics = null;
            _image = null;
        }
    }
    
    /**
     * Transparent black, used by clearRect.
     */
    private static final Color CLEAR = new Color(0,0,0,0);
}
