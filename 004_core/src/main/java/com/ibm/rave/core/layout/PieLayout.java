/*
 * Turns a list of data into pie slices: each datum's absolute value sets its share of the range
 * between startAngle and endAngle, after a fixed padAngle is taken for each slice. Angles may be
 * constants or functions evaluated with the data and index. Slices are laid out in sorted order
 * but returned at each datum's original index, so arcs line up with data.
 */
package com.ibm.rave.core.layout;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.arrays.Range;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.util.Comparator;

import java.util.List;

public class PieLayout implements ValueFunction<Object,Object[]>{
	private ValueFunction<? super PieLayout,Object> _value = VALUE;
	private Comparator<Object> _sort = null;
	/**
	 * Angle settings hold either a number or a ValueFunction, resolved on each pie call.
	 */
	private Object _startAngle = 0;
	private Object _endAngle = Math.PI * 2;
	private Object _padAngle = 0;
	/**
	 * Tells apart 'never sorted', which sorts by descending value, from sort(null), which keeps
	 * data order.
	 */
	private boolean sortDefined = false;

	@Override
	@SwiftMethodOverload(skip=true)
	public Object[] getValue(Object context, Object d, int index, int groupIndex){
		// Lets the layout serve as a selection value function, passing the datum's list and its
		// index to the angle functions.
		return pie((List)d, index);
	}

	public SliceData[] pie(List<Object> info){
		return pie(info, -1);
	}
	
	public SliceData[] pie(final List<Object> data, final int index){
	    final PieLayout self = this;
	    final int n = data.size();
		final ArrayEx<Number> values  = ArrayEx.map(data, new ArrayEx.ArrayValueFunction<Object,Number>() {
			@Override
			public Number getValue(Object d, int i, ArrayEx<Object> a) {
				return Math.abs(ObjectConverter.toDouble(_value.getValue(self, d, i, -1)));
			}
		});
		
		double start = ObjectConverter.toDouble(_startAngle instanceof ValueFunction ? ((ValueFunction)_startAngle).getValue(this, data, index, -1) : _startAngle);
		double delta = ObjectConverter.toDouble(_endAngle instanceof ValueFunction ? ((ValueFunction)_endAngle).getValue(this, data, index, -1) : _endAngle) - start;
		// Padding is capped at an equal share of the range, and padOffset takes the range's sign
		// so reversed ranges work.
		double pad = Math.min(Math.abs(delta) / n, ObjectConverter.toDouble(_padAngle instanceof ValueFunction ? ((ValueFunction)_padAngle).getValue(this, data, index, -1) : _padAngle));
		double padOffset = pad * (delta < 0 ? -1 : 1);
		// Radians per unit value after padding; zero when the values sum to zero, so slices then
		// span only their padding.
		double scale = ObjectConverter.asDouble(Rave.sum(values)).doubleValue() == 0 ? 0 : (delta - n * padOffset ) / ObjectConverter.asDouble(Rave.sum(values)).doubleValue();
		ArrayEx<Number> indexArr = Range.create(data.size());
		if(!sortDefined){
			indexArr.sort(new Comparator<Number>() {
				@Override
				public int compare(Number i, Number j) {
					// descending by slice value
					return Double.compare(ObjectConverter.toDouble(values.get(ObjectConverter.toInt(j))), ObjectConverter.toDouble(values.get(ObjectConverter.toInt(i))));
				}
			});	
		} else if (sortDefined && _sort != null){
			indexArr.sort(new Comparator<Number>(){
				@Override
				public int compare(Number i, Number j){
					return _sort.compare(data.get(ObjectConverter.toInt(i)), data.get(ObjectConverter.toInt(j)));
				}
			});	
		}
		SliceData[] arcs = new SliceData[data.size()];
		// Example: values [1, 3], range 0 to 2π, no padding, default sort: index 1 covers 0 to
		// 1.5π, then index 0 covers 1.5π to 2π, yet arcs[0] and arcs[1] keep data order.
		for(Object j: indexArr){
			SliceData sd = new SliceData();
			Number v = sd.value = values.get(ObjectConverter.toInt(j));
			sd.data = data.get(ObjectConverter.toInt(j));
			sd.startAngle = start;
			sd.endAngle = start += ObjectConverter.toDouble(v)*scale + padOffset;
			sd.innerRadius = 0;
			sd.outerRadius = 0;
			sd.padAngle = pad;
			arcs[ObjectConverter.toInt(j)] = sd;
		}
		return arcs;
	}
	
	/**
	 * Default value is the datum itself as an absolute number.
	 */
	private static ValueFunction<? super PieLayout,Object> VALUE = new ValueFunction<PieLayout,Object>(){
        @Override
        public Object getValue(PieLayout context, Object d, int index, int groupIndex) {
            return Math.abs(ObjectConverter.toDouble(d));
        }
	};
	
	public PieLayout startAngle(ValueFunction<PieLayout,Object> startAngleFn){
		this._startAngle = startAngleFn;
		return this;
	}
	
	@SwiftMethodOverload(skipOverloads={"Bool","String"})
	public PieLayout startAngle(Object value){
		this._startAngle = value;
		return this;
	}
	
	public Object startAngle() {
		return _startAngle;
	}
	
	public PieLayout endAngle(ValueFunction<PieLayout,Object> endAngleFn){
		this._endAngle = endAngleFn;
		return this;
	}
	@SwiftMethodOverload(skipOverloads={"Bool","String"})
	public PieLayout endAngle(Object value){
		this._endAngle = value;
		return this;
	}
	
	public Object endAngle(){
		return this._endAngle;
	}
	
    public PieLayout value(ValueFunction<?super PieLayout,Object> valueFn){
        this._value = valueFn;
        return this;
    }    
	public ValueFunction<?super PieLayout,Object> value(){
		return _value;
	}
	
	public PieLayout padAngle(ValueFunction<PieLayout,Object> padAngleFn){
		this._padAngle = padAngleFn;
		return this;
	}
	@SwiftMethodOverload(skipOverloads={"Bool","String"})
	public PieLayout padAngle(Object value){
        this._padAngle = value;
        return this;
    }

	public Object padAngle(){
	    return _padAngle;
	}	


	public PieLayout sort(Comparator<Object> sortFn){
		sortDefined = true;
		this._sort = sortFn;
		return this;
	}
	
	public Comparator<Object> sort(){
		return _sort;
	}
}
