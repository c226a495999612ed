package com.ibm.rave.core.globalization;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.globalization.AbstractNumericShaper;
import com.ibm.rave.core.internal.globalization.BidiStringDirection;
import com.ibm.rave.core.internal.globalization.NumericShaperFactory;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.internal.nativeImpl.globalization.BidiProcess;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

/**
 * Formats strings in a BiDi context
 */
public class BidiStringFormatter implements ValueFunction<Object,String> {
    /**
     * 4 is neither 0, 1 nor 3, so getValue adds no embedding marks until a direction is set.
     */
    private int dir = 4; // default direction
    private String numericShapingValue = ""; // default to no numeric shaping

    private String defaultNumericContext  = ""; // the predefined context for determining how numbers are shaped
    private ArrayEx<String> digitMappingList = new ArrayEx<String>(); // list of custom digit glyph mappings

    /**
     * Sets the string's direction, parsed by BidiStringDirection.
     * 
     * @param dir the string's direction
     * @return this stringformatter
     */
    final public BidiStringFormatter direction(String dir) {
        this.dir = BidiStringDirection.parse(dir);
        return this;
    }
    
    final public String direction() {
        return BidiStringDirection.toString(dir);
    }
    
    /**
     * Sets the numeric shaping type. The value is stored in lower case.
     * 
     * @param type is the numeric shaping type
     */
    public BidiStringFormatter numericShaping(String type) {
        // Null turns numeric shaping off in getValue; the empty default still runs the shaper.
        this.numericShapingValue = type != null ? type.toLowerCase() : null;
        return this;
    }
    
    /**
     * Get the current numeric shaping type.
     * 
     * @return The current numeric shaping type
     */
    public String numericShaping() {
        return this.numericShapingValue;
    }
    
    /**
     * Set a default context to use for numeric shaping when creating the mapping of 
     * digit glyphs.
     * 
     * @param defaultContext is the predefined digit shape type
     */
    public BidiStringFormatter defaultContext(String defaultContext) {
        this.defaultNumericContext = defaultContext;
        return this;
    }
    
    /**
     * Get the current default context for digit shaping.
     * 
     * @return The current default context
     */
    public String defaultContext() {
        return this.defaultNumericContext;
    }
    
    /**
     * Set a list of digit shape types to custom digit glyphs.
     *  
     * @param digitTypes a list of custom digit glyph mappings
     */

    public BidiStringFormatter digitMapping(List<String> digitTypes) {
        // The list is copied into a fresh array, so later changes to it have no effect here; a
        // null list throws NullPointerException.
        String[] array = digitTypes.toArray(new String[0]);
        digitMappingList = Lang.toArray(array);
        return this;
    }
    
    /**
     * Set a single string that maps a digit shape type to custom digit glyphs.
     *  
     * @param string the digit mapping
     */
    public BidiStringFormatter digitMapping(String string) {
        // Replaces any earlier mapping with this one entry, which may be null.
        digitMappingList = new ArrayEx<String>(new String[] {string});
        return this;
    }
    
    /**
     * Get the current digit mapping. 
     * 
     * If no digit mapping is set and the default context is not null, an array
     * holding only the default context is returned.
     * 
     * @return The current string array with different digit shape types
     */
    public ArrayEx<String> digitMapping() {
        // An explicit mapping wins; otherwise the default context, even an empty one, is returned
        // as a new one-item array.
        if(this.digitMappingList.size() == 0 && this.defaultNumericContext != null){
            return new ArrayEx<String>(new String[] {this.defaultNumericContext});
        } else {
            return this.digitMappingList;
        }             
    }

    /**
     * Process a value through this function.
     * 
     * @param context the context (which includes the node itself)
     * @param string the input value (probably a string, but could vary)
     * @param index the zero-based unfiltered index of the node
     * @param groupIndex the zero-based filtered index of the node
     */
    @Override
    @SwiftMethodOverload(overloads={"String"})
    public String getValue(Object context, Object string, int index, int groupIndex) {
        String bidiString = ObjectConverter.toString(string);
        if (numericShapingValue != null) {
            // A new shaper is built on every call from the current settings.
            AbstractNumericShaper nsShaper = NumericShaperFactory.create(this);
            bidiString = nsShaper.shape(bidiString);
        }
        int textDirection = dir;
        // 3 means detect, and detection runs on the shaped text.
        if (dir == 3) { // determine the direction from the text
            textDirection = BidiProcess.determineDirection(bidiString);
        }
        // Any other value, such as the default 4 or an undetermined -1, returns the text without
        // marks.
        if (textDirection == 0) { // LRE = Left-To-Right Embedding
            // Example: "abc" becomes U+202A, "abc", U+202C, two characters longer.
            bidiString = (char)0x202A + bidiString + (char)0x202C; // append PDF = POP DIRECTIONAL FORMATTING
        } else if (textDirection == 1) { // RLE = Right-To-Left Embedding
            bidiString = (char)0x202B + bidiString + (char)0x202C; // append PDF
        }
        return bidiString;
    }
    
}
