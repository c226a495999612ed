/*
 * Lays out the words of a word cloud. start() fills each node's text, font, style, weight,
 * rotation, size and padding from configurable value functions. cloudSprite() then draws the words
 * in batches on an offscreen canvas 2048 pixels wide and reads each one back as a
 * one-bit-per-pixel sprite. The words are sorted largest first, and place() moves each along a
 * spiral from a random start until its sprite overlaps no bit already set on a shared board
 * bitmap. With an infinite timeInterval the whole placement runs inside start(); otherwise an
 * interval timer runs it in time slices, and "word", "step" and "end" events report the placed
 * words and running bounds.
 */
package com.ibm.rave.ext.layout.cloud;

import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.Dispatcher;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.graphicUtils.Canvas;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.EventQueue;
import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingContext;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.util.Comparator;
import com.ibm.rave.core.util.Runnable;
import com.ibm.rave.ext.layout.cloud.nativeImpl.GraphicContextUtil;

/**
 * rave functionalities of drawing cloud word
 */
public class CloudLayout<T extends CloudDataNode>
{
	/**
	 * Factor applied to each sprite's area when estimating the space needed, and to the largest
	 * word's share of the layout when enlarging it.
	 */
	private static final double BUFFER_INCREASE_PERCENT = 1.4; // 40% increase
	/**
	 * Longer texts are cut in start to their first 49 characters followed by "...".
	 */
	private static final int WORD_LETTER_MAX_LENGTH = 50;
	/**
	 * spiral(String) picks the archimedean spiral only for this exact string; any other value,
	 * null included, picks the rectangular one.
	 */
	private static final String ARCHIMEDEAN = "archimedean";

	private static final ValueFunction<Object, String> cloudText = new ValueFunction<Object, String>()
	{
		public String getValue(Object _this, Object d, int index, int subIndex)
		{
			return ((CloudDataNode) d).text;
		}
	};

	private static final ValueFunction<Object, String> cloudFont = new ValueFunction<Object, String>()
	{
		public String getValue(Object _this, Object d, int index, int subIndex)
		{
			return "serif";
		}
	};

	private static final ValueFunction<Object, String> cloudFontNormal = new ValueFunction<Object, String>()
	{
		public String getValue(Object _this, Object d, int index, int subIndex)
		{
			return "normal";
		}
	};

	/**
	 * Default size is the square root of the node value, so value 100 gives 10; start truncates
	 * the result to an int.
	 */
	private static final ValueFunction<Object, Double> cloudFontSize = new ValueFunction<Object, Double>()
	{
		public Double getValue(Object _this, Object d, int index, int subIndex)
		{
			return Math.sqrt(((CloudDataNode) d).value);
		}
	};

	/**
	 * Computes ((int)(r * 6) - 3) * 30 for a random r; r in [0, 1) gives one of -90, -60, -30, 0,
	 * 30 or 60 degrees.
	 */
	private static final ValueFunction<Object, Integer> cloudRotate = new ValueFunction<Object, Integer>()
	{
		public Integer getValue(Object _this, Object d, int index, int subIndex)
		{
			return ((int) (getRandom() * 6) - 3) * 30;
		}
	};

	/**
	 * The default padding of 1 makes cloudSprite stroke each word's outline with line width 2.
	 */
	private static final ValueFunction<Object, Integer> cloudPadding = new ValueFunction<Object, Integer>()
	{
		public Integer getValue(Object _this, Object d, int index, int subIndex)
		{
			return 1;
		}
	};

	/**
	 * Built by start; it runs once directly, or on each tick of the interval timer.
	 */
	private Runnable _step;

	/**
	 * Given the layout size, returns a function that maps the spiral parameter t to (aspect * t' *
	 * cos t', t' * sin t') with t' = t / 10, stretching the spiral to the layout's shape; a zero
	 * height counts as 1. For 512x256 and t = 10 the offset is about (1.08, 0.84).
	 */
	private static final SingleValueFunction<SingleValueFunction<Double[], Double>, int[]> _archimedeanSpiral()
	{
		return new SingleValueFunction<SingleValueFunction<Double[], Double>, int[]>()
		{
			public SingleValueFunction<Double[], Double> getValue(final int[] size)
			{
				final double aspect = size[0] / (double) (size[1] != 0 ? size[1] : 1);
				return new SingleValueFunction<Double[], Double>()
				{
					public Double[] getValue(Double t)
					{
						t *= .1;
						Double a = aspect * t * Math.cos(t);
						Double b = t * Math.sin(t);
						Double[] result =
						{ a, b };
						return result;
					}
				};
			}
		};
	}

