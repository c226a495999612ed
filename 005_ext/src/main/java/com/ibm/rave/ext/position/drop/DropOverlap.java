/*
 * Hides or removes labels that collide with labels placed earlier in the same selection, and
 * optionally keeps labels inside an extent. dropOverlap walks the selection in order and builds an
 * OverlapNode for each label, which holds a bounding rectangle padded by the gap and the label's
 * centre. It checks the label against the extent, then asks a fresh quadtree of already accepted
 * labels whether any of them intersect it. A label with no hit is shown and added to the tree. A
 * label with a hit goes to hideCallback, which removes it or marks it hidden, and reset or
 * showCallback undoes that marking.
 */
package com.ibm.rave.ext.position.drop;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.NodeRect;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.geom.QuadTree;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.transform.MatrixUtil;

/**
 * Drop any colliding labels.
 */
public class DropOverlap implements RunFunction<Object>{
    
    @InlineStringConstant
    private static final String VISIBILITY = "visibility";
    @InlineStringConstant
    private static final String HIDDEN = "hidden";
    /**
     * Marks nodes that this class hid, so showCallback only restores visibility on those and a
     * second hide does not count twice.
     */
    @InlineStringConstant
    public static final String HIDDEN_FLAG = "__raveOverlapHidden__";
    /**
     * Counter kept alongside the flag; showCallback clears the visibility attribute only when it
     * drops to one or below.
     */
    public static final String HIDDEN_COUNT = "__hiddenCount__";

    /**
     * Quadtree accessors index each label by its centre point rather than its corner.
     */
    private static final QuadTree.ValueFunction<OverlapNode> fx = new QuadTree.ValueFunction<OverlapNode>() {
        
        @Override
        public double getValue(OverlapNode d, int i) {
            return d.x;
        }
    };
    private static final QuadTree.ValueFunction<OverlapNode> fy = new QuadTree.ValueFunction<OverlapNode>() {

        @Override
        public double getValue(OverlapNode d, int i) {
            return d.y;
        }
    };
    
    /**
     * The extent is replaced on each dropOverlap call, while the accessors stay fixed for the life
     * of this object.
     */
    private QuadTree<OverlapNode> quadTree = new QuadTree<OverlapNode>().x(fx).y(fy);
    private boolean removeOverlapping = true;
    /**
     * Shared between the per-label loop and the quadtree visitor: reset before each label and set
     * by the visitor when a stored label intersects it.
     */
    private boolean collisionFound = false;
    /**
     * Largest half-size of any accepted label, used to widen the quadtree search box. Without it,
     * a stored label whose centre lies outside the new label's box but whose body reaches into it
     * would be missed. It is never reset, so it keeps growing across calls on the same instance.
     */
    private double maxRadius = 0;
    /**
     * When null, dropOverlap uses the owner's bounding box as the extent.
     */
    private Point[] extentPts;
    private double labelGap = 0;
    /**
     * Also passed to OverlapNode to choose between transformed bounds (true) and the untransformed
     * local box (false).
     */
    private boolean clippingAllowed = true;
    
    /**
     * Hides extra colliding labels. The {@code remove()} method can be used to determine if it will hide or remove collisions.  The default is true, remove collisions.
     */
    private RunFunction<SceneNode> hideCallback;
    
    /**
     * Clamp labels at margins.
     */
    private RunFunction<SceneNode> clampCallback;
    
    /**
     * Shows labels after a collision.
     */
    private RunFunction<SceneNode> showCallback;
    
