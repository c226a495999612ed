/*
 * Holds one style property: a fixed id, name and inheritability, plus its current value, raw
 * value, importance, owner and whether it came from an attribute.
 */
package com.ibm.rave.core.internal.css;

import com.ibm.rave.codegenerator.annotations.SwiftWeak;

public final class CSSStyle {

    public final int id;
    public final String name;
    public final boolean inheritable;
    public boolean important;
    public Object value;
    public Object rawValue; 
    @SwiftWeak
    public Object owner;
    public boolean fromAttribute = false;
    
    public CSSStyle(int id, String name, boolean inheritable)
    {
        this.id = id;
        this.name = name;
        this.inheritable = inheritable;
    }
    
}
