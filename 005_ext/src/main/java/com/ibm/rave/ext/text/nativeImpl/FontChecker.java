package com.ibm.rave.ext.text.nativeImpl;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.css.CSSStyleDeclaration;
import com.ibm.rave.core.css.CSSStyleRule;
import com.ibm.rave.core.css.CSSStyleSheet;
import com.ibm.rave.core.internal.css.CSSStyle;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.render.internal.properties.SceneNodeDefaultStyles;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.List;

public class FontChecker implements RunFunction<Selector> {
	
	private static final String FONT_FAMILY_SEPARATOR = ",";
	private static final String FONT_FAMILY_SELECTOR = ".vizlibrary";
	private static final String FONT_FAMILY = "font-family";
	private static final String FONT = "font";
	private static final String FONT_CHECKED = "fontChecked";
	private static final String FONT_ORIGINAL = "origFontFamily";
	private static final String FONT_FAMILY_SET = "fontFamilySet";
	
	private static HashMap<String,Font> FONTS = new HashMap<String,Font>();
	private static ArrayEx<Font> CSS_FONTS;
	private static boolean _noCSS_Fonts = true;

	public boolean replaceLimitedFonts( SceneNode textNode ) {
		
		// setup font list if not already done	
		prepareFonts();		
		
		// no need to do anything if no css specified fonts
		if ( _noCSS_Fonts ) return false;    
		
		// no need to do anything if no text
		String text = textNode.getText();
		if ( text == null || "".equals(text) ) return false;
		
		// get existing settings
		String fontProp = (String)textNode.getProperty( FONT_CHECKED );
		String familyName = (String)textNode.getStyle( FONT_FAMILY );
		
		// if this node has been checked, and its style hasn't changed since, 
		// then no need to check it again
		if ( fontProp != null && fontProp.equals(text) ) {
			if (fontHasChanged( textNode, familyName )) {
				// continue checking, remove old checked property
				textNode.removeProperty( FONT_CHECKED );
			}
			else {
				// no new style or fonts, no need to update
				return false;						
			}
		}			
		
		// reset to original font value to pick up new specified font families
		fontProp = (String)textNode.getProperty( FONT_ORIGINAL );
		if ( fontProp != null ) {
			textNode.setStyle( FONT_FAMILY, fontProp );
			familyName = fontProp;
		}  
		
		int CSS_Index = 0;        
		boolean replaced = false;

		// look up the first family specified, or the default if none
		Font font = getFontFamily( familyName );
		// When no listed family is installed, fall back to the first CSS font and start the walk
		// at index 1 so it isn't tried twice. This counts as a replacement even if that font can't
		// show the text.
		if ( font == null ) {
			// no family, go straight to the first specified font in the css def for this class.
			CSS_Index = 1;					
			replaced = true;
			font = CSS_FONTS.get(0);	
		}
		String newFamilyName = font.getFamily();
		
		// save the old font family
		textNode.setProperty( FONT_ORIGINAL, (String)textNode.getStyle( FONT_FAMILY ) );
		
		// loop thru the font list 
		int start = font.canDisplayUpTo( text );
		// Starting from the family first tried, walk the CSS fonts in order until one can show the
		// whole text (canDisplayUpTo gives -1). If none can, newFamilyName keeps the first family,
		// and replaced stays as set above.
		while( start >= 0 && CSS_Index < CSS_FONTS.length()) {
			font = CSS_FONTS.get(CSS_Index++);				
			start = font.canDisplayUpTo( text );
			
			if ( start < 0 ) {
				newFamilyName = font.getFamily();			
				replaced = true;		
			}								
		}
			
		if ( replaced ) {
			setFontStyle(textNode, newFamilyName);
		}		
			
		// make note of this node so we don't check it again,
		// unless the text or style changes
		textNode.setProperty( FONT_CHECKED, textNode.getText()	);					
		// note the new font family set			
		textNode.setProperty( FONT_FAMILY_SET, cleanFamilyName(newFamilyName) );
		
		return replaced;
				
	}
		
	public Object run( Selector selector, Object... args ) {
		selector.each( nodeFontChecker );
		return null;
	}
	
	public CallbackFunction<SceneNode> nodeFontChecker = new CallbackFunction<SceneNode>() {
		
		public void run( SceneNode node, Object data, int index, int group) {			
			replaceLimitedFonts( node );
		}
				
	};
	
