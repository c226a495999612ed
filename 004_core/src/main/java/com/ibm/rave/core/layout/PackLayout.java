/*
 * Lays out a hierarchy as nested circles: each node gets a radius from its value, each set of
 * siblings is packed tightly around its parent's centre, and the whole tree is scaled into the
 * configured size. create builds the nodes through the parent class and assigns radii. It then
 * packs the children of each node with layout_packSiblings, which overwrites that node's r with
 * the radius enclosing them. It can repeat the packing with enlarged radii to leave padding, and
 * finally layout_packTransform turns parent-relative positions into absolute coordinates. The
 * _pack_next/_pack_prev links on PackNode are scratch state used only while one sibling set is
 * being packed.
 */
package com.ibm.rave.core.layout;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.layout.hierarchy.HierarchyUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.util.Comparator;

public class PackLayout extends AbstractPackLayout<PackLayout> {
    /**
     * Default radius is the square root of the value, so circle area grows linearly with value.
     */
    private static SingleValueFunction<Object,Object> SQRT_FN = new SingleValueFunction<Object,Object>(){
        @Override
        public Object getValue(Object d){
            return Math.sqrt(ObjectConverter.toDouble(d));
        }            
    };
    
    public PackLayout(){
        super();
        // Siblings are ordered ascending by value before packing.
        sort(PACK_SORT_FN);
    }

    @Override
    public ArrayEx<PackNode> create(PackNode d){
        ArrayEx<PackNode> nodes = super.create(d);
        PackNode root = nodes.get(0);
        
        final double w = sizeVal[0] , h = sizeVal[1];
        final SingleValueFunction<Object,Object> radiusFunction;
        // Radius source precedence: an explicit radius function wins, then a constant radius,
        // otherwise SQRT_FN.
        if(radiusFn == null && radiusVal == null){
        	radiusFunction = SQRT_FN;
        } else if (radiusFn == null){
        	radiusFunction = new AbstractPackLayout.ConstantSingleValueFunction(radiusVal);
        } else {
        	radiusFunction = radiusFn;
        }

        // The root is packed around the origin; layout_packTransform later moves it to the centre
        // of the area.
        root.y = 0;
        root.x = 0;
        HierarchyUtil.visitAfter(root, new HierarchyUtil.Visitor<PackNode>(){
            @Override
            public void visit(PackNode node){
                // Every node gets a value-based radius here; for nodes with children it is
                // replaced when their children are packed.
                node.r = ObjectConverter.toDouble(radiusFunction.getValue(node.value));
            }
        });
        // Each visit overwrites the node's r with the radius enclosing its packed children, and a
        // parent's packing reads the r values its children's visits produced.
        HierarchyUtil.visitAfter(root, layout_packSiblings);
        if(ObjectConverter.toBoolean(paddingVal)){
            // Each radius grows by half the padding, so touching siblings end up a full padding
            // apart. With automatic sizing the later scale is 1/max(2r/w, 2r/h), so multiplying by
            // its inverse makes the gap equal paddingVal after scaling. The radii are then shrunk
            // back, keeping the spread-out positions.
            double dr = paddingVal * (radiusFn == null && !ObjectConverter.toBoolean(radiusVal) ? Math.max((2 * root.r / w), (2 * root.r / h)) : 1) / 2;
            HierarchyUtil.visitAfter(root, new HierarchyUtil.Visitor<PackNode>(){
                @Override
                public void visit(PackNode node){
                    node.r += dr;
                }                
            });
            HierarchyUtil.visitAfter(root, layout_packSiblings);
            HierarchyUtil.visitAfter(root, new HierarchyUtil.Visitor<PackNode>(){
                @Override
                public void visit(PackNode node){
                    node.r -= dr;
                }                
            });
        }
        // Scales so the root circle's diameter fits the smaller dimension, unless radii were
        // given. Example: root.r 25, w 200, h 100 gives max(0.25, 0.5) = 0.5, so scale is 2 and
        // the root has radius 50, centred at (100, 50).
        layout_packTransform(root, w/2, h/2, radiusFn == null && !ObjectConverter.toBoolean(radiusVal) ? 1/Math.max(2 * root.r/w, (2 * root.r/h)) : 1);  
        return nodes;
    }    
    
