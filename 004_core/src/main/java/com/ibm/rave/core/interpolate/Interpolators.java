/*
 * Keeps an ordered registry of interpolator factories, plus a shared instance preloaded with one
 * default factory. getInterpolator asks the factories from the last added back to the first and
 * returns the first non-null result. A factory added later therefore overrides earlier ones by
 * returning non-null, or defers to them by returning null. An empty registry yields null.
 */
package com.ibm.rave.core.interpolate;

import com.ibm.rave.core.color.Color;
import com.ibm.rave.core.color.Colors;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.interpolate.ObjectInterpolation;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.ArrayList;

public class Interpolators extends ArrayList<InterpolatorFactory<Object>> {
	
	public static Interpolators INSTANCE = new Interpolators().initialize();

	public Interpolators initialize()
	{
		// add the default interpolator
		add(new InterpolatorFactory<Object>(){
			@Override
			public Interpolator<?> create(Object a, Object b) {
				// The choice goes by b's type: "#ff0000", "rgb(...)" or a color name gives RGB
				// blending, while "10px" gives string blending.
				if (Lang.isString(b)) {
					if (Colors.isRGBColorName((String)b)||((String)b).matches("#[a-z|A-Z|0-9]*|rgba?\\(.*|hsla?\\(.*")) { 
						return ColorInterpolation.RGBINSTANCE.create(a, b);
					} else {
						return StringInterpolation.INSTANCE.create(a,b);
					}
				}
				else if (b instanceof Color) return ColorInterpolation.RGBINSTANCE.create(a, b);
				else if (Lang.isArray(b)) return ArrayInterpolation.INSTANCE.create((Object[])(Object)a, (Object[])(Object)b);
				else if (Lang.isList(b) || (Lang.isObject(b) && ObjectConverter.isNaN(b))) return ObjectInterpolation.INSTANCE.create(a, b);
				else return NumberInterpolation.INSTANCE.create(a,b);
			}
		});
		return this;
	}

	public Interpolator<?> getInterpolator(Object a, Object b)
	{
		Interpolator<?> result =null;
		for(int i=size()-1;result==null&&i>=0;--i) {
			result = get(i).create(a, b);
		}
		return result;
	}
}
