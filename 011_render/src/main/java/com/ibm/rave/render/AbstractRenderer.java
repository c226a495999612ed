package com.ibm.rave.render;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.context.RaveOperationalMode;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.transform.Matrix;
import com.ibm.rave.render.event.EventManager;
import com.ibm.rave.render.internal.DirtyRegionManager;
import com.ibm.rave.render.internal.nodes.AbstractSceneNode;
import com.ibm.rave.render.internal.nodes.CircleSceneItem;
import com.ibm.rave.render.internal.nodes.ClipPathSceneItem;
import com.ibm.rave.render.internal.nodes.EllipseSceneItem;
import com.ibm.rave.render.internal.nodes.ImageSceneItem;
import com.ibm.rave.render.internal.nodes.LineSceneItem;
import com.ibm.rave.render.internal.nodes.NodeUtil;
import com.ibm.rave.render.internal.nodes.PathSceneItem;
import com.ibm.rave.render.internal.nodes.RectSceneItem;
import com.ibm.rave.render.internal.nodes.TextPathSceneItem;
import com.ibm.rave.render.internal.nodes.TextSceneItem;
import com.ibm.rave.render.internal.style.AbstractStyle;
import com.ibm.rave.render.internal.style.RenderStyleManager;
import com.ibm.rave.render.internal.style.StrokeStyle;

/**
 * Base renderer that walks a scene tree from its root. Dirty-region tracking is optional, and
 * repeated draw requests are merged into one timed repaint.
 */
public abstract class AbstractRenderer implements Renderer{
    public final SceneNode root;
    private DirtyRegionManager dirtyManager;
    private EventManager eventManager;
    private boolean drawRunning;
    private double lastDrawTime;
    
    public boolean isDirtyRegionEnabled(){
        return dirtyManager != null;
    }

    protected boolean getDirtyRegionFlagFromRoot(){
        return ObjectConverter.toBoolean(this.root.getProperty("rave-dirtyRegions"));
    }

    protected double getWidth(){
        return ObjectConverter.toDouble(this.root.getAttribute("width"));
    }

    protected double getHeight(){
        return ObjectConverter.toDouble(this.root.getAttribute("height"));
    }
    
    private double lastWidth=0;
    private double lastHeight=0;
    
    /**
     * Reads the root's "rave-dirtyRegions" property on every repaint. Turning it off drops the
     * manager and any dirty state it held, so every later pass is a full redraw.
     */
    public void repaint(){
        //First check root if there is a dirtyRegions flag defined;
        if (this.getDirtyRegionFlagFromRoot()){
            if (this.dirtyManager == null){
                this.dirtyManager = new DirtyRegionManager();
            }
        } else {
            this.dirtyManager = null;
        }
        
        final double width = getWidth();
        final double height = getHeight();
        // A size change since the last repaint marks everything dirty. The first repaint compares
        // against 0, so any nonzero width or height forces a full redraw.
        if(dirtyManager != null && (width != lastWidth || height != lastHeight))
            dirtyManager.forceRedraw();

        // Without a manager every pass is global, so start always gets true.
        this.start(this.dirtyManager == null || this.dirtyManager.isGloballyDirty());
        this.render(this.root);
        this.finish();
        
        // Stored after rendering, so the next repaint compares against the size actually drawn.
        lastWidth = width;
        lastHeight = height;
    }
    
    public AbstractRenderer(final SceneNode root){
        this.root = root;
    }
    
    /**
     * Does nothing while dirty regions are disabled, so no dirty state builds up then.
     */
    public final void makeDirty(AbstractSceneNode sni){
        if (this.dirtyManager != null){
            this.dirtyManager.add(sni);
        }
    }
    
    protected abstract EventManager createEventManager();
    
    /**
     * The event manager is created on the first registration only.
     */
    public void registerEvent(String type, SceneNode node){
        if (this.eventManager == null){
            this.eventManager = this.createEventManager();
        }
        this.eventManager.registerEvent(type, node);
    }
    
    /**
     * Before any registration there is no manager, and this call does nothing.
     */
    public void unregisterEvent(String type, SceneNode node){
        if (this.eventManager != null){
            this.eventManager.unregisterEvent(type, node);
        }
    }
    