	/**
	 * The point lives in one-element arrays, so each call moves that same point one more step of
	 * dy = 4 vertically or dx = 4 * width / height horizontally. The returned function therefore
	 * depends on one placement calling it with consecutive t values.
	 */
	private static final SingleValueFunction<SingleValueFunction<Double[], Double>, int[]> _rectangularSpiral()
	{
		return new SingleValueFunction<SingleValueFunction<Double[], Double>, int[]>()
		{
			public SingleValueFunction<Double[], Double> getValue(int[] size)
			{
				final double[] x =
				{ 0 };
				final double[] y =
				{ 0 };
				final double dy = 4;
				final double dx = dy * size[0] / size[1];

				return new SingleValueFunction<Double[], Double>()
				{
					public Double[] getValue(Double t)
					{
						double _t = t.doubleValue();
						// The direction is (int)(sqrt(1 + 4|t|) - sign) & 3; for t = 0 to 6 this
						// gives 0, 1, 2, 2, 3, 3, 0, so the walk goes right, down, left, left, up,
						// up, right, and each leg grows as the spiral widens.
						double sign = _t < 0 ? -1 : 1;
						// triangular numbers: T_n = n * (n + 1) / 2.
						switch ((int) (Math.sqrt(1 + 4 * sign * _t) - sign) & 3)
						{
						case 0:
							x[0] += dx;
							break; // right
						case 1:
							y[0] += dy;
							break; // down
						case 2:
							x[0] -= dx;
							break; // left
						default:
							y[0] -= dy;
							break; // up
						}
						Double[] result =
						{ x[0], y[0] };
						return result;
					}
				};
			}
		};
	}

	/**
	 * cloud bounds
	 */
	private int ci = -1;
	/**
	 * Box [[minX, minY], [maxX, maxY]] of the placed words in board pixels; it stays null until
	 * the first word lands. ci, above, is the index of the last word the step tried.
	 */
	private double[][] cbounds = null;
	/**
	 * Multiplier from degrees to radians.
	 */
	private static final double cloudRadians = Math.PI / 180;
	private static final int context_width = 64;
	/**
	 * Offscreen canvas height in device pixels; the width is written as 2048 throughout.
	 */
	private static final int context_height = 2048;
	/**
	 * Device pixels per canvas unit. It is found from the byte count of a 1x1 image read:
	 * sqrt(bytes / 4), so 16 bytes gives 2. Canvas sizes and font sizes are divided by it, and
	 * measured widths are multiplied by it.
	 */
	private double ratio = 1;

	/**
	 * static utility methods
	 */
	private static int[] zeroArray(int n){
		int i = 0;
		int[] a = new int[n];
		while(i < n){
			a[i] = 0;
			i++;
		}
		return a;
	}
	/**
	 * Grows bounds in place to include d's box at its current position. d.x and d.y must still be
	 * board coordinates, so the step calls this before recentering.
	 */
	private static void cloudBounds(double[][] bounds, CloudDataNode d)
	{
		double[] b0 = bounds[0];
		double[] b1 = bounds[1];
		if (d.x + d.x0 < b0[0])
			b0[0] = d.x + d.x0;
		if (d.y + d.y0 < b0[1])
			b0[1] = d.y + d.y0;
		if (d.x + d.x1 > b1[0])
			b1[0] = d.x + d.x1;
		if (d.y + d.y1 > b1[1])
			b1[1] = d.y + d.y1;
	}

	/**
	 * Layout size [width, height] in pixels. The board packs 32 pixels into each int, so a width
	 * below 32 gives board rows zero ints wide.
	 */
	private int[] _size = new int[]
	{ 256, 256 };

	private ValueFunction<Object, String> _text = cloudText;
	private ValueFunction<Object, String> _font = cloudFont;
	private ValueFunction<Object, ? extends Number> _fontSize = cloudFontSize;
	private ValueFunction<Object, String> _fontStyle = cloudFontNormal;
	private ValueFunction<Object, String> _fontWeight = cloudFontNormal;
	private ValueFunction<Object, Integer> _rotate = cloudRotate;
	private ValueFunction<Object, Integer> _padding = cloudPadding;
	private SingleValueFunction<SingleValueFunction<Double[], Double>, int[]> _spiral = _archimedeanSpiral();