    /**
     * Ascending by value; returns the sign of the difference rather than casting it, so fractional
     * differences are not truncated to zero.
     */
    private static Comparator<PackNode> PACK_SORT_FN = new Comparator<PackNode>(){
        @Override
        public int compare(PackNode first, PackNode second){
           double val = first.value - second.value;
           return val == 0 ? 0 : val > 0 ? 1 : -1;
        }
        
    };
    
    /**
     * Links inserted into the circular chain directly after node.
     */
    private static void d3_layout_packInsert(PackNode node, PackNode inserted){
        PackNode next = node._pack_next;
        node._pack_next = inserted;
        inserted._pack_prev = node;
        inserted._pack_next = next;
        next._pack_prev = inserted;
    }
    
    /**
     * Makes next follow node, dropping every chain member between them.
     */
    private static void d3_layout_packSplice(PackNode node, PackNode next){
        node._pack_next = next;
        next._pack_prev = node;
    }
    
    private static boolean d3_layout_packIntersects(PackNode first, PackNode second){
        double dx = second.x - first.x;
        double dy = second.y - first.y;
        double dr = first.r + second.r;
        // The 0.999 factor lets circles that only touch, up to rounding, count as not overlapping.
        return .999 * dr * dr > dx * dx + dy * dy;
    }
    
    /**
     * Makes each sibling a one-element circular chain before the front chain is built.
     */
    private static ArrayEx.ArrayValueFunction<PackNode,Object> layout_packLink = new ArrayEx.ArrayValueFunction<PackNode,Object>(){
        @Override
        public Object getValue(PackNode node, int index, ArrayEx<PackNode> input) {
            node._pack_prev = node;
            node._pack_next = node;
            return node;
        }
    };
    /**
     * Clears chain links after packing so no references between siblings remain.
     */
    private static ArrayEx.ArrayValueFunction<PackNode,Object> layout_packUnlink = new ArrayEx.ArrayValueFunction<PackNode,Object>(){
        @Override
        public Object getValue(PackNode node, int index, ArrayEx<PackNode> input) {
            node._pack_next = null;
            node._pack_prev = null;
            return node;
        }
    };
    
    /**
     * Coordinates are relative to the parent's centre; adding the parent's absolute position at
     * each level makes them absolute, and the same scale is applied to positions and radii.
     */
    protected void layout_packTransform(PackNode node, double x, double y, double scale){
        double _x = x;
        double _y = y;
        ArrayEx<PackNode> children = node.children;
        node.x = _x += scale * node.x;
        node.y = _y += scale * node.y;
        node.r *= scale;
        if (children != null){
            int i = -1;
            int n = children.length();
            while (++i < n) layout_packTransform(children.get(i), _x, _y, scale);
        }
    }
    
    /**
     * Moves third so it touches both first and second, using r1+r3 and r2+r3 as triangle sides.
     * Example: all radii 1, first at (0,0) and second at (2,0) give x = 0.5, y ≈ 0.866, and third
     * lands at (1, -1.732), two units from each. If first and second coincide or db is zero, third
     * goes to the right of first.
     */
    private static void layout_packPlace(PackNode first, PackNode second, PackNode third){

        double db = first.r + third.r;
        double dx = second.x - first.x;
        double dy = second.y - first.y;

        if (db != 0 && (dx != 0 || dy != 0)) {
            double da = second.r + third.r;
            double dc = dx * dx + dy * dy;
            da *= da;
            db *= db;
            double x = .5 + (db -da) / (2 * dc);
            // Math.max clamps small negative round-off before the square root.
            double y = Math.sqrt(Math.max(0, 2 * da * (db + dc) - (db -= dc) * db - da * da)) / (2 * dc);
            third.x = first.x + x * dx + y * dy;
            third.y = first.y + x * dy - y * dx;
          } else {
            third.x = first.x + db;
            third.y = first.y;
          }
    }
    