    /**
     * Does nothing in mode 1. Otherwise only one repaint is pending at a time: calls made while
     * one is queued are dropped, and id and node are not used. drawRunning is cleared as that
     * repaint starts, so a change made on another thread while it draws gets a repaint of its own.
     */
    public void handleDrawEvent(final int id, final SceneNode node){
        if(RaveOperationalMode.MODE != 1) {
            if(!drawRunning) {
                drawRunning = true;
                final AbstractRenderer renderer = this;
                final TimerEvent event = new TimerEvent() {
                    public boolean run(double deltaT) {
                        drawRunning = false;
                        renderer.repaint();
                        lastDrawTime = Lang.now();
                        return true;
                    }
                };
                double diff = Lang.now() - lastDrawTime;
                // Example: a last draw 20 ago gives delay 0. A last draw 10 ago gives delay 5.
                double delay = diff > 15? 0:15 - diff;
                Rave.timer.addEvent(event, delay);
            }
        }
    }

    
    /**
     * Styles are computed for the whole tree that holds rootNode, starting at its topmost
     * ancestor, not only for the given subtree.
     */
    public final void render(final SceneNode rootNode){
        final AbstractSceneNode rootSceneNode = (AbstractSceneNode) rootNode;
        
        //walk up to the tree root, then compute styles for the whole tree.
        SceneNode node = rootNode;
        while(node.getParentNode() != null){
            node = node.getParentNode();
		}
        this.recursiveComputeStyles((AbstractSceneNode)node);

		RaveRect clip = null;
        // A partial pass clips to and clears the dirty area. A null clip means no clip, no clear
        // and no extra save.
        if (dirtyManager != null && !dirtyManager.isGloballyDirty()){
            //Clip to the dirty area and clear it; doRender then skips paints of nodes that are neither dirty nor intersect it.
            clip = dirtyManager.getClip();
            if(clip != null) {
                saveGraphicsState();
                addRectClip(clip);
                clearRect(clip);
            }
            
        }
        doRender(rootSceneNode);
        
        // Dirty state is cleared after every pass. The restore is paired only with the save made
        // when a clip was set.
        if (dirtyManager != null){
            dirtyManager.clear();
            
            if(clip != null) {
                restoreGraphicsState();
            }
        }
    }
    
    private void recursiveComputeStyles(AbstractSceneNode node) {
        node.computeStyles();
        for (final SceneNode child : node.getChildNodes()) {
            recursiveComputeStyles((AbstractSceneNode)child);
		}
    }

    /**
     * This is the recursive render method.  for children traversing.
     * 
     * @param node
     */
    private void doRender(final AbstractSceneNode node){
        // Non-drawable nodes skip their whole subtree, with no save or restore.
        if (!node.isDrawable()){
            return;
        }
        
        // Matrix, clip path and shape rendering set below apply only to this node and its
        // descendants. They are undone by the restore at the end.
        this.saveGraphicsState();
        
        final Matrix matrix = (Matrix)node.getComputedStyleValue(11);
        if (matrix != null){
            applyMatrix(matrix);
        }
		
		// The clip path is found through the reference in the node's computed style, limited to
		// the given node type.
		final ClipPathSceneItem clipPath = (ClipPathSceneItem)NodeUtil.findSceneNode(node, (String)node.getComputedStyleValue(44) , new int[]{1014});
        if (clipPath != null){
            //arrange layout to apply bounding box to this node.
            clipPath.layout();
            clipPath.paint(this);
        }

        this.shapeRendering((String)node.getComputedStyleValue(47));

        boolean hasBeenPainted = false;

        //Determine Dirty Region Intersection (only if DirtyRegionManager is enabled)
        if (node.getDrawType() != -1 && (dirtyManager == null || node.isDirty() || dirtyManager.intersects(node))) 
        {
            node.layout();
            
            // Invisible nodes are laid out but not painted. Their children still render.
            if (node.isVisible()){
                node.paint(this); // this is where we care about value of visibility.
                hasBeenPainted=true;
            }
        }
        
       
        if (node.hasChildNodes()){
            //if this item has child scene nodes, repeat for all Children.
            for (final SceneNode child : node.getChildrenArray()){
                this.doRender((AbstractSceneNode) child);
			}
        }
        
        // postPaint runs after all children, and only if this node itself painted.
        if (hasBeenPainted){ // since something on this node was actually painted...
            node.postPaint(this);
        }
        //dirty notifications are cleared even when the node was not painted.
        node.setDirty(false,false);

        
        this.restoreGraphicsState(); // restore clipPath
        
    }
    
    public abstract void start(boolean globallyDirty);
    public abstract void finish();
    
    /**
     * Passes the affine coefficients in order a, b, c, d, e, f.
     */
    private void applyMatrix(Matrix transform){
        this.transform(
            transform.a,
            transform.b,
            transform.c,
            transform.d,
            transform.e,
            transform.f);
    }
    
    /**
     * The fill is applied before the stroke.
     */
    public void setStrokeAndFill(final AbstractSceneNode sni) {
        final AbstractStyle fill = RenderStyleManager.getFill(sni);
        this.fill(fill);
        this.stroke(RenderStyleManager.getStroke(sni));
    }
  
  //shape 
  public abstract void drawPath(final PathSceneItem ps);
  public abstract void addClip(final ClipPathSceneItem clipPath);
  public abstract void drawEllipse(final EllipseSceneItem ep);
  public abstract void drawRect(final RectSceneItem rs);
  public abstract void drawLine(final LineSceneItem ls);
  public abstract void drawText(final TextSceneItem as);
  public abstract void drawTextPath(final TextPathSceneItem tp, final Selector dy);
  public abstract void drawCircle(final CircleSceneItem cs);

  public abstract void push();
  public abstract void pop(double amount);

  public abstract void drawImage(final ImageSceneItem image);
    
  public abstract void fill(AbstractStyle fill);
  public abstract void stroke(StrokeStyle stroke);
  public abstract void transform(double a, double b, double c, double d, double e, double f);
  public abstract void saveGraphicsState();
  public abstract void restoreGraphicsState();
  public abstract void addRectClip(RaveRect rect);
  public abstract void clearRect(RaveRect rect);
  public abstract void shapeRendering(String shapeRendering);
}