	/**
	 * start writes its layout fields into these same node objects.
	 */
	private ArrayEx<T> _words;
	/**
	 * When infinite, start places every word synchronously. When finite, each timer tick places
	 * words until this much Lang.now() time has passed.
	 */
	private double _timeInterval = Double.POSITIVE_INFINITY;
	@SwiftWeak(false)
	private Dispatcher<CloudLayout<T>> _event = Rave.dispatch("word", "end", "step");
	/**
	 * Non-null while a layout runs; the step loop ends once stop sets it to null. In synchronous
	 * mode a plain Object serves as the marker.
	 */
	private Object/* Timer */_timer = null;

	private RenderingContext _context;

	/**
	 * In a document, a 1x1 canvas is probed for ratio and then resized to 2048 / ratio by
	 * context_height / ratio, so that its backing store is 2048 by context_height pixels.
	 * cloudSprite tests only the first byte of each pixel, which the red fill and stroke set.
	 */
	public CloudLayout()
	{
		Canvas canvas;
		if (GraphicContextUtil.isDocumentDefined())
		{
			canvas = Rave.canvas.create(1, 1);
			RenderingContext context = canvas.getContext("2d");
			ratio = Math
					.sqrt(context.getImageData(0, 0, 1, 1).data.length >> 2);
						
			canvas.width = 2048 / ratio;
			canvas.height = context_height / ratio;
			
		}
		else
		{
			canvas = Rave.canvas.create(2048, context_height);
		}
		_context = canvas.getContext("2d");
		RenderingContext context = _context;
		_context.strokeStyle = "red";
		context.fillStyle = "red";
		_context.textAlign = "center";
	}

	/**
	 * Registers a listener for "word", "step" or "end" and returns this for chaining.
	 */
	public CloudLayout<T> on(String type, RunFunction<CloudLayout<T>> listener)
	{
		_event.on(type, listener);
		return this;
	}

	// Use mask-based collision detection.
	// The board is a monochrome bitmap.
	private boolean cloudCollide(T tag, int[] board, int sw)
	{
		// shift right by 5 bits
		int _sw = sw;
		// Number of board ints per row.
		_sw >>= 5;
		
		ArrayEx<Integer> sprite = tag.sprite;
		// w shift right by 5 bits
		int w = ((int) tag.width) >> 5;
		// lx is the sprite's left edge in pixels, half the padded width left of tag.x; sx, derived
		// from lx by the mask, is the bit shift between sprite words and board words.
		int lx = tag.x - (w << 4);	
		int sx = (lx & 0x7f);
		int msx = 32 - sx;
		int h = (int) (tag.y1 - tag.y0);
		// Index of the first board int under the sprite's top row. For example, tag.x = 100 and
		// width 64 give w = 2, lx = 68 and a column offset of lx >> 5 = 2.
		int x = ((int) (tag.y + tag.y0)) * _sw + (lx >> 5);
		for (int j = 0; j < h; j++)
		{
			int last = 0;
			// The loop runs w + 1 times, because the bits of the last sprite word that shift past
			// its edge fall into one more board int.
			for (int i = 0; i <= w; i++)
			{
				// Indices past the end of the board or of the sprite read as empty.
				int _board = (x + i) < board.length ? board[x + i] : 0;  
				int _sprite = sprite != null && (j * w + i) < sprite.size() ? sprite.get(j * w + i) : 0;	
				
				int lastShifted = last << msx;	
				int spriteShifted = 0;
				if (i < w)
				{
					last = _sprite;
					spriteShifted = _sprite >>> sx;
				}
				
				// here is the collision checking
				if (((lastShifted | spriteShifted) & _board) != 0)
				{
					return true;
				}
			}
			// Moves down one board row.
			x += _sw;
		}
		return false;
	}
	
	/**
	 * boundary intersect test
	 */
	private boolean collideRects(T a, double[][] b)
	{
		boolean test1 = a.x + a.x1 > b[0][0];
		boolean test2 = a.x + a.x0 < b[1][0];
		boolean test3 = a.y + a.y1 > b[0][1];
		boolean test4 = a.y + a.y0 < b[1][1];
		// Strict comparisons, so boxes that only share an edge do not count as overlapping. place
		// rejects a word whose box does not overlap the cloud's bounds, which keeps later words
		// touching the cloud.
		return test1 && test2 && test3 && test4;
	}

