/*
 * Packs a hierarchy of nodes as circles or squares inside the configured size. create runs the
 * inherited pack step first, then assigns every node a radius from its value. Next it packs each
 * node with the selected method. Finally layout_packTransform scales the tree and centres it in
 * the extent.
 */
package com.ibm.rave.ext.layout.bubble;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.layout.AbstractPackLayout;
import com.ibm.rave.core.layout.PackNode;
import com.ibm.rave.core.layout.hierarchy.HierarchyUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.ext.internal.layout.bubble.BubblePackLayoutMethod;
import com.ibm.rave.ext.internal.layout.bubble.CirclePackMethod;
import com.ibm.rave.ext.internal.layout.bubble.SquarePackMethod;

public class BubbleLayout extends AbstractPackLayout<BubbleLayout>{
	
	public static final String CIRCLE = "circle";
	public static final String SQUARE = "square";
	
	private String methodVal = CIRCLE;
	
	private static SingleValueFunction<Object, Object> DEFAULT_FN = new SingleValueFunction<Object, Object>(){
		@Override
		public Object getValue(Object obj) {
			return ObjectConverter.toDouble(obj);
		}
		
	};
	
	public BubbleLayout(){
		sort(null);
	}
	

	public ArrayEx<PackNode> create(PackNode root){
		final ArrayEx<PackNode> nodes = super.create(root);
		
		Object tempRadiusFn;
		
		// Radius source: with neither a function nor a value, each node's value is converted to a
		// double. With only radiusVal, it is wrapped in ConstantSingleValueFunction. Otherwise
		// radiusFn is used.
		if (radiusFn == null && radiusVal == null){
			tempRadiusFn = DEFAULT_FN;
		}else if (radiusFn == null){
			tempRadiusFn = new ConstantSingleValueFunction(radiusVal);
		}else{
			tempRadiusFn = radiusFn;
		}
		final Object radiusFunction = tempRadiusFn;
		
		// With the root at 0,0, the transform places it at the centre of the extent.
		root.y = 0;
		root.x = 0;

		HierarchyUtil.<PackNode>visitAfter(root, new HierarchyUtil.Visitor<PackNode>(){
			@Override
			public void visit(PackNode node) {
				node.r = ObjectConverter.toDouble(((SingleValueFunction<Object, Object>)radiusFunction).getValue(node.value));
			}
		});
		
		final Dim extent = new Dim(sizeVal[0], sizeVal[1]);
		final String type = method();
		
		// A new packer is built for every node; any method other than square uses circle packing.
		HierarchyUtil.<PackNode>visitAfter(root, new HierarchyUtil.Visitor<PackNode>(){
			@Override
			public void visit(PackNode node) {
				BubblePackLayoutMethod algorithm = null;
				if(SQUARE.equals(type)){
					algorithm = new SquarePackMethod(extent);
				}
				else{ //circle
      				algorithm = new CirclePackMethod(extent);
				}
				algorithm.pack(node);
			}
    	});
		
		double cx;
		double cy;
		double k;
		
		cx = extent.getWidth() / 2;
		cy = extent.getHeight() / 2;
		// With an explicit radius function or a truthy radius value, radii are kept as is (k = 1).
		// Otherwise the root is fitted to the tighter dimension. Example: extent 200x100 with
		// root.r 100 gives max(1, 2) = 2, so k = 0.5 and the root diameter becomes 100.
		k = radiusFn!=null || ObjectConverter.toBoolean(radiusVal) ? 1 :
           1 / Math.max((2 * root.r) / extent.getWidth(), (2 * root.r) / extent.getHeight());
		// Half the padding is taken off every radius; a zero or falsy padding gives 0.
		double padval = ObjectConverter.toBoolean(padding()) ? padding() / 2 : 0;
		
		layout_packTransform(root, cx, cy, k, padval);
		

		return nodes;
	}
	
	/**
	 * Any value other than square, including unknown strings, selects circle.
	 */
	@SwiftMethodOverload(overloads = "String")
	public BubbleLayout method(Object method) {
		String m = method.toString();
		if(CIRCLE.equals(m)){
			this.methodVal = CIRCLE;
		}
		else if(SQUARE.equals(m)){
			this.methodVal = SQUARE;
		}
		else{
			this.methodVal = CIRCLE;
		}
		
		return this;
	}
	
	public String method() {
		return methodVal;
	}
	
	/**
	 * Treats each node's x and y as offsets from its parent and turns them into absolute
	 * positions, for example x = parent.x + k * x. Children are then placed against the updated
	 * values. The radius is scaled by k, reduced by padval and clamped at 0.
	 */
	protected void layout_packTransform(PackNode node, double x, double y, double k, double padval) {
		double cx = x;
		double cy = y;
		ArrayEx<PackNode> children = node.children;
		node.x = cx += k * node.x;
		node.y = cy += k * node.y;
		node.r *= k;
		node.r -= padval;
		node.r = Math.max(0, node.r);
		
		
		
		if(children != null) {
			int i = -1;
			for(int n = children.length(); ++i < n;) {
				layout_packTransform((PackNode)children.get(i), node.x, node.y, k, padval);
			}
		}
	}
	
}
