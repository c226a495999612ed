/*
 * Lays out a hierarchy as adjacent rectangles: each depth level is an equal horizontal band, and
 * each node's width is split among its children in proportion to their values. create sizes the
 * bands from the tree depth, then position walks down from the root.
 */
package com.ibm.rave.core.layout;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.layout.hierarchy.HierarchyBase;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.List;

public class PartitionLayout extends HierarchyBase<PartitionNode,PartitionLayout> {
    
    private double[] sizeVal = {1, 1};
    
    private void position(PartitionNode node, double x, double dx, double dy){
        ArrayEx<PartitionNode> children = node.children;
        double localdx = dx;
        double localx = x;
        node.x = x;
        node.y = node.depth * dy;
        node.dx = dx;
        node.dy = dy;
        int n = 0;
        double k = localdx;
        if(children != null && children.size() > 0){
            n = children.size();
            int i = -1;
            double d = 0;
            PartitionNode c;
            // k converts value to width. Example: dx 1 and value 10 give k 0.1, so children valued
            // 3 and 7 get widths 0.3 and 0.7 at x 0 and 0.3. A zero value gives k 0 instead of
            // dividing.
            k = ObjectConverter.toBoolean(node.value) ? k / node.value : 0;
            while(++i < n){
                c = children.get(i);
                d = c.value * k;
                position(c, localx, d, dy);
                localx += d;
            }
        }
    }
    
    /**
     * Levels are counted including the node itself; a leaf has depth 1.
     */
    private int depth(PartitionNode node){
        List<PartitionNode> children = node.children;
        int d = 0;
        if(children != null && children.size() > 0){
            int n = children.size();
            int i = -1;
            while(++i < n){
                d = Math.max(d,  depth(children.get(i)));
            }
        }
        return 1 + d;
    }

    public double[] size(){
        return sizeVal;
    }


    public PartitionLayout size(double[] newSize){
        sizeVal = newSize;
        return this;
    }
    
    @Override
    public ArrayEx<PartitionNode> create(PartitionNode d){
        ArrayEx<PartitionNode> nodes = super.create(d);
        // Example: height 1 and depth 3 give bands 1/3 high, with the root band at y 0.
        position(nodes.get(0), 0, sizeVal[0], sizeVal[1] / depth(nodes.get(0)));
        return nodes;
    }
}
