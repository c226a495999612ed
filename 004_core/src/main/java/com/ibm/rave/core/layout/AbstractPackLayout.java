package com.ibm.rave.core.layout;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.layout.hierarchy.HierarchyBase;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * Abstract pack layout to share properties
 * 
 * @param <S> optional self generic subclasses should convert to.
 */
abstract public class AbstractPackLayout<S extends AbstractPackLayout<S>> extends HierarchyBase<PackNode, S> {

	protected double paddingVal = 0;

	/**
	 * Default frame is 1 by 1.
	 */
	protected double[] sizeVal = new double[] {1,1};

	/**
	 * At most one of radiusVal and radiusFn is set at a time; each setter clears the other.
	 */
	protected Object radiusVal = null;

	protected SingleValueFunction<Object, Object> radiusFn = null;

	protected static class ConstantSingleValueFunction implements
			SingleValueFunction<Object, Object> {
		private final double realdata;

		/**
		 * The value is converted once, here. getValue ignores its argument and always returns this
		 * number.
		 */
		public ConstantSingleValueFunction(Object constantData) {
			this.realdata = ObjectConverter.toDouble(constantData);
		}

		@Override
		@SwiftMethodOverload(skip=true)
		public Object getValue(Object data) {
			return realdata;
		}
	}

	/**
	 * @param newSize optional specify layout size as a rectangle to be used a coordinate frame for layout
	 */
	public double[] size() {
		return sizeVal;
	}

	public S size(double[] newSize) {
		// The array is stored as given, so later changes by the caller affect the layout.
		this.sizeVal = newSize;
		return (S)this;
	}
	
	/**
	 * @return padding between packed circles
	 * getter (no args):
	 * @return current (constant) padding value
	 * setter (1 arg):
	 * @param padding a constant number
	 */
	public double padding() {
		return paddingVal;
	}
	
	@SwiftMethodOverload(skipOverloads={"Bool"})
	public S padding(Object newVal) {
		this.paddingVal = ObjectConverter.toDouble(newVal);
		return (S)this;
	}

	/**
	 * getter (no args):
	 * @return current radius accessor
	 * setter (1 arg):
	 * @param radius specify size of child circles in pack
	 * @return radius accessor used in the layout
	 */
	public Object radius() {
		// A function takes precedence; otherwise the constant, which may be null, is returned.
		if (radiusFn==null)
			return this.radiusVal;
		else
			return this.radiusFn;
	}
	
	@SuppressWarnings("unchecked")
	public S radius(SingleValueFunction<Object, Object> newVal) {
		this.radiusFn = newVal;
		this.radiusVal = null;
		return (S)this;
	}
	
	@SwiftMethodOverload(skipOverloads={"Bool"})
	public S radius(Object newVal) {
		// Only a SingleValueFunction becomes the accessor. Anything else, including null, is kept
		// as the constant and drops any earlier function.
		if (newVal instanceof SingleValueFunction) {
			this.radiusFn = (SingleValueFunction<Object, Object>) newVal;
			this.radiusVal = null;
		} else {
			this.radiusFn = null;
			this.radiusVal = newVal;
		}
		return (S)this;
	}

}
