/*
 * Maps each input to its own numeric value, with domain and range sharing one list of doubles, so
 * setting either replaces both. Inversion applies the same conversion as scaling. Tick values and
 * tick formats come from the LinearScale static helpers applied to that list. The closures
 * installed in the constructor read the current list when they are called, so they follow later
 * domain changes.
 */
package com.ibm.rave.core.scales;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

public class IdentityScale extends AbstractScale<Object, Object> {
    
    private ArrayEx<Object> _domain;
    private IdentityScale(ArrayEx<Object> domain){
        _domain = domain.map(new ArrayEx.ArrayValueFunction<Object, Object>(){
            @Override
            public Object getValue(Object currentValue, int index,ArrayEx<Object> array) {
                return ObjectConverter.toDouble(currentValue);
            }
        });
        
        final IdentityScale self = this;
        setInvert(new InvertValueFunction<Object>(){
            public Object getValue(Object y){ return self.scale(y); }
        });
        
        setTicks(new TicksValueFunction(){
            public ArrayEx<Object> getValue(Object... v) {
                return LinearScale.linearTicks(self._domain, v); 
            }
        });
        
        
        setTickFormat(new TickFormatValueFunction(){
            public ValueFunction<Object, String> getValue(Object... v) {
                // Only the first two tick arguments are read here: index 0 is the tick count and
                // index 1 is the format; a format that is not a String is dropped and the default
                // fixed-point precision is used.
                Number count = v.length > 0 ? ObjectConverter.toDouble(v[0]) : null;
                Object format = v.length > 1 ? v[1] : null;
                return LinearScale.linearTickFormat(self._domain, count, (format instanceof String) ? (String)format : null);
            }
        });
        
    }
    
    public static IdentityScale newIdentityScale(){
        // New identity scales start with the unit domain [0, 1].
        return new IdentityScale(new ArrayEx<Object>(0, 1));
    }
    
    @Override
    @SwiftMethodOverload(skipParameters=1, skipOverloads={"Bool"})
    public Object getValue(Object r, Object data, int index, int groupIndex) {
        return scale(data);
    }
    
    @SwiftMethodOverload(skipOverloads={"Bool"})
    public Object scale(Object x) {
        return ObjectConverter.toDouble(x);
    }
    
    @Override
    public AbstractScale<Object, Object> domain(List<Object> values) {
        _domain = Lang.toArray(values.toArray()).map(new ArrayEx.ArrayValueFunction<Object, Object>(){
            @Override
            public Object getValue(Object currentValue, int index,ArrayEx<Object> array) {
                return ObjectConverter.toDouble(currentValue);
            }
        });
        return this;
    }
    
    public List<Object> domain(){
        return _domain;
    }
    
    @Override
    public AbstractScale<Object, Object> range(List<Object> values) {
        // Domain and range are the same list for an identity mapping, so setting the range
        // rebuilds the domain.
        return domain(values);
    }
    
    public List<Object> range() {
            return _domain;
    }
    
    @Override
    public AbstractScale<Object, Object> copy() {
        // The copy starts from this scale's current domain list.
        return new IdentityScale(_domain);
    }

}
