/*
 * Adapts the area path generator to polar coordinates. Radius settings go into the parent's x, x0
 * and x1 slots, and angle settings into y, y0 and y1. The generator made by
 * createRadialAreaGenerator projects points through LineRadial.r2_svg_lineRadial, which turns each
 * (radius, angle) pair into Cartesian coordinates. Every inherited x and y accessor is overridden
 * to throw, so only the radial names can set or read these values.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.selector.ValueFunction;

public class RadialAreaPathGenerator  extends AreaPathGenerator {
	
    
    
    
	/**
	 * Package-private factory. The constructor is public, so a generator can also be built with a
	 * different projection.
	 */
	static RadialAreaPathGenerator createRadialAreaGenerator() {
		return new RadialAreaPathGenerator(LineRadial.r2_svg_lineRadial);
	}

	/**
	 * Each radial accessor reaches the parent through super, which bypasses the throwing overrides
	 * further down.
	 */
	public Object radius() {
		return super.x();
	}
	
	/**
	 * Returns the parent type, so a chained call after it reaches only AreaPathGenerator's
	 * methods. Any x or y method called that way throws.
	 */
	public AreaPathGenerator radius(double rVal) {
		return super.x(rVal);
	}
	
	public AreaPathGenerator radius(ValueFunction<Object,Object> valFn) {
		return super.x(valFn);
	}
	
	public Object innerRadius() {
		return super.x0();
	}
	
	/**
	 * The cast succeeds only if the parent's x0 setter returns this same generator; otherwise a
	 * ClassCastException is thrown.
	 */
	public RadialAreaPathGenerator innerRadius(double xVal) {
		return (RadialAreaPathGenerator) super.x0(xVal);
	}
	
	public RadialAreaPathGenerator innerRadius(ValueFunction<Object,Object> valFn) {
		return (RadialAreaPathGenerator) super.x0(valFn);
	}
	
	/**
	 * The outer radius maps to x1, just as the inner radius maps to x0.
	 */
	public Object outerRadius() {
		return super.x1();
	}
	
	public RadialAreaPathGenerator outerRadius(double xVal) {
		return (RadialAreaPathGenerator) super.x1(xVal);
	}
	
	public RadialAreaPathGenerator outerRadius(ValueFunction<Object,Object> valFn) {
		return (RadialAreaPathGenerator) super.x1(valFn);
	}
	
	/**
	 * The angle maps to y, the start angle to y0 and the end angle to y1, mirroring the radius
	 * mapping.
	 */
	public Object angle() {
		return super.y();
	}
	
	public RadialAreaPathGenerator angle(double yVal) {
		return (RadialAreaPathGenerator) super.y(yVal);
	}
	
	public RadialAreaPathGenerator angle(ValueFunction<Object,Object> valFn) {
		return (RadialAreaPathGenerator) super.y(valFn);
	}

	public Object startAngle() {
		return super.y0();
	}
	
	public RadialAreaPathGenerator startAngle(double yVal) {
		return (RadialAreaPathGenerator) super.y0(yVal);
	}

	public RadialAreaPathGenerator startAngle(ValueFunction<Object,Object> valFn) {
		return (RadialAreaPathGenerator) super.y0(valFn);
	}

	public Object endAngle() {
		return super.y1();
	}
	
	public RadialAreaPathGenerator endAngle(double yVal) {
		return (RadialAreaPathGenerator) super.y1(yVal);
	}
	
	public RadialAreaPathGenerator endAngle(ValueFunction<Object,Object> valFn) {
		return (RadialAreaPathGenerator) super.y1(valFn);
	}
	
	/**
	 * Every Cartesian accessor throws UnsupportedOperationException. The radial methods above
	 * avoid these overrides only because they call super explicitly.
	 */
	@Override
    public Object x() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AreaPathGenerator x(double xVal) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AreaPathGenerator x(ValueFunction<Object, Object> valFn) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object x0() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AreaPathGenerator x0(double xVal) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AreaPathGenerator x0(ValueFunction<Object, Object> valFn) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object x1() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AreaPathGenerator x1(double xVal) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AreaPathGenerator x1(ValueFunction<Object, Object> valFn) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object y() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AreaPathGenerator y(double yVal) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AreaPathGenerator y(ValueFunction<Object, Object> valFn) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object y0() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AreaPathGenerator y0(double yVal) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AreaPathGenerator y0(ValueFunction<Object, Object> valFn) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object y1() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AreaPathGenerator y1(double yVal) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AreaPathGenerator y1(ValueFunction<Object, Object> valFn) {
        throw new UnsupportedOperationException();
    }
	
	/**
	 * The projection is handed unchanged to the parent constructor; the radial factory supplies
	 * LineRadial.r2_svg_lineRadial.
	 */
	public RadialAreaPathGenerator(ValueFunction<Object, ArrayEx<?>> projection) {
		super(projection);
	}	
}
