/*
 * Draws word cloud nodes as SVG text elements through a Selector and animates them between
 * renders. The fluent setters store configuration in fields. execute then runs preExecute, sets
 * the group transform, binds _data by getKey(), and handles exiting, entering and updating words
 * in that order. The text, font-size and transform accessors read each bound datum through
 * _cloudNodeAccessor. The _effect string chooses the timing: "none" sets values at once,
 * EFFECT_TWO_STEP splits _duration in half, and any other value, including null, animates over the
 * full _duration.
 */
package com.ibm.rave.bundles.components.wordcloud;

import com.ibm.rave.bundles.component.WordCloudComponent;
import com.ibm.rave.bundles.components.KeyedBundleComponentImpl;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.library.palette.Palette;

public class WordCloudComponentImpl extends KeyedBundleComponentImpl<WordCloudComponentImpl> implements WordCloudComponent {	

	/**
	 * With this effect and a duration of 1000, words update over 500 and the group scale starts at
	 * 500 and runs for 500. Exiting words still use the full 1000.
	 */
	public static final String EFFECT_TWO_STEP = "2steptransition";
	
	private ArrayEx<Object> _data = null;
	private Palette _colorPalette = null;
	private String _effect = null;
	/**
	 * Only the exit transform reads this, through its height, so it needs a value before any word
	 * exits under an animated effect.
	 */
	private RectStruct _size;
	/**
	 * The constructor sets the scale to 1 and the translation to 0,0. setTransform reads all three
	 * on every execute.
	 */
	private double _scale;
	private double _tx;
	private double _ty;
	private int _duration;	
	private OMap<String,Object> _font = null;	
	private ValueFunction<Object, String> _wordAccessor;
	private ValueFunction<Object, Object> _fontSizeAccessor;
	private ValueFunction<Object, Object> _transformFunction;
	private ValueFunction<Object, Object> _exitTransformFunction;
	/**
	 * The word, font-size and transform accessors look this field up on each call rather than
	 * keeping a copy, so a replacement set through cloudNodeAccessor applies to all of them.
	 */
	private SingleValueFunction<WordCloudDataNode, Object> _cloudNodeAccessor;
	
	public String type() {
		return "WordCloudComponent";
	}
	
	public WordCloudComponentImpl() {
		
		_scale = 1;
		_tx = 0;
		_ty = 0;
		// The anonymous classes below read fields through self when they are called, so they
		// always see the current configuration.
		final WordCloudComponentImpl self = this;
		
		_cloudNodeAccessor = new SingleValueFunction<WordCloudDataNode, Object>() {
			@Override
			public WordCloudDataNode getValue(Object data) {
				return (WordCloudDataNode)data;
			}		
		};

		_wordAccessor = new ValueFunction<Object, String>() {
            
            public String getValue(Object context, Object data, int index, int groupIndex) {
            	return self._cloudNodeAccessor.getValue(data).text;
            }
        };	
		
		_fontSizeAccessor = new ValueFunction<Object, Object>() {
          
            public Object getValue(Object context, Object data, int index, int groupIndex) {
            	// A node of size 24 yields "24px".
            	return self._cloudNodeAccessor.getValue(data).size + "px"; //$NON-NLS-1$
            }
        };
        
        _transformFunction = new ValueFunction<Object, Object>() {
        	
            public Object getValue(Object context, Object data, int index, int groupIndex) {
            	WordCloudDataNode d = self._cloudNodeAccessor.getValue(data);
            	// x=10, y=-5 and rotate=90 give "translate(10,-5)rotate(90)".
            	return "translate(" + d.x + "," + d.y + ")rotate(" + d.rotate + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            }
        };
        
        _exitTransformFunction = new ValueFunction<Object, Object>() {
           
            public Object getValue(Object context, Object data, int index, int groupIndex) {
            	WordCloudDataNode d = self._cloudNodeAccessor.getValue(data);
            	// The word keeps its x, drops its rotation and moves to 100 below the height. A
            	// height of 300 sends it to y=400.
            	return "translate(" + d.x + "," + (self._size.height + 100) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            }
        };
	}
	
	@Override
	protected void execute(Selector selection) {

		// preExecute runs before anything is read or drawn. Exit is handled before enter and
		// update, so departing words start leaving while the remaining words are placed.
		preExecute();
		setTransform(selection);
		Selector shapes = createShapes(_data, selection);
		shapesExit(shapes);
		shapesEnter(shapes);
		shapesUpdate(shapes);
	}
	