	public CloudLayout<T> start()
	{
		// create canvas and context
		initContext();

		final CloudLayout<T> cloud = this;   // TO  construct closure
		// Resetting the bounds and cursor lets start be called again on the same instance.
		cbounds = null;
		ci = -1;
		final int n = words().size();
		final ArrayEx<T> tags = new ArrayEx<T>();
		final ArrayEx<T> data = words().map(new ArrayEx.ArrayValueFunction<T, T>()
		{
			public T getValue(T d, int i, ArrayEx<T> _data)
			{
				d.text = cloud._text.getValue(this, d, i, 0);
				if(d.text != null && d.text.length() > WORD_LETTER_MAX_LENGTH){
					d.text = d.text.substring(0,WORD_LETTER_MAX_LENGTH-1)+"...";
				}
				d.font = cloud._font.getValue(this, d, i, 0);
				d.style = cloud._fontStyle.getValue(this, d, i, 0);
				d.weight = cloud._fontWeight.getValue(this, d, i, 0);
				d.rotate = cloud._rotate.getValue(this, d, i, 0);
				// intValue truncates, so a size of sqrt(50), about 7.07, becomes 7.
				d.size = cloud._fontSize.getValue(this, d, i, 0).intValue();
				d.padding = cloud._padding.getValue(this, d, i, 0);
				// The sprite is cleared because cloudSprite skips nodes that already have one.
				d.y1 = d.x1 = d.y0 = d.x0 = d.height = d.width = 0;
				d.sprite = null;
				d.x = d.y = d.yoff = d.xoff = 0;
				return d;
			}
		});

		// cloudSprite may enlarge _size, so the board must be allocated only after it returns.
		cloudSprite(data);
		
		data.sort(new Comparator<T>()
		{
			public int compare(T a, T b)
			{
				// Puts the larger dimension first; the int cast makes differences under 1 compare
				// as equal.
				return (int)(Math.max(b.width, b.height) - Math.max(a.width, a.height));
			}
		});
		
		

		// Shift >> 5
		int[] board = zeroArray((_size[0] >> 5) * _size[1]);

		
		_step = new Runnable()
		{
			public void run()
			{
				if(_size[0] <= 0 || _size[1] <= 0)
					return;
				double start = Lang.now();
				// The time test comes first, so ci advances only while budget remains. A null
				// _timer, set by stop, ends the loop.
				while (Lang.now() - start < _timeInterval && ++ci < n && _timer != null)
				{
					T d = data.get(ci);
					// Random start position; with r in [0, 1) it falls between a quarter and three
					// quarters of the size. For width 256 and r = 0.5 it is 128, the center.
					d.x = (int) (_size[0] * (getRandom() + .5)) >> 1;
					d.y = (int) (_size[1] * (getRandom() + .5)) >> 1;
					// hasText is set by cloudSprite for words it drew. While cbounds is null,
					// place skips both collision tests, so the first word only has to fit inside
					// the layout.
					if (d.hasText && place(board, d, cbounds))
					{
						tags.push(d);
						// Listeners see board coordinates here, because recentering happens after
						// the event.
						_event.get("word").fire(CloudLayout.this, d);
						if (cbounds != null)
						{
							cloudBounds(cbounds, d);
						}
						else
						{
							cbounds = new double[][]
							{
							{ d.x + d.x0, d.y + d.y0 },
							{ d.x + d.x1, d.y + d.y1 } };
						}
						// make the position relative to the center
						d.x -= _size[0] >> 1;
						d.y -= _size[1] >> 1;
					}
				}
				// Fires after every slice with all words placed so far.
				_event.get("step").fire(CloudLayout.this, tags, cbounds);  //tag, bound
				if (ci >= n)
				{
					stop();
					_event.get("end").fire(CloudLayout.this, tags, cbounds);
				}
			}
		};

		if (_timer != null)
			EventQueue.clearInterval(_timer);
		// A finite interval uses a timer with delay 0. Otherwise a marker object lets the loop
		// run, and one call places every word, since the budget never runs out; that call ends
		// with stop.
		if (_timeInterval != Double.POSITIVE_INFINITY)
			_timer = EventQueue.setInterval(_step, 0);
		else
		{
			_timer = new Object();
			_step.run(); 
		}
		return cloud;
	}

