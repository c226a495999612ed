/*
 * Hides or restores overlapping labels in a selection through the position extension's
 * drop-overlap helper. drop applies it once to a plain selection. For a transition, it re-applies
 * the helper at 0, 25 and 75 percent progress through a tween on the first node, and once more
 * when the last label's transition ends. configureForDataLabels limits the helper to a rectangle
 * and turns clipping off.
 */
package com.ibm.rave.bundles.utilities;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.core.transition.Tween;
import com.ibm.rave.ext.position.RavePosition;
import com.ibm.rave.ext.position.drop.DropOverlap;

public class BundleLabelDropper implements RunFunction<Selection<?>> {
  
  @InlineStringConstant
  private static final String POSITION_EXTENSION = "position";
  
  private static final double OVERLAP_GAP = 4.0;
  
 
  private final DropOverlap _dropOverlap;
  private int labelCount = 0;
 
  
  public BundleLabelDropper() {
    
    _dropOverlap = ((RavePosition)Rave.capabilities.extension(POSITION_EXTENSION)).drop().remove(false);    
    
    _dropOverlap.setOverlapGap(4.0);
  }
  
  @Override
  public Object run(Selection<?> context, Object... args) {
    // Expects the label selection as the first argument and the overlap flag as the second.
    drop((Selection<?>)args[0], ObjectConverter.toBoolean(args[1]));
    return null;
  }
  
  public void drop(final Selection<?> labels, final boolean removeOverlap) {
    if(!labels.isTransition()) {
      applyLabelDrop(labels, removeOverlap);
    } else {
      
      // Progress percentages at which the drop is re-applied during the transition
      final ArrayEx<Integer> steps = new ArrayEx<Integer>(new Integer[] {0, 25, 75});
      final BundleLabelDropper self = this;
      
      ((Transition)labels).tween("__pointLabelDrop__", new ValueFunction<SceneNode, Tween<SceneNode>>() {
        
        @Override
        public Tween<SceneNode> getValue(final SceneNode node,
            final Object data, final int index, final int groupIndex) {
          // Only the first node gets the tween, so the drop runs once per tick for the whole
          // selection rather than once per label.
          if(index == 0) {
            return new Tween<SceneNode>() {
              @Override
              public void tween(final SceneNode _node, final double t) {
                // Each threshold is consumed once, at most one per tick. At t 0.3 the step is 30,
                // so 0 is removed and the drop applied, and 25 goes on the next tick. Ticks at 100
                // are left to the end handler.
                double currentStep = Math.floor(t * 100);
                if((steps.size() > 0) && (currentStep < 100) && (currentStep >= steps.get(0))) {
                  steps.remove(0);
                  self.applyLabelDrop(labels, removeOverlap);
                }
              }};
          }
          return null;
        }});
      
      // Counts the labels so the end handler can tell when the last transition has finished.
      labelCount = 0;
      
      ((Transition)labels).each(new CallbackFunction<SceneNode>() {
        
        @Override
        public void run(SceneNode context,
            Object data, int index, int groupIndex) {
          ++self.labelCount;
        }
      }).each("end", new RunFunction<SceneNode>() {
        
        @Override
        public Object run(SceneNode context, Object... args) {
          if(--self.labelCount == 0) {            
            self.applyLabelDrop(labels, removeOverlap);
          }
          return null;
        }});
    }
  }
  
  private final void applyLabelDrop(final Selection<?> labels, final boolean removeOverlap) {
    if(removeOverlap) {
      labels.call(_dropOverlap);
    } else {
      _dropOverlap.reset(labels);
    }    
  }
  
  public final void configureForDataLabels(final RectStruct rect) {
    if(rect != null) {
      // Corners of the rectangle: x 10, y 20, width 100 and height 50 give (10, 20) and (110, 70).
      Point[] ex = new Point[] {new Point(rect.x, rect.y), new Point(rect.x + rect.width, rect.y + rect.height)};
      _dropOverlap.extent(ex);
    }
    // Clipping is turned off even when no rectangle is given.
    _dropOverlap.noClipping();
  }
}