	private void setTransform(Selector selection) {
		
		String translate = "translate(" + _tx + "," + _ty + ")";  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		String transform = translate;
		// Any scale( suffix from the previous render is kept as the starting value. For example,
		// an old "translate(0,0) scale(2)" with tx=5 and ty=6 starts at "translate(5,6)scale(2)"
		// and animates to "translate(5,6) scale(" + _scale + ")". This avoids jumping back to an
		// unscaled state first.
		String oldTransform = (String)ObjectConverter.toString(selection.attr("transform")); //$NON-NLS-1$
		if (oldTransform != null) {
			int scaleStartIndex = oldTransform.indexOf("scale("); //$NON-NLS-1$
			if (scaleStartIndex > -1) {
				transform += oldTransform.substring(scaleStartIndex, oldTransform.length()); 
			}
		}
		// Only the exact string "none" skips animation. A null effect animates.
		if (!"none".equals(_effect)) { //$NON-NLS-1$
			selection.attr("transform", transform)  //$NON-NLS-1$
					.transition("scale")  //$NON-NLS-1$
					.delay(EFFECT_TWO_STEP.equals(_effect) ? _duration / 2 : 0)
					.duration(EFFECT_TWO_STEP.equals(_effect) ? _duration / 2 : _duration)
					.attr("transform", translate + " scale(" + _scale + ")"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		} else {
			selection.attr("transform", translate + " scale(" + _scale + ")");  //$NON-NLS-1$//$NON-NLS-2$
		}		
	}

	private Selector createShapes(ArrayEx<Object> words, Selector selection) {
		// data(...) needs to be called before execute because the words array is read here. The
		// key function pairs words across renders, so a word with the same key is updated rather
		// than recreated.
		Selector shapes = selection.selectAll("text").data(words.toArray(), getKey());
		return shapes;
	}
	
	private void shapesEnter(Selector shapes) {

		// Only newly added words get these attributes. The palette object itself is cast and used
		// as the per-datum fill function.
		shapes.enter()
				.append("text")  //$NON-NLS-1$
				.attr("text-anchor", "middle")  //$NON-NLS-1$ //$NON-NLS-2$
				.attr("class", "word")  //$NON-NLS-1$ //$NON-NLS-2$
				.classed("element-shape", true)  //$NON-NLS-1$
				.style("fill", (ValueFunction) _colorPalette);  //$NON-NLS-1$
	}	

	private void shapesUpdate(Selector shapes) {
		
		// The font checker is an optional extension. When present, it runs after the text and font
		// styles are set, so it sees the final content.
		FontChecker fontChecker = (FontChecker)Rave.capabilities.extension("fontchecker"); //$NON-NLS-1$
		
		// Text and the _font style map are applied to every bound word, both new and existing,
		// before any transition starts.
		shapes.text(_wordAccessor)
				.style(_font);
		
		if (fontChecker != null) {
			shapes.call((RunFunction)fontChecker);
		}
		
		if (!"none".equals(_effect)) { //$NON-NLS-1$
			shapes.transition("update")  //$NON-NLS-1$
					.duration(EFFECT_TWO_STEP.equals(_effect) ? _duration / 2 : _duration)
					.style("fill", (ValueFunction) _colorPalette) //$NON-NLS-1$
					.style("font-size", _fontSizeAccessor) //$NON-NLS-1$
					.attr("transform", _transformFunction); //$NON-NLS-1$
		} else {
			shapes.style("fill", (ValueFunction) _colorPalette) //$NON-NLS-1$
					.style("font-size", _fontSizeAccessor) //$NON-NLS-1$
					.attr("transform", _transformFunction); //$NON-NLS-1$
		}
	}
	
	private void shapesExit(Selector shapes) {
		

		// Animated exits slide words below the area over the full duration and then remove them.
		// "none" removes them immediately.
		if (!"none".equals(_effect)) { //$NON-NLS-1$
			shapes.exit()
					.transition("update")  //$NON-NLS-1$
					.duration(_duration)
					.attr("transform", _exitTransformFunction)  //$NON-NLS-1$
					.remove();
		} else {
			shapes.exit()
					.remove();
		}
	}

	public WordCloudComponentImpl data(ArrayEx<? extends Object> data)  {
		// Stores the caller's array reference with an unchecked cast. It is read only when execute
		// runs.
		_data = (ArrayEx<Object>) data;
		return this;
	}
	
	public WordCloudComponentImpl colorPalette(Palette colorPalette) {
		_colorPalette = colorPalette;
		return this;
	}
	
	public WordCloudComponentImpl effect(String effect) {
		_effect = effect;
		return this;
	}
	
	public WordCloudComponentImpl size(RectStruct size) {
		_size = size;
		return this;
	}
	
	public WordCloudComponentImpl font(OMap<String, Object> font) {
		_font = font;
		return this;
	}
	
	public WordCloudComponentImpl cloudNodeAccessor(
			SingleValueFunction<WordCloudDataNode, Object> accessor) {
		_cloudNodeAccessor = accessor;
		return this;
	}
	
	/**
	 * The scale and translation take effect at the next execute, through setTransform.
	 */
	public WordCloudComponentImpl scale(double scale) {
		_scale = scale;
		return this;
	}
	
	public WordCloudComponentImpl translate(double tx, double ty) {
		_tx = tx;
		_ty = ty;
		return this;
	}
	
	public WordCloudComponentImpl duration(int duration) {
		_duration = duration;
		return this;
	}
}
