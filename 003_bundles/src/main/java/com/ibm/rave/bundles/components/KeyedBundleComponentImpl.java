/*
 * Adds an optional key function to a component; key() stores it and getKey() exposes it in the
 * four-argument form that selections call.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.selector.ValueFunction;

public abstract class KeyedBundleComponentImpl<T extends KeyedBundleComponentImpl<T>> extends BundleComponentImpl<T>
{
    private SingleValueFunction<Object, Object> keyFunction = null;
    public T key(SingleValueFunction<Object, Object> keyFunction)
    {
        this.keyFunction = keyFunction;
        return (T)this;
    }
    /**
     * Returns null when no key is set; otherwise the wrapper passes on only the datum, ignoring
     * context and indices.
     */
    public ValueFunction<Object, Object> getKey()
    {
        if (keyFunction == null) return null;
        final KeyedBundleComponentImpl<T> self = this;
        return new ValueFunction<Object, Object>()
        {
            @Override
            public Object getValue(Object context, Object datum, int index, int groupIndex)
            {
                return self.keyFunction.getValue(datum);
            }
        };
    }
}
