/*
 * Indexes rectangles in a region quadtree for overlap queries. insert sends each rectangle down to
 * the deepest quadrant that wholly contains it, and leaves it at the current level if it straddles
 * a midpoint. A level splits once its list exceeds max_objects below MAX_LEVELS; split builds four
 * children and pushes down the entries that fit in one. collide descends only into quadrants whose
 * bounds meet the query rectangle and asks a caller-supplied tester about the entries it reaches.
 */
package com.ibm.rave.ext.internal.layout.utils;

import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.functions.SingleValueFunction;

import java.util.ArrayList;
import java.util.List;

public final class Qtree<T> {

    /**
     * Indices into quadrants; TOP means the half with larger y.
     */
    private static final int TOP_RIGHT = 0;
    private static final int TOP_LEFT = 1;
    private static final int BOTTOM_LEFT = 2;
    private static final int BOTTOM_RIGHT = 3;
    
    /**
     * Copied into the children at split, so changing it after a split does not reach existing
     * children.
     */
    public int max_objects = 30;

    public int MAX_LEVELS = 15;

    /**
     * Counts the insert calls reaching this level, including ones passed down; clear resets it.
     */
    private int size = 0;

    private int level;

    /**
     * Before a split this holds every entry; afterwards only those that fit in no single quadrant.
     */
    private List<QTreeNode<T>> objects;

    /**
     * Stored as passed; the midpoints below are computed from it once, in the constructor.
     */
    private QTreeNode<T> bounds;

    @SwiftWeak(false)
    private Qtree<T>[] quadrants;

    private final double subWidth;

    private final double subHeight;

    private final double xMidpoint;

    private final double yMidpoint;

    public Qtree(int pLevel, QTreeNode<T> pBounds) {
        level = pLevel;
        objects = new ArrayList<QTreeNode<T>>();
        bounds = pBounds;

        subWidth = (bounds.width / 2);
        subHeight = (bounds.height / 2);
        xMidpoint = bounds.x + subWidth;
        yMidpoint = (bounds.y + subHeight);
    }

    /**
     * Drops the entries and children but keeps bounds and level.
     */
    public void clear() {
        objects = new ArrayList<QTreeNode<T>>();
        quadrants = null;
        size = 0;
    }

	public static <T> QTreeNode<T> newQTreeNode(final double x, final double y, 
			final double width, final double height, T item) {
		QTreeNode<T> node = new QTreeNode<T>();
		node.x = x;
		node.y = y;
		node.width = width;
		node.height = height;
		node.item = item;
		return node;
	}

    /**
     * Creates four half-size children one level down and re-inserts each entry that fits wholly in
     * one of them; a child can split in turn if it fills up.
     */
    private void split() {
        quadrants = new Qtree[4];

        quadrants[TOP_LEFT] = new Qtree<T>(level + 1, newQTreeNode(bounds.x,
                bounds.y + subHeight, subWidth, subHeight, null));
        quadrants[TOP_RIGHT] = new Qtree<T>(level + 1,
                newQTreeNode(bounds.x + subWidth, bounds.y + subHeight, subWidth,
						subHeight, null));
        quadrants[BOTTOM_LEFT] = new Qtree<T>(level + 1, newQTreeNode(bounds.x,
                bounds.y, subWidth, subHeight, null));
        quadrants[BOTTOM_RIGHT] = new Qtree<T>(level + 1, newQTreeNode(
                bounds.x + subWidth, bounds.y, subWidth, subHeight, null));
        for (Qtree<T> quadrant : quadrants) {
            quadrant.max_objects = max_objects;
            quadrant.MAX_LEVELS = MAX_LEVELS;
        }

        ArrayList<QTreeNode<T>> new_objects = new ArrayList<QTreeNode<T>>();

        int index;
        for (QTreeNode<T> node : objects) {
            index = getQuadrant(node);
            if (index != -1) {
                quadrants[index].insert(node);
            } else {
        		new_objects.add(node);            	
            }
        }
        objects = new_objects;
    }

    private int getQuadrant(QTreeNode<T> pRect) {
        // Returns -1 when the rect is too big for a quadrant or crosses a midpoint; edges lying on
        // a midpoint still count as inside. Example: with bounds (0,0,100,100), the rect
        // (60,55,10,10) is TOP_RIGHT, while (45,55,10,10) crosses x=50.
        if (pRect.width > subWidth || pRect.height > subHeight) {
            return -1;
        }

        boolean topQuadrant = pRect.y >= yMidpoint;
        boolean bottomQuadrant = pRect.y + pRect.height <= yMidpoint;

        if (pRect.x >= xMidpoint) {
            if (topQuadrant) {
                return TOP_RIGHT;
            } else if (bottomQuadrant) {
                return BOTTOM_RIGHT;
            }
        }
        if (pRect.x + pRect.width <= xMidpoint) {
            if (topQuadrant) {
                return TOP_LEFT;
            } else if (bottomQuadrant) {
                return BOTTOM_LEFT;
            }
        }
        return -1;
    }

    /**
     * A level splits only once, so afterwards its list can keep growing with straddling entries.
     */
    public void insert(QTreeNode<T> pRect) {
      	size++;
        int index;

        if (quadrants != null) {
            index = getQuadrant(pRect);

            if (index != -1) {
                quadrants[index].insert(pRect);
                return;
            }
        }

        objects.add(pRect);
        
        if (quadrants == null && objects.size() > max_objects 
        		&& level < MAX_LEVELS) {
            split();
        }
    }

    protected boolean intersectsRectangle(QTreeNode<T> rect) {
        return this.intersects(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Strict comparisons: rectangles that only share an edge do not overlap.
     */
    public boolean intersects(final double x, final double y, final double width, 
    		final double height) {
        return (
        	x < bounds.x + bounds.width && y < bounds.y + bounds.height && 
        	x + width > bounds.x && y + height > bounds.y);
    }

    /**
     * Entries at this level get no rectangle check of their own, only the tester; children are
     * searched before this level's entries, and the method returns true at the first hit.
     */
    public boolean collide(final SingleValueFunction<Boolean, QTreeNode<T>> 
    		tester, QTreeNode<T> test) {
        if (quadrants != null) {
        	for (int i = 0; i < 4; ++i) {
            	if (quadrants[i].intersectsRectangle(test)) {
            		if (quadrants[i].collide(tester, test)) return true;
                }
            }
        }

        for (QTreeNode<T> node : objects) {
        	if (tester.getValue(node)) {
        		return true;
        	}
        }
        return false;
    }
}