	// Fetches a monochrome sprite bitmap for each word.
	// Load in batches for speed.
	private  void cloudSprite(ArrayEx<T> data)
	{
		// Sum of sprite areas times the buffer factor, used after all batches to grow the layout.
		int area = 0;
		double maxHeight = 0;
		
		double maxWidth = 0;
		int _index_start = 0;
		
		do{
			int _index = _index_start;  // start index of the current batch
			int max_index = _index;
			
			// clear the canvas before drawing the next batch
			_context.clearRect(0, 0, 2048 / ratio, context_height / ratio);
			int x = 0;
			int y = 0;
			double maxh = 0;
			int n = data.size();
			
			// Pre-decremented so that the ++_index in the loop begins at _index_start.
			-- _index;
			while (++ _index < n)
			{
				T d = data.get(_index);
				if (d.sprite != null || (d.text == null) || d.text.length() == 0)
				{
					continue;
				}
				_context.save();
				// CSS font shorthand: style, the "normal" variant, weight, (size + 1) / ratio px,
				// line height and family.
				_context.font = d.style + " normal " + d.weight + " "
				+ (int) ((d.size + 1)/ ratio) + "px/normal " + d.font;
				
				double w = _context.measureText(d.text).width * ratio;
				// Glyph box height is twice the font size.
				double h = d.size << 1;
				
				// shift right by 5 bits then shift left by 5 bits
				if (d.rotate != 0)
				{
					double sr = Math.sin(d.rotate
							* cloudRadians);
					double cr = Math.cos(d.rotate * cloudRadians);
					double wcr = w * cr;
					double wsr = w * sr;
					double hcr = h * cr;
					double hsr = h * sr;
					
					// Width of the rotated box, rounded up to a multiple of 32. For w = 100, h =
					// 40 and 30 degrees, 106.6 rounds up to 128, and the height is 84.
					w = (((int) (((Math.max(Math.abs(wcr + hsr), Math.abs(wcr - hsr)) + 0x1f)))) >> 5) << 5;
					h = (int) (Math.max(Math.abs(wsr + hcr),
							Math.abs(wsr - hcr)));


				}
				else
				{
					// Unrotated width rounded up to a multiple of 32, so 70 becomes 96.
					w = (((int) w + 0x1f) >> 5) << 5;
				}


				if (h > maxh)
				{
					maxh = h;
				}
				// Words are packed left to right; a word that would reach 2048 starts a new row
				// below the tallest word so far.
				if (x + w >= 2048)
				{
					x = 0;
					y += (int) maxh;
					maxh = 0;
				}
				if (y + h >= context_height)
				{
					// The first word of a batch that does not fit can never be drawn, so it is
					// skipped; breaking here would start the same batch again forever.
					if (_index == _index_start)
					{
						_context.restore();
						continue;
					}
					// Ends the batch; the remaining words go into the next one.
					break;
				}
				// Moves to the center of the word's cell in canvas units, since textAlign centers
				// the text horizontally.
				_context.translate((x + ((int) w >> 1)) / ratio,
						(y + ((int) h >> 1)) / ratio);

				if (d.rotate != 0)
					_context.rotate(d.rotate * cloudRadians);
				_context.fillText(d.text, 0, 0);				
				// Stroking with width 2 * padding widens the glyph mask by padding pixels on each
				// side.
				if (d.padding != 0){
					_context.lineWidth = 2 * d.padding;
					// for the outline stroke
					_context.strokeText(d.text, 0, 0);
				}
				_context.restore();
				d.width = w;
				d.height = h;
				d.xoff = x;
				d.yoff = y;
				// The box is symmetric about the word's center; a width of 96 gives x0 = -48 and
				// x1 = 48.
				d.x1 = (int)w >> 1;
				d.y1 = (int)h >> 1;
				d.x0 = -d.x1;
				d.y0 = -d.y1;
				d.hasText = true;
				x += w;
				
				maxWidth = Math.max(maxWidth, w);
				maxHeight = Math.max(maxHeight, h); 
			}
			
			// First index not drawn in this batch, where the next batch begins.
			max_index = _index;
			
			// Pixel bytes indexed as 2048 pixels per row and 4 bytes per pixel.
			byte[] pixels = _context.getImageData(0, 0, 2048 / ratio, context_height / ratio).data;
			
			// One buffer reused for the whole batch; each word gets its own slice.
			ArrayEx<Integer> sprite = new ArrayEx<Integer>();
			// Walks the batch backwards, turning each drawn word's cell into a sprite.
			while (--_index >= _index_start)
			{
				T d = data.get(_index);
				if (!d.hasText)
				{
					continue;
				}
				final double w = d.width;
				int w32 = (int)w >> 5;
				double h = d.y1 - d.y0;
				// Zero the buffer
				for (int i = 0; i < h * w32; i++)
				{
					 sprite.set(i, 0);
				}
				if(d.xoff == null){
					// create a new image, current image did not draw all of the words
					_index_start = max_index;
					break;
				}
				x = d.xoff;
				y = d.yoff;
				int seen = 0;
				int seenRow = -1;
				for (int j = 0; j < h; j++)
				{
					for (int i = 0; i < w; i++)
					{
						// Pixel i of row j sets bit 31 - i % 32 of int k, so the leftmost pixel is
						// the most significant bit.
						int k = w32 * j + (i >> 5);
						// 4 bytes per pixel, test the first channel
						int m = pixels[(((y + j) * 2048
								+ (x + i)) << 2)] != 0 ? 1 << (31 - i % 32) : 0;
						sprite.set(k, sprite.get(k) | m);
						seen |= m;
					}
					// seen accumulates over rows, so only rows above the first inked row are
					// dropped. Each such row raises y0, shrinks h and shifts the scan down, with j
					// rescanning the same index.
					if (seen != 0){
						seenRow = j;
					}
					else
					{
						d.y0++;
						h--;
						j--;
						y++;
					}
				}
				d.y1 = d.y0 + seenRow;
				// Keeps (y1 - y0) rows of w32 ints each.
				d.sprite = sprite.slice(0,(int) ((d.y1 - d.y0) * w32));
				area += d.width * d.height * BUFFER_INCREASE_PERCENT;
			}
			
			_index_start = max_index;
		}while(_index_start < data.size());
		
		// Scales both sides by sqrt(area / (width * height)) when that is larger. For 256x256 and
		// an area of 131072 the factor is about 1.414, giving 363x363.
		if(_size[0] > 0 && _size[1] > 0){
			int newWidth = (int) Math.ceil(_size[0] * Math.sqrt(ObjectConverter.toDouble(area) / (_size[0] * _size[1])));
			int newHeight = (int) Math.ceil(_size[1] * Math.sqrt(ObjectConverter.toDouble(area) / (_size[0] * _size[1])));
			if(newWidth > _size[0] || newHeight > _size[1]){
				size(new int[]{newWidth,newHeight});
			}
			// safe zone
			if(maxWidth > _size[0] || maxHeight > _size[1]){
				double widthPercent = maxWidth / _size[0];
				double heightPercent = maxHeight / _size[1];
				double increasePercent = Math.max(widthPercent, heightPercent) * BUFFER_INCREASE_PERCENT; // 40% increase
				if(increasePercent > 1){
					size(new int[]{(int)Math.ceil(_size[0] * increasePercent), (int)Math.ceil(_size[1] * increasePercent)});
				}
			}
		}

	}

