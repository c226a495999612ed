package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.css.CSSStyleDeclaration;
import com.ibm.rave.core.css.CSSStyleRule;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.css.CSSStyle;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.DefaultStyleValueConverter;
import com.ibm.rave.render.internal.css.collector.CSSStyleRuleCollector;
import com.ibm.rave.render.internal.properties.SceneNodeDefaultStyles;
import com.ibm.rave.render.internal.properties.SceneNodeStyles;
import com.ibm.rave.render.internal.style.ShorthandStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Determines the collection of computed styles for a scene node. Manages
 * inheritable styles. By default, an element has the following style cascading 
 * where 1 is highest priority:
 * 1 - important style 
 * 2 - inline style
 * 3 - style referenced in <style> and <link> sections (external style sheets)
 * 4 - scene item's inherited style 
 * 5 - natural style of scene item
 */
public class SceneNodeStyleManager {
    
    /** Temp queue of style changes, stored as <index, CSSStyle> hash */
    private OMap<Integer, CSSStyle> changedStyles = null;
    /**
     * Important inline changes are queued apart from the others. updateStyle keeps each index in
     * at most one of the two queues, so the last call for an index decides its priority.
     */
    private OMap<Integer, CSSStyle> importantChangedStyles = null;
    
    /** Map of based computed styles <index, CSSStyle> */
    final OMap<Integer, CSSStyle> computedStyles = new OMap<Integer, CSSStyle>();
    
    /** Contains inline style properties */
    private final OMap<Integer, CSSStyle> styles = new OMap<Integer, CSSStyle>();
    
    /** Scene node */
    @SwiftWeak
    private final AbstractSceneNode node;

    /** True if inherited styles changed */
    private boolean invalidStyles = true;
    
    /** True if external styles need to be (re)computed */
    private boolean dirtyExternalStyles = true;
    
    /** True if inline styles need to be (re)computed */
    private boolean dirtyInlineStyles = true;
    
    /** Unique external style owner object */
    private static final Object EXTERNAL_STYLE_OWNER = new Object();
    
    /** An invalidation style indicates that this node's parents 
      * have changed and the node must search for an inherited style. 
      * It is equivalent to null but provides additional hints 
      * regarding a style's state. 
      */
    private static final CSSStyle INVALIDATE_STYLE = 
            new CSSStyle(-1, null, true);
    
    /**
     * @param node the scene node whose styles are managed
     */
    public SceneNodeStyleManager(AbstractSceneNode node) {
        this.node = node;
    }
    
    /**
     * Updates inline style
     */
    private void updateStyle(
            CSSStyle style, 
            int index, 
            boolean important, 
            Object newValue, 
            Object rawValue, 
            final String name) {
        // A removed style is stored as null, so the key stays. serialize and removeAllInlineStyles
        // skip null entries.
        styles.put(index, style);
        dirtyInlineStyles = true;
        
        if (important) {
            if (importantChangedStyles == null) {
                importantChangedStyles =  new OMap<Integer, CSSStyle>();
            }
            importantChangedStyles.put(index, style);
            
            if (changedStyles != null) {
                changedStyles.remove(index);
            }
        } else {
            if (changedStyles == null) {
                changedStyles =  new OMap<Integer, CSSStyle>();
            }
            changedStyles.put(index, style);
            if (importantChangedStyles != null) {
                importantChangedStyles.remove(index);
            }
        }
        
        // The old value is read before the assignments below, because the style object is reused
        // and changed in place.
        Object oldValue = style != null ? style.value : null;
        if (style != null) {
            style.value = newValue;
            style.rawValue = rawValue;
            style.important = important;
            style.fromAttribute = false;
        } else {
            // With the inline value gone, external rules must be collected again so they can take
            // back the slot.
            dirtyExternalStyles = true;
        }
        node.setDirty(true, SceneNodeStyles.isLayoutStyle(index));
        
        // mutation event category 1000, style mutation 2002
        node.notifyAfterUpdate(
                1000, 2002, name,
                newValue, oldValue);
    }

