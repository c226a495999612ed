/*
 * Stands in for the shared interpolator registry inside the image service. Each method looks up
 * the calling thread's context through the context manager and forwards to its interpolators, so
 * factories added on one thread are kept with that thread's context.
 */
package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.core.interpolate.Interpolator;
import com.ibm.rave.core.interpolate.InterpolatorFactory;
import com.ibm.rave.core.interpolate.Interpolators;

/**
 * Interpolators.INSTANCE in the image service: forwards to the calling thread's interpolators.
 */
final class InterpolatorsContextRouter extends Interpolators implements AWTRaveImageServiceContextRouter {

	/**
	 * Fetched anew on each call, since the answer depends on which thread is calling.
	 */
	private static Interpolators interpolators() {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getInterpolators();
	}

	@Override
	public Interpolator<?> getInterpolator(Object a, Object b) {
		return interpolators().getInterpolator(a, b);
	}

	@Override
	public boolean add(InterpolatorFactory<Object> factory) {
		return interpolators().add(factory);
	}

	@Override
	public InterpolatorFactory<Object> get(int index) {
		return interpolators().get(index);
	}

	@Override
	public int size() {
		return interpolators().size();
	}
}