	/**
	 * Nulling _timer ends a running step loop. The context is released here and created again by
	 * initContext on the next start.
	 */
	public CloudLayout<T> stop()
	{
		if (_timer != null)
		{
			EventQueue.clearInterval(_timer);
			_timer = null;
		}
		disposeContext();
		return this;
	}

	/**
	 * One source of randomness for rotation, start position and spiral direction.
	 */
	private static double getRandom()
	{
		return Rave.random.randomizer().randomize();
	}

	private boolean place(int[] board, T tag, double[][] bounds)
	{
		int startX = tag.x;
		int startY = tag.y;
		double maxDelta = Math.sqrt(_size[0] * _size[0] + _size[1] * _size[1]);
		SingleValueFunction<Double[], Double> s = __spiral(_size);
		// The direction is random; t starts at -dt so that the first call gets t = 0.
		double dt = getRandom() < .5 ? 1 : -1;  
		double t = -dt;
		Double[] dxdy;
		
		// move pos
		while ((dxdy = s.getValue(t += dt)) != null)
		{
			int dx = dxdy[0].intValue();
			int dy = dxdy[1].intValue();
			
			// Stops searching once the offset passes the layout diagonal; the archimedean spiral
			// never returns null, so this is its only exit.
			if (Math.min(dx, dy) > maxDelta)
				break;
			tag.x = startX + dx;
			tag.y = startY + dy;
			// Rejects positions outside the layout, sprite overlaps with the board and, after the
			// first word, boxes that do not overlap the cloud bounds.
			if (tag.x + tag.x0 < 0 
					|| tag.y + tag.y0 < 0
					|| tag.x + tag.x1 >= _size[0]
					|| tag.y + tag.y1 >= _size[1]
					|| (bounds != null && cloudCollide(tag, board, _size[0])) // boundary
					|| (bounds != null && !collideRects(tag, bounds)))
				continue;
			ArrayEx<Integer> sprite = tag.sprite;
			int w = ((int) tag.width) >> 5; 
			int sw = _size[0] >> 5;

			int lx = tag.x - (w << 4); 
			int sx = (lx & 0x7f);
			
			int msx = 32 - sx;
			int h = (int) (tag.y1 - tag.y0);
			
			int x = ((int) (tag.y + tag.y0)) * sw + (lx >> 5);
			
			for (int j = 0; j < h; j++)
			{
				int last = 0;
				for (int i = 0; i <= w; i++)
				{
					// Stamps the sprite into the board using the same bit layout that cloudCollide
					// reads.
					board[x + i] |= (last << msx) | (i < w ? (last = sprite.get(j * w + i)) >>> sx : 0);
				}
				x += sw;
			}
			// The sprite is no longer needed once it is stamped.
			tag.sprite = null;

			return true;
		}
		// The spiral found no spot; the word is left out and fires no event.
		return false;
	}