    /**
     * Merge temporary style changes into computed styles and propagate 
     * inheritable style changes to the children.
     */
    void computeStyles() {
        // Nothing is recomputed while all three flags are clear.
        if (dirtyInlineStyles || dirtyExternalStyles || invalidStyles) {
            List<Integer> inheritableStyleChanges = null;
            // Merge node's local style changes
            if (dirtyInlineStyles) {
                // First do important changes then non-important
                if (importantChangedStyles != null) {
                    for (Integer key : importantChangedStyles.keySet()) {
                        CSSStyle style = importantChangedStyles.get(key);
                        int styleId = style.id;
                        CSSStyle cstyle = computedStyles.get(styleId);
                        
                        // Replace the computed entry unless it is already this node's own style.
                        // An own style is the same object that updateStyle just changed in place,
                        // so it needs no put.
                        if (cstyle == null
                                || cstyle == INVALIDATE_STYLE
                                || cstyle.owner != node) {
                            cstyle = style;
                            computedStyles.put(cstyle.id, style);
                        } 
                        if (node.hasChildNodes() && cstyle.inheritable) {
                            if (inheritableStyleChanges == null) {
                                inheritableStyleChanges = new ArrayList<Integer>();
                            }
                            inheritableStyleChanges.add(styleId);
                        }
                    }
                    importantChangedStyles = null;
                }

                // Non-important changed styles
                if (changedStyles != null) {
                    for (Integer key : changedStyles.keySet()) {
                        CSSStyle style = changedStyles.get(key);
                        // Keys are style indices, and a null style has no id to read.
                        int styleId = key;
                        CSSStyle cstyle = computedStyles.get(styleId);
                        // An important computed value, whether inline or external, is not
                        // overridden by a non-important inline change.
                        if (style != null && cstyle != null && cstyle.important) {
                            continue;
                        }
    
                        // A null entry means the inline style was removed. Only an own style is
                        // replaced by the marker, and invalidStyles forces the full pass below to
                        // refill the slot from external, inherited or default styles.
                        if (style == null) {
                            if (cstyle != null && cstyle.owner == node) {
                                computedStyles.put(styleId, INVALIDATE_STYLE); 
                                if (node.hasChildNodes() && cstyle.inheritable) {
                                    if (inheritableStyleChanges == null) {
                                        inheritableStyleChanges = new ArrayList<Integer>();
                                    }
                                    inheritableStyleChanges.add(styleId);
                                }
                                cstyle = null;
                                invalidStyles = true;
                            }
                            continue;
                        }
                        
                        // An existing own property value is kept
                        if (cstyle == null
                                || cstyle == INVALIDATE_STYLE
                                || cstyle.owner != node) {
                            cstyle = style;
                            computedStyles.put(styleId, cstyle); 
                            if (node.hasChildNodes() && cstyle.inheritable) {
                                if (inheritableStyleChanges == null) {
                                    inheritableStyleChanges = new ArrayList<Integer>();
                                }
                                inheritableStyleChanges.add(styleId);
                            }
                        }
                    }
                    changedStyles = null;
                }
            }

            if (dirtyExternalStyles || invalidStyles) {
                CSSStyle[] externalStyles = null;
                
                AbstractSceneNode parentNode = 
                        (AbstractSceneNode) node.getParentNode();
                int len = SceneNodeStyles.propertyNames.size();
                for (int i = 0; i < len; i++) {
                    CSSStyle style = computedStyles.get(i);
                    
                    // Invalidation style
                    if (style != null 
                            && style == INVALIDATE_STYLE
                            && node.hasChildNodes() 
                            && style.inheritable) {
                        if (inheritableStyleChanges == null) {
                            inheritableStyleChanges = new ArrayList<Integer>();
                        }
                        inheritableStyleChanges.add(i);
                    }
                    
                    // Merge external styles
                    if (dirtyExternalStyles) {
                        // Lazy-load external styles
                        if (externalStyles == null) {
                            // External rules are collected at most once per pass, and only when
                            // they are dirty.
                            externalStyles = getExternalStyles();
                        }
                        
                        // getExternalStyles returns an empty array when no rule matched, so the
                        // index must not be read then.
                        if (externalStyles.length > 0 && externalStyles[i] != null) {
                            // An external value wins if it is important, or if there is no own
                            // inline value, or if the own value came from an attribute. Attribute
                            // values rank below style sheets.
                            if (externalStyles[i].important
                                    || style == null
                                    || style == INVALIDATE_STYLE
                                    || style.owner != node
                                    || style.fromAttribute) {
                                style = externalStyles[i];
                                computedStyles.put(i, style);
                            }
                        } else {
                            // No rule sets this property any more. Clearing the slot lets the
                            // inheritance step below fill it from the parent.
                            if (style != null && style.owner == EXTERNAL_STYLE_OWNER) {
                                style = null; // so it can be inherited
                                computedStyles.put(i, style);
                            }
                        }
                    } 

                    // Inherit from parent's style if node's style is invalid
                    if (style == null || style == INVALIDATE_STYLE) {
                        style = null;
                    
                        // only inherit valid parents
                        if (parentNode != null
                                && SceneNodeDefaultStyles.defaultStyles[i].inheritable
                                && parentNode.getDrawType() != -1) {
                            style = parentNode.getComputedCSSStyle(i);
                        }
                        
                    }

                    // Defaults are the last fallback, so after this pass every style index holds a
                    // non-null entry.
                    if (style == null) {
                        style = SceneNodeDefaultStyles.defaultStyles[i];
                    }
                    computedStyles.put(i, style);
                } // foreach styleindex
                
                invalidStyles = false;
            } // dirtyExternalStyle || invalidStyles

            // Propagate all inheritable styles that changed to children
            if (inheritableStyleChanges != null) {
                // In each child, only entries it inherited get the marker. Its own and external
                // values stay. The child's flags make its next computeStyles do a full pass that
                // inherits again from this node.
                for(SceneNode child : node.getChildrenArray()) {
                    AbstractSceneNode achild = (AbstractSceneNode) child;

                    for(Integer key : inheritableStyleChanges) {
                        CSSStyle childStyle = achild.styleManager.computedStyles.get(key);
                        
                        // Only invalidate styles the child inherited
                        if (childStyle != null 
                                && childStyle.owner != child
                                && childStyle.owner != EXTERNAL_STYLE_OWNER) {
                            achild.styleManager.computedStyles.put(key, INVALIDATE_STYLE);
                            achild.styleManager.dirtyInlineStyles = true;
                            achild.styleManager.invalidStyles = true;
                        }
                    }
                }
            }
            
            // Flags are cleared only after children have been marked, so changes made during this
            // call are not kept for the next one.
            dirtyInlineStyles = false;
            setDirtyExternalStyles(false);
        } 
    }