	private void setFontStyle(SceneNode textNode, String newFamilyName) {
		// we wanna replace the old font if use the shorthand font property
		// must set the font family to important so it will *always* be at least as strong,
		// but can also be stronger if important on the css 
		textNode.setStyle( FONT_FAMILY, newFamilyName, "important"	);
		
		// need to also handle the case where font sizes are set using the font shorthand property.
		String fontString = (String)textNode.getStyle( FONT );
		if ( fontString == null || "".equals(fontString) ) {
			// With no font shorthand on the node, fall back to the default style's raw value.
			CSSStyle style = SceneNodeDefaultStyles.defaultStyles[20];
			fontString = (String)style.rawValue;			
		}
						
		if ( fontString != null ) {						
			// keep everything up to the family part of the shorthand and replace the family
			int pos = fontString.indexOf("/");
			// Keep the shorthand up to the space after the size/line-height part, e.g. "12px/14px
			// Arial" keeps "12px/14px " and appends the new family. Without a slash the cut falls
			// after the first space, and without a space the whole value is replaced.
			pos = fontString.indexOf(" ", pos)+1;
			fontString = fontString.substring(0,pos) + newFamilyName;
			textNode.setStyle( FONT, fontString, "important" );			
		}			
	}	
		
	
	private static synchronized void prepareFonts() {
		// A non-empty FONTS map marks setup as done; the check is repeated inside the lock so only
		// one thread builds the lists.
		if ( FONTS.size() == 0 ) {
			synchronized ( FONTS ) {
				if ( FONTS.size() == 0 ) {
				
					// setup list with the fonts available on the system
					CSS_FONTS = new ArrayEx<Font>();
					
					HashMap<String,String> systemFonts = new HashMap<String,String>();
					
					Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();			
					
					for ( Font font: fonts ) {
						String family = font.getFamily().toLowerCase();
						// Only the first font seen per lowercase family name is kept.
						if ( !FONTS.containsKey( family ) ) {
							FONTS.put( family, font );
						}					
																
					}
					String[] availableFontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
					
					for ( String font: availableFontFamilyNames ) {
						systemFonts.put( font.toLowerCase(), font );							
					}
						
					// get ordered set of fonts as defined in the css vizlibrary class
					ArrayEx<CSSStyleSheet> styleSheets = Rave.css.styleSheets();
					
					for ( CSSStyleSheet styleSheet: styleSheets ) {
						List<CSSStyleRule> rules = styleSheet.getCssRules();
						for ( CSSStyleRule rule: rules ) {
							if ( FONT_FAMILY_SELECTOR.equals(rule.getSelectorText()) ) {
								CSSStyleDeclaration style = rule.getStyle();
								
								String fontstr = style.getPropertyValue( FONT_FAMILY );
								
								if ( fontstr != null ) {
									String[] fontNames = fontstr.split(FONT_FAMILY_SEPARATOR);
									
									// CSS_FONTS follows stylesheet order, then the order within
									// each family list; names that aren't installed are dropped.
									for ( String font: fontNames ) {
										font = cleanFamilyName(font);
										// check to see if the defined font is available on the system
										// and if so add it to the array list
										if ( FONTS.containsKey( font ) ) {
											CSS_FONTS.add( FONTS.get(font) );
										}
									}
								}
							}							
						}
					}
					
					// make note if ANY of the css fonts are available.
					if ( CSS_FONTS.length() > 0 ) {
						_noCSS_Fonts = false;
					}
					
				}
			}
		}
	}
	
	/**
	 * Produces the key format of FONTS, e.g. " 'Arial Unicode MS'" becomes "arial unicode ms".
	 */
	private static String cleanFamilyName(String name) {
		String fontName = name.trim();
		// check for ' & "
		fontName = fontName.replaceAll("'", "");
		fontName = fontName.replaceAll("\"", "");
		return fontName.toLowerCase();
	}
	
	/**
	 * Returns false only when the recorded family matches the current one and the font shorthand
	 * ends in that same family after its slash part. A missing shorthand or one without a slash
	 * counts as changed.
	 */
	private static boolean fontHasChanged( SceneNode textNode, String familyName ) {
		String fontSet = (String)textNode.getProperty( FONT_FAMILY_SET	);
		if ( fontSet != null && fontSet.equals( cleanFamilyName(familyName)	) ) {
			// same family name, so did the style property change?
			// need to handle the case where the family name has not changed in the shorthand font property

			String fontString = (String)textNode.getStyle( FONT );
			if ( fontString != null ) {						
				int pos = fontString.indexOf("/");
				if ( pos > 0 ) {									
					pos = fontString.indexOf(" ", pos)+1;
					fontString = fontString.substring(pos,fontString.length());
					if ( fontString.equals(familyName) ) {
						// style hasn't changed
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Tries each listed family in order and returns the first installed one. Null or an empty list
	 * gives null.
	 */
	private static Font getFontFamily( String families ) {
		if ( families == null ) return null;
		families += FONT_FAMILY_SEPARATOR;
		String[] choices = families.split(FONT_FAMILY_SEPARATOR);
		
		for ( String choice: choices ) {
			Font found = FONTS.get( cleanFamilyName(choice) );
			if ( found != null ) {
				return found;
			}					
		}
		
		return null;
	}
	
}