	public CloudLayout<T> timeInterval(Double x)
	{
		// null restores infinite, that is, synchronous layout.
		_timeInterval = x == null ? Double.POSITIVE_INFINITY : x.doubleValue();
		return this;
	}

	public Double timeInterval()
	{
		return _timeInterval;
	}

	public CloudLayout<T> words(ArrayEx<T> _words)
	{
		this._words = _words;
		return this;
	}

	public ArrayEx<T> words()
	{
		return _words;
	}

	public int[] size()
	{
		return _size;
	}

	/**
	 * Stored as given; cloudSprite may replace it with a larger array during start.
	 */
	public CloudLayout<T> size(int[] _size)
	{
		this._size = _size;

		return this;
	}

	/**
	 * Each property pairs a function with an optional fixed value; setting a string stores both,
	 * so the getter returns the string.
	 */
	public CloudLayout<T> font(final String value)
	{
		_font = new ValueFunction<Object, String>()
		{
			public String getValue(Object _this, Object d, int index, int subIndex)
			{
				return value;
			}
		};
		_fontValue = value;
		return this;
	}

	/**
	 * Clears the fixed value, so font() returns the function.
	 */
	public CloudLayout<T> font(ValueFunction<Object, String> value)
	{
		_font = value;
		_fontValue = null;
		return this;
	}

	private String _fontValue;

	/**
	 * Returns the fixed string if one was set, otherwise the function.
	 */
	public Object font()
	{
		return _fontValue != null ? _fontValue : _font;
	}

	public Object fontStyle()
	{
		return _fontStyleValue != null ? _fontStyleValue : _fontStyle;
	}

	private String _fontStyleValue;

	public CloudLayout<T> fontStyle(final String value)
	{
		_fontStyle = new ValueFunction<Object, String>()
		{
			public String getValue(Object _this, Object d, int index, int subIndex)
			{
				return value;
			}
		};
		_fontStyleValue = value;
		return this;
	}

	public CloudLayout<T> fontStyle(ValueFunction<Object, String> fontStyleFn)
	{
		_fontStyle = fontStyleFn;
		_fontStyleValue = null;
		return this;

	}
	
	public Object rotate()
	{
		return _rotateValue != null ? _rotateValue : _rotate;
	}

	private Integer _rotateValue;

	public CloudLayout<T> rotate(final int value)
	{
		_rotate = new ValueFunction<Object, Integer>()
		{
			public Integer getValue(Object _this, Object d, int index, int subIndex)
			{
				return value;
			}
		};
		_rotateValue = value;

		return this;
	}

	public CloudLayout<T> rotate(ValueFunction<Object, Integer> _rotateFn)
	{
		_rotate = _rotateFn;
		_rotateValue = null;
		return this;
	}