    /**
     * Load all matching external styles. Called lazily when external styles
     * are dirty.
     */
    private CSSStyle[] getExternalStyles() {
        CSSStyle[] styleValues = null;

        List<CSSStyleRule>rules = CSSStyleRuleCollector.collectAll(node);
        
        if (rules.size() > 0) {
            // Indexed by style id, with one slot for every known style.
            styleValues = new CSSStyle[SceneNodeDefaultStyles.defaultStyles.length];

            for (CSSStyleRule rule : rules) {
                CSSStyleDeclaration style = rule.getStyle();          
                int len = style.length();

                for (int i = 0; i < len; i++) {
                    String item = style.item(i);
                    updateExternalStyle(
                            item, 
                            styleValues, 
                            style.getPropertyValue(item), 
                            "important".equals(style.getPropertyPriority(item)));
                }
            }
        } else {
            styleValues = new CSSStyle[0];
        }
         
        return styleValues;
    }
    
    /**
     * Update property value in external style collection
     */
    private void updateExternalStyle(
            String item, 
            CSSStyle[] styleValues, 
            Object rawValue, 
            boolean isImportant) {
        int id = SceneNodeDefaultStyles.getIndex(item);
        // Property names with no style index are ignored.
        if (id != -1) {
            // old property value takes precedence
            CSSStyle existingStyle = styleValues[id];
            // Example: rule A sets fill, then rule B sets fill as important. B replaces A. A later
            // non-important rule does not replace either.
            if (existingStyle == null 
                    || (isImportant && !existingStyle.important)) {
                
                Object value = DefaultStyleValueConverter.convert(id, item, rawValue);
                
                // override shorthands
                if (value instanceof ShorthandStyle) {
                    // A shorthand is split into its longhands with the same importance. The
                    // shorthand itself is also stored below.
                    for (String key : ((ShorthandStyle) value).getKeys()) {
                        updateExternalStyle(
                                key, 
                                styleValues, 
                                ((ShorthandStyle) value).getValue(key),
                                isImportant);
                    }
                }
                // A value that fails to convert leaves the slot empty, so a later rule can still
                // fill it.
                if (value != null) {
                    styleValues[id] = SceneNodeDefaultStyles.createCSSStyle(id, item);
                    styleValues[id].owner = EXTERNAL_STYLE_OWNER;
                    styleValues[id].value = value;
                    // rawValue holds the converted value's text, not the original rule text.
                    styleValues[id].rawValue = value.toString();
                    styleValues[id].important = isImportant;
                }
            } 
        }
    }

    /**
     * Remove all inline styles
     */
    void removeAllInlineStyles() {
        for (Integer key : styles.keySet()) {
            if (styles.get(key) != null) {
                node.removeStyle(SceneNodeStyles.propertyNames.get(key));
            }
        }
    }

    /**
     * Remove a style property for the node. This will reset it to the 
     * default value or inherited property.
     * @param styleName name of style property to remove
     */
    void removeStyle(String styleName) {
        if (styleName != null) {
            final String name = styleName.toLowerCase();
                  
            int idx = SceneNodeDefaultStyles.getIndex(name);

            CSSStyle style = styles.get(idx);
            if (style != null) {
                boolean hasNewStyle = false;
                // After an inline style is removed, an element attribute of the same name takes
                // over the slot. It is marked fromAttribute so style sheet rules can override it.
                if (!style.fromAttribute) {
                    
                    // check if there is a corresponding element attribute
                    final Object attrValue = node.attributes.get(name);
                    
                    if (attrValue != null) {
                        final Object newValue = 
                                DefaultStyleValueConverter.convert(idx, name, attrValue);
                        if (newValue != null) {
                            // Important is not supported for attributes
                            updateStyle(style, idx, false, newValue, newValue.toString(), name);
                            style.fromAttribute = true;
                            dirtyExternalStyles = true;
                            
                            hasNewStyle = true;
                        }
                    }
                }
                
                if(!hasNewStyle) {
                    // Without an attribute, the slot is cleared and a non-important removal is
                    // queued for computeStyles.
                    updateStyle(null, idx, false, null, null, name);
                    if (importantChangedStyles != null) {
                        importantChangedStyles.remove(idx);
                    }
                }
            }
        }
    }
    
