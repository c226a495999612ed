/*
 * Makes a two-point GeoJSON LineString from a source to a target, and gives their spherical
 * distance through SphericalUtil. Each endpoint is either a fixed double[] or a ValueFunction
 * called with the arguments passed to generate or distance. By default these read source and
 * target from a GreatArcPointsStruct passed as the first argument. The precision accessors do
 * nothing.
 */
package com.ibm.rave.core.geo;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.internal.geo.SphericalUtil;
import com.ibm.rave.core.internal.nativeImpl.Lang;

@Deprecated
@FunctionClass(value = "generate")
public class GreatArcShapeGenerator {
	
	@SwiftClosure(value = "getValue")
	@FunctionClass(value = "getValue")
	public interface ValueFunction {
		public double[] getValue(Object... params);
	}
	
	public static class GreatArcPointsStruct {
		public double[] source;
		public double[] target;
	}
	
	/**
	 * The default endpoint functions cast params[0], so calling with no arguments or a non-struct
	 * first argument throws.
	 */
	private Object sourceObject = new GreatArcShapeGenerator.ValueFunction() {
		@Override
		public double[] getValue(Object... params) {
			return ((GreatArcPointsStruct) params[0]).source; 
		}
	};
	
	private Object targetObject = new GreatArcShapeGenerator.ValueFunction() {
		@Override
		public double[] getValue(Object... params) {
			return ((GreatArcPointsStruct) params[0]).target; 
		}
	};
	
	private GreatArcShapeGenerator() {}
	
	static GreatArcShapeGenerator newGreatArcShapeGenerator() {
		return new GreatArcShapeGenerator();
	}
	
	/**
	 * Resolves both endpoints again on every call. The coordinates hold only those two points,
	 * with none in between.
	 */
	public JSONObject generate(Object... params) {
		double[] source = (sourceObject instanceof GreatArcShapeGenerator.ValueFunction)
				? ((GreatArcShapeGenerator.ValueFunction) sourceObject).getValue(params)
				: (double[]) sourceObject;
				double[] target = (targetObject instanceof GreatArcShapeGenerator.ValueFunction)
						? ((GreatArcShapeGenerator.ValueFunction) targetObject).getValue(params)
								: (double[]) targetObject;
						JSONArray coordinates = new JSONArray();
						coordinates.add(Lang.toJSONArray(Lang.toArray(Lang.asDouble(source))));
						coordinates.add(Lang.toJSONArray(Lang.toArray(Lang.asDouble(target))));
						JSONObject json = new JSONObject();
						json.put("type", "LineString");
						json.put("coordinates", coordinates);
						return json;
	}
	
	public double distance(Object... params) {
		double[] source = (sourceObject instanceof GreatArcShapeGenerator.ValueFunction)
				? ((GreatArcShapeGenerator.ValueFunction) sourceObject).getValue(params)
						: (double[]) sourceObject;
						double[] target = (targetObject instanceof GreatArcShapeGenerator.ValueFunction)
								? ((GreatArcShapeGenerator.ValueFunction) targetObject).getValue(params)
										: (double[]) targetObject;
								return SphericalUtil.calculateDistance(source, target);
	}
	
	/**
	 * Returns whichever form was last set, an array or a function, so callers must check its type.
	 */
	public Object source() {
		return sourceObject;
	}
	
	public GreatArcShapeGenerator source(double[] source) {
		sourceObject = source;
		return this;
	}
	
	public GreatArcShapeGenerator source(GreatArcShapeGenerator.ValueFunction source) {
		sourceObject = source;
		return this;
	}
	
	public Object target() {
		return targetObject;
	}
	
	public GreatArcShapeGenerator target(double[] target) {
		targetObject = target;
		return this;
	}
	
	public GreatArcShapeGenerator target(GreatArcShapeGenerator.ValueFunction target) {
		targetObject = target;
		return this;
	}
	
	/**
	 * Ignores the argument and returns this unchanged.
	 */
	@Deprecated
	public GreatArcShapeGenerator precision(double precision) {
		return this;
	}
	
	/**
	 * Always returns 0.
	 */
	@Deprecated
	public double precision() {
		return 0;
	}
	
}
