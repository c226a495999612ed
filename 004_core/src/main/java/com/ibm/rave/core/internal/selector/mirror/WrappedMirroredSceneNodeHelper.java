package com.ibm.rave.core.internal.selector.mirror;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.css.CSSTransformParser;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.transform.Matrix;
import com.ibm.rave.core.transform.MatrixUtil;

@SuppressWarnings("nls")
public class WrappedMirroredSceneNodeHelper {
	@InlineStringConstant
	private static final String TRANSFORM = "transform";
	protected static void update(final SceneNode node) {
		MirroredSceneNodeUtils.wrapTimer(new TimerEvent() {
			@Override
			public boolean run(double dt) {
				// The raw-node flag stays set for all of the transform edits below and is cleared
				// again just before returning.
				MirrorUtil.setRawNode(node, true);

				String originalTransformAttribute = WrappedMirroredSceneNodeHelper.getOriginalTransformAttribute(node);
				// The original transform attribute is captured only on the first run, while the
				// property is still null. An absent attribute is stored as "", so later runs
				// restore from the true original rather than an already mirrored value.
				if (originalTransformAttribute == null)
					originalTransformAttribute = WrappedMirroredSceneNodeHelper.storeOriginalTransformAttr(node);
				// Resetting to the original before mirroring keeps repeated updates from stacking
				// one mirror on top of another.
				if (originalTransformAttribute.equals(""))
									node.removeAttribute(TRANSFORM);
								else
									node.setAttribute(TRANSFORM, originalTransformAttribute);

				String originalStyleTransform = WrappedMirroredSceneNodeHelper.getOriginalStyleTransform(node);
				
				if (originalStyleTransform == null)
					originalStyleTransform = WrappedMirroredSceneNodeHelper.storeOriginalStyleTransform(node);
				if (originalStyleTransform.equals(""))
									node.removeStyle(TRANSFORM);
								else
									node.setStyle(TRANSFORM, originalStyleTransform, "");
				
				if (MirrorUtil.isWrappableNode(node) && MirrorUtil.isMirrored(node)) {
					try {
						RaveRect rect = node.getBBox();	
						final RectStruct raveRectstruct = new RectStruct(rect.x, rect.y, rect.width, rect.height);
						// With bbox x=10 and width=50 this gives 70. After the translate and the
						// scale by -1, x becomes 70 − x, so the box flips in place about x=35.
						double translateAmount = raveRectstruct.width+(2*raveRectstruct.x);
						
						//any ctm can be represented as I*M*I (Identity , Matrix_original, Identity, respectively)
						Matrix ctm = CSSTransformParser.parse("matrix(1,0,0,1,0,0)");
						Matrix transformStyle = null;
						Matrix transformAttr = null;
						//gettting the computed transform style value
						Matrix computedStyleMatrix = CSSTransformParser.parse((String)node.getComputedStyle(TRANSFORM));
						// A computed style transform wins over the attribute. Both are removed,
						// and the combined result is written only as the attribute.
						if (computedStyleMatrix != null){
							transformStyle = computedStyleMatrix;
							//removing the computed transform style - we want to preserve the computed value and move it to the transform attribute
							node.removeStyle(TRANSFORM);
						}
						
						String transform = (String) node.getAttribute(TRANSFORM);
						if (transform != null){
							//parsing the transform attribute to a matrix representation
							Matrix transformMatrix = CSSTransformParser.parse(transform);
							if(transformMatrix!=null){
								transformAttr = transformMatrix;
								//removing the transform attribute - it is replaced by the mirrored transform below
								node.removeAttribute(TRANSFORM);
							}
						}
						
						//setting the ctm to the transform style if needed
						if(transformStyle!=null){
							ctm = transformStyle;
						}
						//setting the ctm to the tranfrom attribute if needed, else continue with the default ctm
						else if(transformAttr!=null){
							ctm = transformAttr;
						}
						
						//adding the translation to the ctm (which already contains the original transform(s))
						ctm = ctm.translate(translateAmount,0);
						//adding the reflection to the ctm
						ctm = ctm.scaleNonUniform(-1, 1);
						
						String newStyleAttr = MatrixUtil.matrixToString(ctm);
						node.setAttribute(TRANSFORM, newStyleAttr);
					} catch (Throwable e) {}
				}
				else{
					//restore the original transforms
					String transformAttr = WrappedMirroredSceneNodeHelper.getOriginalTransformAttribute(node);
					// An empty or absent original removes the attribute.
					if (transformAttr != null && transformAttr.length() > 0)
						node.setAttribute(TRANSFORM, transformAttr); 
					else node.removeAttribute(TRANSFORM);
					
					String transformStyle = WrappedMirroredSceneNodeHelper.getOriginalStyleTransform(node);
					// The style is restored only when it is non-empty. Otherwise it stays as it
					// was reset above.
					if (transformStyle != null && transformStyle.length() > 0)
						node.setStyle(TRANSFORM, transformStyle);
				}
				MirrorUtil.setRawNode(node, false);
				return true;
			}
				
				
				});
	}
	 
		/**
		 * An absent style is stored as "", so a null property always means "not yet captured".
		 */
		private static String storeOriginalStyleTransform(SceneNode node) {
			Object style = node.getStyle(TRANSFORM);
			String styleStr = style!=null ?(String)style : "";
			node.setProperty("__rave-original-style__", styleStr); 
			return styleStr;
		}
		
		private static String getOriginalStyleTransform(SceneNode node) {
			return (String) node.getProperty("__rave-original-style__");
		}

		

		private static String storeOriginalTransformAttr(SceneNode node){
			Object style = node.getAttribute(TRANSFORM);
			String styleStr = style!=null ?(String)style : "";
			node.setProperty("__rave-original-transform__", styleStr); 
			return styleStr;
		}


		private static String getOriginalTransformAttribute(SceneNode node) {
			return (String) node.getProperty("__rave-original-transform__");
		}
}
