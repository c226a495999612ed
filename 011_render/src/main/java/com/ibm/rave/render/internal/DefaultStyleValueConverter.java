/*
 * Converts a raw style value into the typed form the renderer uses, choosing a parser by numeric
 * style id. Size-like ids go through CSSUtil.parseSize. Other ids use the transform, font, weight,
 * dash-array, link or shadow parsers, or become doubles. Ids 28 and 29 can end in the shared color
 * branch after the switch, and unlisted ids return the value unchanged. The name argument is never
 * read.
 */
package com.ibm.rave.render.internal;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.internal.css.CSSTransformParser;
import com.ibm.rave.core.internal.css.CSSUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.render.internal.style.FontStyle;
import com.ibm.rave.render.internal.style.ShadowStyle;

public class DefaultStyleValueConverter {

    /**
     * Each case either returns directly or breaks out of the switch to reach the color handling
     * below it; only case 28, for a value that is not a url link, and case 29 break.
     */
    public static Object convert(int style, String name, Object value) {
        switch (style) {
        
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 12:
        case 13:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 22:
        case 31:
        case 35:
            // we only support pixels in size values, so we parse out
            // the 'px' from the the string whenever it's found
            return CSSUtil.parseSize(value);
        
        case 11:
            return CSSTransformParser.parse(ObjectConverter.toString(value));
            
        case 14: {
            // can be a size or the value "normal"
            if (value == null) {
                return "normal"; //$NON-NLS-1$
            }
            String _value = ObjectConverter.toString(value);
            _value = _value.trim();
            if ("normal".equals(_value)) { //$NON-NLS-1$
                return "normal"; //$NON-NLS-1$
            }
            // parseSize receives the original untrimmed value and its result is turned into a
            // string, so this id yields a String on every path.
            return CSSUtil.parseSize(value).toString();
        }
            
        case 20:
            return FontStyle.parseFont(value);

        case 21:
            return CSSUtil.parseFontFamily(value);
            
        case 24:
            return CSSUtil.parseWeight(value);
            
        case 28: {
            String link = CSSUtil.parseIdUrlLink(value);
            if (link != null) {
                // A value that parses as an id url link is returned as given, not as the extracted
                // link; anything else falls through to the color branch.
                return value;
            }
            // not a link, treat it as a color
            break;
        }
        case 29:
            break;

        case 30:
        case 32:
        case 33:
        case 38:
        case 41:
            return ObjectConverter.toDouble(value);

        case 34:
            return CSSUtil.parseDashArray(value.toString());

        case 44:
            // Unlike case 28, this returns the extracted link itself rather than the original
            // value.
            return CSSUtil.parseIdUrlLink(value);
            
        case 46: {
        	return ShadowStyle.parse(value);
        }
        
        default:
            return value;
        }
        
        // color values
        if ("transparent".equals(value.toString().toLowerCase()) || "none".equals(value.toString().toLowerCase())) { //$NON-NLS-1$ //$NON-NLS-2$
            // Both keywords match in any letter case, so "TRANSPARENT" and "None" also yield
            // "none".
            return "none"; //$NON-NLS-1$
        } else {
            // Every other color value is parsed by Rave.rgb.
            return Rave.rgb(value);
        }
    }
    
}
