/*
 * Configures a rectangular clip and hands out clipping stream listeners for it. extent stores the
 * corners and rebuilds the listener factory from ClipUtil; stream wraps a downstream listener with
 * that factory. Only the latest listener handed out is tracked: a new stream call marks the
 * previous one invalid, and a new extent invalidates and drops it. extent must be set before
 * stream, which newClipExtent ensures with [[0, 0], [960, 500]].
 */
package com.ibm.rave.core.geo;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.geo.ClipExtentStreamListener;
import com.ibm.rave.core.internal.geo.ClipExtentStreamListenerFactory;
import com.ibm.rave.core.internal.geo.ClipUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.List;

public final class ClipExtentStreamListenerTransform
{
	private double x0, y0, x1, y1;
	private ClipExtentStreamListener transformListener;
	private ClipExtentStreamListenerFactory clip;

	private ClipExtentStreamListenerTransform()
	{

	}

	public TransformStreamListener stream(StreamListener next)
	{
		if (transformListener != null)
		{
			transformListener.setValid(false);
		}
		transformListener = clip.stream(next);
		transformListener.setValid(true);
		return transformListener;
	}

	public ClipExtentStreamListenerTransform extent(
		List<? extends List<?>> extent)
	{
		// Expects [[x0, y0], [x1, y1]]. A list with fewer than two pairs, or a pair with fewer
		// than two values, throws from get before any field is changed.
		this.x0 = ObjectConverter.toDouble((extent.get(0)).get(0));
		this.y0 = ObjectConverter.toDouble((extent.get(0)).get(1));
		this.x1 = ObjectConverter.toDouble((extent.get(1)).get(0));
		this.y1 = ObjectConverter.toDouble((extent.get(1)).get(1));
		this.clip = ClipUtil.newClipExtentStreamListenerFactory(x0, y0, x1, y1);

		if (transformListener != null)
		{
			transformListener.setValid(false);
			transformListener = null;
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	public List<? extends List<? extends Number>> extent()
	{
		// Builds new arrays on each call, so changing the returned list does not change the stored
		// extent.
		ArrayEx<ArrayEx<Double>> array = new ArrayEx<ArrayEx<Double>>(new ArrayEx[] {
			new ArrayEx<Double>(new Double[] { x0, y0 }), new ArrayEx<Double>(new Double[] { x1, y1 }) });
		return array;
	}

	@SuppressWarnings("unchecked")
	public static ClipExtentStreamListenerTransform newClipExtent()
	{
		ClipExtentStreamListenerTransform clipExtent = new ClipExtentStreamListenerTransform();
		clipExtent.extent(new ArrayEx<ArrayEx<Double>>(new ArrayEx[] {
			new ArrayEx<Double>(new Double[] { 0d, 0d }), new ArrayEx<Double>(new Double[] { 960d, 500d }) }));
		return clipExtent;
	}
}