	public Object text()
	{
		return _textValue != null ? _textValue : _text;
	}

	private String _textValue;
	  
	public CloudLayout<T> text(final String value)
	{
		_text = new ValueFunction<Object, String>()
		{
			public String getValue(Object _this, Object d, int index, int subIndex)
			{
				return value;
			}
		};
		_textValue = value;

		return this;
	}

	public CloudLayout<T> text(ValueFunction<Object, String> value)
	{
		_text = value;
		_textValue = null;
		return this;
	}

	public SingleValueFunction<SingleValueFunction<Double[], Double>, int[]> spiral()
	{
		return _spiral;
	}

	public CloudLayout<T> spiral(String spiral)
	{
		// Called on the constant, so a null argument reaches the rectangular branch without error.
		if ((ARCHIMEDEAN.equals(spiral)))
		{
			_spiral = _archimedeanSpiral();
		}
		else
		{
			_spiral = _rectangularSpiral();
		}
		return this;
	}

	private SingleValueFunction<Double[], Double> __spiral(int[] _size)
	{
		return _spiral.getValue(_size);
	}

	/**
	 * cloud font size
	 */
	public CloudLayout<T> fontSize(ValueFunction<Object, ? extends Number> value)
	{
		_fontSize = value;
		_fontSizeValue = null;
		return this;
	}

	public Object fontSize()
	{
		return _fontSizeValue != null ? _fontSizeValue : _fontSize;
	}

	private Double _fontSizeValue;

	/**
	 * The getter reports the value as a Double; start still truncates each size with intValue.
	 */
	public CloudLayout<T> fontSize(final Number value)
	{
		_fontSize = new ValueFunction<Object, Number>()
		{
			public Number getValue(Object _this, Object d, int index, int subIndex)
			{
				return value;
			}
		};
		_fontSizeValue = ObjectConverter.toDouble(value);
		return this;
	}
	
	public Object padding()
	{
		return _paddingValue != null ? _paddingValue : _padding;
	}

	private Integer _paddingValue = null;

	public CloudLayout<T> padding(final int value)
	{
		_padding = new ValueFunction<Object, Integer>()
		{
			public Integer getValue(Object _this, Object d, int index, int subIndex)
			{
				return value;
			}
		};
		_paddingValue = value;
		return this;
	}

	public CloudLayout<T> padding(ValueFunction<Object, Integer> _paddingFn)
	{
		_padding = _paddingFn;
		_paddingValue = null;
		return this;
	}

	
	public CloudLayout<T> fontWeight(ValueFunction<Object, String> fontWeightFn)
	{
		_fontWeight = fontWeightFn;
		_fontWeightValue = null;
		return this;
	}

	public Object fontWeight()
	{

		return _fontWeightValue != null ? _fontWeightValue : _fontWeight;
	}

	private String _fontWeightValue = null;

	public CloudLayout<T> fontWeight(final String value)
	{
		_fontWeight = new ValueFunction<Object, String>()
		{
			public String getValue(Object _this, Object d, int index, int subIndex)
			{
				return value;
			}
		};
		_fontWeightValue = value;
		return this;
	}
	
	/**
	 * Only rebuilds a context that stop disposed. The probe context is released before the canvas
	 * is resized to the same backing size the constructor uses.
	 */
	private void initContext()
	{
		if (_context == null)
		{
			Canvas canvas;
			if (GraphicContextUtil.isDocumentDefined())
			{
				canvas = Rave.canvas.create(1, 1);
				_context = canvas.getContext("2d");
				ratio = Math
						.sqrt(_context.getImageData(0, 0, 1, 1).data.length >> 2);
				Rave.canvas.disposeContext(_context);
				_context = null;
				
				canvas.width = 2048 / ratio;
				canvas.height = context_height / ratio;
				
			}
			else
			{
				canvas = Rave.canvas.create(2048, context_height);
			}
			_context = canvas.getContext("2d");
			RenderingContext context = _context;
			_context.strokeStyle = "red";
			context.fillStyle = "red";
			_context.textAlign = "center";
		}
		
	}
	
	/**
	 * Releases the rasterizing context; later drawing needs initContext first.
	 */
	private void disposeContext()
	{
		if (_context != null)
		{
			Rave.canvas.disposeContext(_context);
			_context = null;
		}

	}
	

	

}