    /**
     * Default constructor.
     */
    @SuppressWarnings("serial")
    public DropOverlap(){
        // Captured so the anonymous callbacks below can read and write this object's fields.
        final DropOverlap self = this;
        
        hideCallback = new RunFunction<SceneNode>() {

            @Override
            public SceneNode run(SceneNode context, Object... args) {
                    if (self.removeOverlapping) {
                        // remove it from parent.
                        context.getParentNode().removeChild(context);
                    } else {
                        // The flag guard means hiding an already hidden node leaves both the
                        // attribute and the counter unchanged.
                        if(!context.hasProperty(HIDDEN_FLAG)){
                            context.setAttribute(VISIBILITY, HIDDEN);
                            context.setProperty(HIDDEN_FLAG, HIDDEN);
                            int count = ObjectConverter.toInt(context.getProperty(HIDDEN_COUNT));
                            context.setProperty(HIDDEN_COUNT, count + 1);
                        }
                    }
                return null;
            }
        };
        
        clampCallback = new RunFunction<SceneNode>() {

            @Override
            public SceneNode run(SceneNode context, Object... args) {
                double moveX = 0;
                double moveY = 0;

                RaveRect rect = context.getBBox();
                
                // Needs the extent that dropOverlap has just set on the quadtree, so it is only
                // meaningful when called during a drop pass.
                Point[] extent = self.quadTree.extent();

                // Left and top are checked first, so a label wider or taller than the extent is
                // aligned to the left or top edge. For example, extent x 0..100 with rect.x -10
                // and width 30 gives moveX 10.
                if (rect.x < extent[0].getX()) {
                    moveX = extent[0].getX() - rect.x;
                } else if (rect.x + rect.width > extent[1].getX()) {
                    moveX = extent[1].getX() - (rect.x + rect.width);
                }

                if (rect.y < extent[0].getY()) {
                    moveY = extent[0].getY() - rect.y;
                } else if (rect.y + rect.height > extent[1].getY()) {
                    moveY = extent[1].getY() - (rect.y + rect.height);
                }
                
            
                // The shift is applied to the x and y attributes, falling back to the box origin
                // when an attribute is absent. The node moves without being re-measured.
                Selector node = Rave.select(context);
                Object nodeXcoordinate = node.attr("x");
                Object nodeYcoordinate = node.attr("y");
                
                double x = (nodeXcoordinate == null) ? rect.x : ObjectConverter.toDouble(nodeXcoordinate);
                double y = (nodeYcoordinate == null) ? rect.y : ObjectConverter.toDouble(nodeYcoordinate);
                
                node.attr("x", x + moveX);
                node.attr("y", y + moveY);
                
                return null;
            }
        };
        
        showCallback = new RunFunction<SceneNode>() {

            @Override
            public SceneNode run(SceneNode context, Object... args) {
                
                    // Only nodes hidden by hideCallback are touched; nodes that were removed
                    // cannot be restored here.
                    if (context.hasProperty(HIDDEN_FLAG)) {
                        context.removeProperty(HIDDEN_FLAG);
                        int count = ObjectConverter.toInt(context.getProperty(HIDDEN_COUNT));
                        if (count <= 1) {
                            context.removeProperty(HIDDEN_COUNT);
                            context.removeAttribute(VISIBILITY);
                        } else {
                            context.setProperty(HIDDEN_COUNT, count - 1);
                        }
                    }

                return null;
            }
        };
    }

    @Override
    public Object run(Object context, Object... args) {
        // The context is ignored; the first argument must be the Selection of labels to process.
        dropOverlap((Selection) args[0]);
        return null;
    }

    /**
     * Sets how much gap to allow between drop labels.
     * 
     * @param gap the minimum size between labels
     */
    public void setOverlapGap(double gap) {
        // The gap pads each label's box horizontally by half its size on both sides, so two labels
        // must be at least the full gap apart.
        labelGap = gap;
    }

    /**
     * Disallow clipping.
     */
    public void noClipping() {
        clippingAllowed = false;
    }