    /**
     * Set a style property for the node. This will add to or update the 
     * temp queue. 
     * @param styleName name of style to set
     * @param value property value
     * @param priority style priority
     */
    void setStyle(
            final SceneNode context, 
            String styleName, 
            final Object value, 
            String priority) {
        
        if (styleName != null) {
            // A null value removes the style.
            if (value == null) {
                removeStyle(styleName);
                return;
            }
            
            AbstractSceneNode acontext = (AbstractSceneNode) context;
            final String name = styleName.toLowerCase();
                  
            final int index = SceneNodeDefaultStyles.getIndex(name);
            if (index >= 0) {
                // Protect against duplicate style change
                CSSStyle oldCssStyle = acontext.styleManager.getComputedCSSStyle(index);
                // Setting the same raw value as the context's current computed style does nothing.
                if (oldCssStyle == null || !Lang.isEqual(value, oldCssStyle.rawValue)) {
                    final Object newValue = 
                            DefaultStyleValueConverter.convert(index, name, value);
                    if (newValue != null) {
                        // Only the priority "important", in any case, makes the style important.
                        final boolean important = priority != null && 
                                "important".equals(priority.toLowerCase());
                        // The longhands are set through the context first, and then the shorthand
                        // itself is stored.
                        if (newValue instanceof ShorthandStyle) {
                            for (String key : ((ShorthandStyle) newValue).getKeys()) {
                                acontext.setStyle(
                                        key, 
                                        ((ShorthandStyle) newValue).getValue(key), 
                                        priority);
                            }
                        }
                        
                        // The existing inline style object is reused so that computed entries
                        // referring to it stay valid. A new one is owned by the context.
                        CSSStyle style = styles.get(index);
                        if (style == null) {
                            style = SceneNodeDefaultStyles.createCSSStyle(index, name);
                            style.owner = acontext;
                        }
                        updateStyle(style, index, important, newValue, value, name);
                    } 
                }
            }
        }
    }
      
    /**
     * Returns the value of the computed style
     * @param id style index
     * @return style value, or null if there is no computed style
     */
    final Object getComputedStyleValue(int id) {
        CSSStyle style = getComputedCSSStyle(id);
        return (style == null) ? null : style.value;
    }

    /**
     * Retrieve cached inherited computed style
     * @param id style index
     * @return computed style
     */
    final CSSStyle getComputedCSSStyle(int id) {
        return computedStyles.get(id);
    }
    
    /**
     * Set the flag indicating external styles need to be recomputed
     * @param dirtyExternalStyles
     */
    final void setDirtyExternalStyles(boolean dirtyExternalStyles) {
      this.dirtyExternalStyles = dirtyExternalStyles;
    }

    /**
     * Retrieve a CSS Style by name from the local style collection
     * @param styleName style name
     * @return inline style
     */
    final CSSStyle getStyleByName(String styleName) {
        return getStyleByIndex(SceneNodeDefaultStyles.getIndex(styleName));
    }

    /**
     * Retrieve a CSS Style by id from the local style collection
     * @param styleIndex style index
     * @return inline style
     */
    final CSSStyle getStyleByIndex(int styleIndex) {
        return styles.get(styleIndex);
    }

    /**
     * @return true if visible, false otherwise
     */
    public boolean isVisible() {
        // 45 is the visibility style index
        return !"hidden".equals(getComputedStyleValue(45));
    }

    /**
     * Serialize scene item to string in form style="<styles>"
     * Styles in the form style1:value; style2:value; ...
     * @return String
     */
    public String serialize() {
        ArrayEx<String> result = new ArrayEx<String>();
        // Removed styles are null and are skipped. With no entries the result is an empty string.
        for (Integer index : styles.keySet()) {
            CSSStyle val = styles.get(index);
            if (val != null) {
                result.push(new String [] {val.name + ":" + val.value + ";"});
            }
        }
        String str = "";
        if (result.size() > 0) {
            // Example: entries a with value 1 and b with value 2 give style="a:1; b:2;". Each
            // value is written with its toString.
            str = "style=\"" + result.join(" ") + "\"";
        }
        
        return str;
    }

}