    /**
     * Packs one node's children using a front chain, a circular list of the circles on the outer
     * boundary. Each new circle is placed touching the adjacent pair a and b; if it overlaps a
     * chain member, the chain is shortened and the same circle is tried again.
     */
    private static HierarchyUtil.Visitor<PackNode> layout_packSiblings = new HierarchyUtil.Visitor<PackNode>(){
        @Override
        public void visit(PackNode node){
            /* Compute the positions. */
            ArrayEx<PackNode> nodes = node.children;
            if (nodes == null || nodes.length() == 0) return;
            int n = nodes.length();
            XYMin_Max minMax = new XYMin_Max();
            PackNode sk = null;
            nodes.forEach(layout_packLink);
            PackNode a = nodes.get(0) , b;
            // The first two circles touch at the origin along the x axis.
            a.x = -a.r;
            a.y = 0;
            minMax.bound(a);
            if (n > 1) {
                b = nodes.get(1);
                b.x = b.r;
                b.y = 0;
                minMax.bound(b);
                if (n > 2) {
                    PackNode c = nodes.get(2);
                    /* Position the first three nodes in a bounding triangle. */
                    layout_packPlace(a, b, c);
                    minMax.bound(c);

                    /* Initialize the front-chain using the first three nodes. */
                    d3_layout_packInsert(a, c);
                    a._pack_prev = c;
                    d3_layout_packInsert(c, b);
                    b = a._pack_next;
                    int i;
                    for (i = 3; i < n; i++) {
                        layout_packPlace(a, b, c = nodes.get(i));
                        double isect = 0;
                        double s1 = 1 , s2 = 1;
                        PackNode j = b._pack_next;
                        // Walk forward from b, counting steps in s1, until an overlapping circle j
                        // is found or the walk returns to b.
                        while (j != b){
                            if (d3_layout_packIntersects(j, c)){
                                isect = 1;
                              break;
                            }
                            j = j._pack_next;
                            s1 ++;
                        }

                        if (isect == 1) {
                            sk = a._pack_prev;
                            // Walk backward from a, counting steps in s2, stopping before passing
                            // j.
                            while (sk != j._pack_prev) {
                              if (d3_layout_packIntersects(sk, c)) break;
                              sk = sk._pack_prev;
                              s2 ++;
                            }
                        }

                        if (ObjectConverter.toBoolean(isect)) {
                          // Drops the chain members on the side reached in fewer steps, with ties
                          // broken by the smaller of b and a; i-- then retries the same circle
                          // against the shortened chain.
                          if (s1 < s2 || (s1 == s2 && b.r < a.r)) d3_layout_packSplice(a, b = j); 
                          else d3_layout_packSplice(a = sk, b); 
                          i--;
                        } else {
                          // No overlap: c joins the chain between a and b and becomes the new b.
                          d3_layout_packInsert(a, c);
                          b = c;
                          minMax.bound(c);
                        }                            
                    }
                }
            }
            /* Re-center the circles and compute the encompassing radius. */
            double cx = (minMax.xMin + minMax.xMax) / 2 , cy = (minMax.yMin + minMax.yMax) / 2 , cr = 0;
            // Shifts children so the bounding box centre is the origin; the parent radius is the
            // farthest circle edge from it.
            for (int i = 0; i < n; i++) {
                PackNode c = nodes.get(i);
                c.x -= cx;
                c.y -= cy;
                cr = Math.max(cr, c.r + Math.sqrt(c.x * c.x + c.y * c.y));
            }
            node.r = cr;
            nodes.forEach(layout_packUnlink);     
        }
    };
}
