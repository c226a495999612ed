/*
 * Handles overlapping chart labels in one of three ways, chosen by the string set through
 * labelResolution: moving them apart with the position extension's label placement, dropping
 * overlaps with its drop routine, or resetting them. execute selects the labels by the configured
 * selector and dispatches; any value other than the move or drop strings, including null and NONE,
 * leads to a reset. The move path rebinds each label to a LabelBox. On every tick of the placement
 * it animates the labels to their boxes' coordinates while move mode is still selected.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.LabelCollisionComponent;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.ext.position.RavePosition;
import com.ibm.rave.ext.position.drop.DropOverlap;
import com.ibm.rave.ext.position.place.AnchorPoint;
import com.ibm.rave.ext.position.place.LabelBox;
import com.ibm.rave.ext.position.place.LabelPositioning;

import java.util.ArrayList;

public class LabelCollisionComponentImpl extends BundleComponentImpl<LabelCollisionComponentImpl> implements LabelCollisionComponent
{
    @InlineStringConstant public static final String MOVE_LABELS = "Move Labels";
    @InlineStringConstant public static final String DROP_LABELS = "Drop Labels";
    @InlineStringConstant public static final String NONE = "none";

    /**
     * Selector used to find the labels; the leading dot matches by class.
     */
    private String _labelClass = ".element-label";
    private String _handleLabelCollisions;
    private LabelPositioning _labelPositioning = null;
    private RectStruct _bounds;
    /**
     * Sweep count handed to the label placement in the move path.
     */
    private int _numberOfSweeps = 1000;


    ////////////////////////////////////////////////////
    //
    //  Component implementation
    //
    ////////////////////////////////////////////////////

    /* override */
    protected void execute(Selector chart)
    {
        Selector labels = chart.selectAll(_labelClass);
        if (MOVE_LABELS.equals(_handleLabelCollisions))
            resolveLabelCollisions(labels);
        else if (DROP_LABELS.equals(_handleLabelCollisions))
            dropLabels(labels);
        else
            resetLabels(labels);
    }

    /* override */
    public String type()
    {
        return "LabelCollisionComponent";
    }

    /**
     * Reset the visibility of the labels
     * @param labels the labels to reset
     */
    private void resetLabels(Selector labels)
    {
        RavePosition position = (RavePosition) Rave.capabilities.extension("position");
        position.drop().reset((Selection) labels);
    }
    private void dropLabels(Selector labels)
    {
        RavePosition position = (RavePosition) Rave.capabilities.extension("position");
        DropOverlap drop = position.drop();
        if (_bounds != null)
        {
            // The extent is given as two corner points, so bounds at (10, 20) sized 100 by 50
            // become (10, 20) and (110, 70). Without bounds no extent is set.
            Point[] ex = { new Point(_bounds.x, _bounds.y), new Point(_bounds.x + _bounds.width, _bounds.y + _bounds.height) };
            drop.extent(ex);
        }
        drop.remove(false);
        drop.noClipping();

        drop.dropOverlap((Selection) labels);
    }

    /**
     * Moves the labels so that they no longer collide.
     * @param labels the labels whose collisions are resolved
     */

    private void resolveLabelCollisions(Selector labels)
    {
        final LabelCollisionComponentImpl self = this;

        // Parallel lists built in selection order, with one LabelBox and one AnchorPoint per
        // label.
        final ArrayList<LabelBox> labelBoxes = new ArrayList<LabelBox>();
        final ArrayList<AnchorPoint> anchorPoints = new ArrayList<AnchorPoint>();

        labels.each(new CallbackFunction<SceneNode>()
        {

            @Override
            public void run(SceneNode context, Object data, int index, int groupIndex)
            {
                LabelBox labelBox = new LabelBox();
                // The box starts at the label's x and y attributes with its rendered bounding-box
                // size; the anchor sits at the same starting point with radius 5.
                labelBox.x = ObjectConverter.toDouble(context.getAttribute("x"));
                labelBox.y = ObjectConverter.toDouble(context.getAttribute("y"));

                labelBox.width = ObjectConverter.toDouble(context.getBBox().width);
                labelBox.height = ObjectConverter.toDouble(context.getBBox().height);

                labelBoxes.add(labelBox);

                AnchorPoint anchorPoint = new AnchorPoint();
                anchorPoint.x = labelBox.x;
                anchorPoint.y = labelBox.y;
                anchorPoint.r = 5;
                anchorPoints.add(anchorPoint);
            }

        });

        // Rebinds each label to its box so the tick handler can read coordinates from the bound
        // datum; this replaces the label's previous data.
        labels.data(labelBoxes.toArray());

        // create the rave recipe for label collision
        RavePosition position = (RavePosition) Rave.capabilities.extension("position");

        // redraw labels on each tick event
        RunFunction<LabelPositioning.EventObject> repositionLabels = new RunFunction<LabelPositioning.EventObject>()
        {

            @Override
            public Object run(com.ibm.rave.ext.position.place.LabelPositioning.EventObject context, Object... args)
            {
                // Re-checked on every tick, so switching mode stops the animation even before the
                // placement itself is stopped.
                if (MOVE_LABELS.equals(self._handleLabelCollisions))
                    labels.transition().duration(110).attr("x", new ValueFunction<Object, Object>()
                    {

                        @Override
                        public Object getValue(Object context, Object data, int index,
                                int groupIndex)
                        {
                            return ((LabelBox) data).x;
                        }
                    }).attr("y", new ValueFunction<Object, Object>()
                            {

                        @Override
                        public Object getValue(Object context, Object data, int index,
                                int groupIndex)
                        {
                            return ((LabelBox) data).y;
                        }
                            });

                return context;
            }

        }
                ;
        _labelPositioning = position.place().label(labelBoxes);
        // Width and height come from _bounds without a null check, so bounds must be set before
        // move mode executes.
        _labelPositioning.anchor(anchorPoints).width(_bounds.width).height(_bounds.height).numberOfSweeps(_numberOfSweeps)
        .start().on("tick", repositionLabels);
    }

    /**
     * Class name of the element generated by the singleLabelComponent that will be used to resolve collisions
     */
    /* override */
    public LabelCollisionComponentImpl labelClassName(String className)
    {
        _labelClass = className;
        return this;
    }
    
    /**
     * Specify the method for resolving the label collisions.
     */
    /* override */
    public LabelCollisionComponentImpl labelResolution(String resolve)
    {
        _handleLabelCollisions = resolve;
        // Setting any non-null mode stops a placement left running by an earlier move run.
        if (_labelPositioning != null && _handleLabelCollisions != null)
            _labelPositioning.stop();
        return this;
    }

    /**
     * Specify the bounds within which the labels are positioned.
     */
    /* override */
    public LabelCollisionComponentImpl bounds(RectStruct bounds)
    {
        _bounds = bounds;
        return this;
    }

    public LabelCollisionComponentImpl numberOfSweeps(int numberOfSweeps)
    {
        _numberOfSweeps = numberOfSweeps;
        return this;
    }

}