    /**
     * Drops overlapping labels.
     * 
     * @param s the selected labels to drop
     */
    public void dropOverlap(Selection<?> s) {
        if (s != null) {
            SceneNode node = s.node();
            if (node != null) {
                // Extent is a pair of points, top-left then bottom-right.
                Point[] ownerExtent = extentPts;
                if (ownerExtent == null) {
                    RaveRect bbox = node.getOwner().getBBox();
                    ownerExtent = new Point[]{new Point(bbox.x, bbox.y),
                        new Point(bbox.x + bbox.width, bbox.y + bbox.height)};
                }
                final Point[] extent = ownerExtent;
                // A new empty root on each call means labels only compete with others in this same
                // selection.
                final QuadTree.RootQTNode<OverlapNode> root = quadTree.extent(extent).quadtree(new ArrayEx<OverlapNode>());

                final DropOverlap self = this;

                s.each(new CallbackFunction<SceneNode>() {

                    @Override
                    public void run(SceneNode d, Object data, int index, int groupIndex) {
                        if(d != null){
                            // Must be cleared before each label, because the visitor stops as soon
                            // as it sees the flag set.
                            self.collisionFound = false;
                            OverlapNode overlapNode = self.new OverlapNode(d, labelGap, self.clippingAllowed);

                            // Labels outside the extent are neither added nor shown. With clipping
                            // disallowed, this check may already have clamped or hidden the label.
                            if(isCollisionCandidate(d, overlapNode, extent)) {
                                root.visit(self.collide(overlapNode, self.maxRadius));

                                if (!self.collisionFound) {
                                    
                                        self.showCallback.run(d);
                                    
                                    // Selection order sets priority: a label added here wins
                                    // against every later label that overlaps it.
                                    root.add(overlapNode);

                                    self.maxRadius = Math.max(self.maxRadius, overlapNode.radius);
                                } else {
                                    
                                        self.hideCallback.run(d);
                                    
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks if the label position falls within the extents.
     * 
     * @param d
     *            the object we're checking
     * @param overlapNode
     *            the label's overlap node
     * @param extent
     *            the extents
     * @return true if the node can collide because it is in the extents.
     */
    private final boolean isCollisionCandidate(SceneNode d, OverlapNode overlapNode, Point[] extent) {
        // With clipping allowed, any overlap with the extent counts. For example, extent x 0..100
        // with a label spanning 90..120 is a candidate.
        boolean isCollisionCandidate = false;
        // if labels are not allowed to be cut off, labels that are half inside are clamped into the extents and the rest are hidden.
        boolean isFullyInside;
        boolean isHalfInside = false;
        double left = extent[0].getX();
        double top = extent[0].getY();
        double right = extent[1].getX();
        double bottom = extent[1].getY();

        if (clippingAllowed) {
            isCollisionCandidate = (overlapNode.boundingRect.left <= right) && (overlapNode.boundingRect.top <= bottom) && (overlapNode.boundingRect.right >= left)
                    && (overlapNode.boundingRect.bottom >= top);
        } else {
            // The half-gap is taken back out horizontally, since the bounding rect was padded by
            // it.
            isFullyInside = (overlapNode.boundingRect.left + (labelGap / 2) >= left) && (overlapNode.boundingRect.top >= top)
                    && ((overlapNode.boundingRect.right - (labelGap / 2)) <= right) && (overlapNode.boundingRect.bottom <= bottom);

            if (!isFullyInside) {
                // specify what it means to be "half in" for each side of the extents
                isHalfInside = (((overlapNode.boundingRect.left + (overlapNode.boundingRect.width / 2)) < right) && (overlapNode.boundingRect.right > right)
                        || (overlapNode.boundingRect.left < left) && (overlapNode.boundingRect.right - (overlapNode.boundingRect.width / 2)) > left)
                        && (overlapNode.boundingRect.top > top) && (overlapNode.boundingRect.bottom < bottom)
                        || ((overlapNode.boundingRect.top < top) && (overlapNode.boundingRect.top + (overlapNode.boundingRect.height / 2) > top)
                                || (overlapNode.boundingRect.top + (overlapNode.boundingRect.height / 2) < bottom)
                                && (overlapNode.boundingRect.bottom > bottom)) && (overlapNode.boundingRect.left > left) && (overlapNode.boundingRect.right < right);

                if (isHalfInside) {
                    clampCallback.run(d);
                } else {
                    hideCallback.run(d);
                }
            }

            // A clamped label still goes on to the collision test, using the rectangle measured
            // before it was moved.
            isCollisionCandidate = isFullyInside || isHalfInside;
        }

        return isCollisionCandidate;

    }

    /**
     * The search box is the label's rectangle grown by rad on all sides and by another half gap
     * horizontally. For example, left 10, right 30, rad 5 and gap 4 give nx1 3 and nx2 37.
     */
    private QuadTree.Visitor<OverlapNode> collide(final OverlapNode node, final double rad) {
        final double nx1 = node.boundingRect.left - rad - (labelGap / 2.0);
        final double nx2 = node.boundingRect.right + rad + (labelGap / 2.0);
        final double ny1 = node.boundingRect.top - rad;
        final double ny2 = node.boundingRect.bottom + rad;
        final DropOverlap self = this;

        return new QuadTree.Visitor<OverlapNode>() {

            @Override
            public boolean visit(QuadTree.QTNode<OverlapNode> qtNode, double x1, double y1, double x2, double y2) {
                // Returning true tells the quadtree to skip this quad's children, so once a hit is
                // found the rest of the walk is cut short.
                if (self.collisionFound) {
                    return true;
                }

                // Compared by scene node identity so a label never collides with its own entry.
                if (qtNode.point != null && qtNode.point.node != node.node) {
                    self.collisionFound = intersect(node.boundingRect, qtNode.point.boundingRect);
                }

                // Quads lying wholly outside the search box cannot hold a colliding centre, so
                // they are pruned.
                boolean isOutsideQuad = (x1 > nx2) || (x2 < nx1) || (y1 > ny2) || (y2 < ny1);

                return self.collisionFound || isOutsideQuad;
            }
        };
    }

    private static boolean intersect(NodeRect r1, NodeRect r2) {
        // Uses strict comparisons, so rectangles that only touch at an edge count as intersecting.
        return !(r2.left > r1.right || r2.right < r1.left || r2.top > r1.bottom || r2.bottom < r1.top);
    }

    /**
     * Snapshot of one label's geometry, taken once when the label is processed.
     */
    private final class OverlapNode {
        public final SceneNode node;
        public final NodeRect boundingRect;
        public final double radius;
        public final double x;
        public final double y;

        public OverlapNode(SceneNode n, double gap, boolean useBoundingClientRect) {
            node = n;
            RaveRect logicalRect = n.getBBox();
            RectStruct boundingRectStruct = new RectStruct(logicalRect.x, logicalRect.y, logicalRect.width, logicalRect.height);
            // When clipping is allowed, the box is mapped through the node's current transform, so
            // labels are compared in a common space.
            if (useBoundingClientRect) {
                boundingRectStruct = MatrixUtil.transformBounds(boundingRectStruct, node.getCTM());
            }

            // Only the horizontal size is padded by the gap; the vertical extent is left unpadded.
            boundingRect = new NodeRect(boundingRectStruct.x - (gap / 2.0), (boundingRectStruct.x + boundingRectStruct.width + gap / 2.0), (boundingRectStruct.y + boundingRectStruct.height),
                    boundingRectStruct.y, (boundingRectStruct.width + gap), boundingRectStruct.height);
            // Half the larger side; this feeds maxRadius for widening later searches.
            radius = 0.5 * Math.max(boundingRectStruct.width, boundingRectStruct.height);
            x = boundingRectStruct.x + 0.5 * boundingRectStruct.width;
            y = boundingRectStruct.y + 0.5 * boundingRectStruct.height;
        }
    }

    /**
     * Retrieves removal mode for collisions. The current mode is either hide or remove.
     * @return true if collisions will be removed.
     */
    public boolean remove() {
        return removeOverlapping;
    }

    /**
     * Sets removal mode for collisions. The current mode is either hide or remove (true).
     * 
     * @param remove
     *            if colliding elements will be removed.
     * @return the drop overlap object
     */
    public DropOverlap remove(boolean remove) {
        this.removeOverlapping = remove;
        return this;
    }

    /**
     * @return the extent of the labels.
     */
    public Point[] extent(){
        return extentPts;
    }
    
    /**
     * Sets the extents the labels could be in.
     * 
     * @param pt
     *            the extent
     * @return the drop overlap object
     */
    public DropOverlap extent(Point[] pt){
        // The array is stored as given and read at the start of each dropOverlap call.
        this.extentPts = pt;
        return this;
    }

    /**
     * Resets any hidden labels.
     * 
     * @param s
     *            the selection to reset
     * @return the drop overlap object
     */
    @SuppressWarnings("serial")
    public DropOverlap reset(Selection<?> s) {
        // Runs showCallback on every node, so only labels hidden by this class are affected and
        // the hidden counters are decremented.
        final DropOverlap self = this;
        s.each(new CallbackFunction<SceneNode>() {

            @Override
            public void run(SceneNode d, Object data, int index, int groupIndex) {
                self.showCallback.run(d);
            }
        });
        return this;
    }
}
