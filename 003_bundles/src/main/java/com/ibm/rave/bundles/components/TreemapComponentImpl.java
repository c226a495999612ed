/*
 * Renders a hierarchy of treemap nodes as a scene. execute either clears the scene or reuses it,
 * joins the data to one rect group per node under a single nodes group, and animates each rect to
 * its node's position and size, then draws labels in a separate labels group. buildLayout
 * configures a Rave treemap from the bounds, mode, size rule and sort setting, and the bound nodes
 * must carry x, y, dx, dy and depth when execute runs. The fluent setters must run before execute.
 * The deepest depth found in execute is stored and reused by the border, label position and font
 * size closures.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.TreemapComponent;
import com.ibm.rave.bundles.treemapBundle.IndexedTreemapNode;
import com.ibm.rave.bundles.utilities.ColorUtil;
import com.ibm.rave.bundles.utilities.FontPropertyParser;
import com.ibm.rave.bundles.utilities.LabelStyleUtil;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.Insets;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.layout.hierarchy.HierarchyBase;
import com.ibm.rave.core.layout.treemap.Treemap;
import com.ibm.rave.core.layout.treemap.TreemapNode;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.util.Comparator;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.ext.text.wrap.TextFlow;
import com.ibm.rave.library.framework.internal.CSSConverter;
import com.ibm.rave.library.palette.Palette;

// Component that draws treemap content using Rave's treemap layout
public class TreemapComponentImpl extends KeyedBundleComponentImpl<TreemapComponentImpl> implements TreemapComponent
{
    /**
     * Values for the size rule: only SIZEBY_SIZE makes buildLayout ask the size accessor, and any
     * other value gives every node a weight of 1.
     */
    public static final String SIZEBY_SIZE = "size";
    public static final String SIZEBY_COUNT = "count";

    /* Leverage Rave's treemap modes */
    public static final String MODE_SQUARIFY = "squarify";
    public static final String MODE_SLICE = "slice";
    public static final String MODE_DICE = "dice";
    public static final String MODE_SLICE_DICE = "slice-dice";

    // sort order
    public static final String SORT_NONE = "none";
    /**
     * Only SORT_NONE and SORT_DESCENDING are tested by name in buildLayout; every other string,
     * SORT_ASCENDING included, takes the inverted-sign branch of the value comparator.
     */
    public static final String SORT_ASCENDING = "ascending";
    public static final String SORT_DESCENDING = "descending";
    

    /**
     * Inner gap between a cell edge and its label: 3 left, 5 top, 1 bottom, 0 right. Label boxes
     * are 3 narrower and 6 shorter than their cell, and labelClass adds 5 to each sum to get the
     * smallest cell that still gets a label.
     */
    public static final Insets TEXT_PADDING = getPadding();
    /** Treemap data */
    private ArrayEx<?> _data; 
    
    /** Treemap color palette */
    private Palette _colorPalette; 

    /** Label accessor function */
    private ValueFunction<Object, Object> _labelAccessor;

    /** Entity label/title formatter */
    private ValueFunction<Object, String> _labelFormatter;
    
    /** Determines if font color contrast is turned on */
    private boolean _labelContrast;
    
    /** Have a shadow attached to the text */
    private boolean _labelShadow;
    
    /** size by size/count */
    private String _sizeBy;
    
    /** Bounds of the treemap area */
    private RectStruct _bounds;

    /** Treemap layout mode */
    private String _mode;

    /** Title accessor function */
    private ValueFunction<Object, Object> _titleAccessor;

    private boolean _itemLabel;
    
    /** turn on/off lead label */
    private boolean _leadLabel;
    
    /** sort operation */
    private String _sort;
    
    /** Border width of each treemap cell */
    private int _borderWidth;
    
    /** Border color of each treemap cell */
    private String _borderColor;
    
    /** Max depth of the current treemap nodes */
    private int _maxLevel;
    
    /**
     * Parsed CSS font properties from labelFont; its font-size key drives label sizing and the
     * whole map is handed to the label style helper.
     */
    private OMap<String, Object> _labelStyle;
    
    /**
     * Maps each bound datum to its TreemapNode, and every read of geometry, depth or children goes
     * through it. With a custom accessor, the data need not be nodes themselves.
     */
    private SingleValueFunction<TreemapNode, Object> _treemapNodeAccessor = DEFAULT_TREEMAPNODE_ACCESSOR;
    
    /**
     * Row count of the previous render, compared with the new count to decide whether the whole
     * scene is dropped. It starts at 1 and is only ever set to a non-empty count, so the divisions
     * in preprocessForLargeData never divide by zero.
     */
    private int _previousDataSize;

    /* Treemap data to be used to specifically determine labels */
    private ArrayEx<?> _labelData;
    
    /**
     * Applies font, font size, fill color and shadow to the label text, once drawLabels has
     * configured it.
     */
    private LabelStyleUtil _labelStyleUtil;
    
    /** Returns the size of the treemap node */
    private SingleValueFunction<Object, Object> _sizeAccessor;
    
    /** Specifies the level of the labels to be displayed */
    private int _itemLabelLevel;

    /** Label level as last configured, before clamping to the tree depth */
    private int _configuredItemLabelLevel = 1;

    /**
     * Defaults: count sizing, squarify mode, no sort, item labels on at level 1, lead labels and
     * contrast off, and 1px borders with no border color.
     */
    public TreemapComponentImpl()
    {
        super();
        this._colorPalette = null;
        this._sizeBy = SIZEBY_COUNT;
        this._labelAccessor = null;
        this._labelFormatter = null;
        this._labelContrast = false;
        this._labelShadow = false;
        this._bounds = null;
        this._mode = MODE_SQUARIFY;
        this._itemLabel = true;
        this._itemLabelLevel = 1;
        this._leadLabel = false;
        this._labelStyleUtil = (com.ibm.rave.bundles.utilities.LabelStyleUtil) new com.ibm.rave.bundles.utilities.LabelStyleUtil();        
        this._labelStyle = new OMap<String, Object>();
        this._sort = SORT_NONE;
        this._previousDataSize = 1;
        this._borderWidth = 1;
        this._borderColor = null;
    }
    
    @Override
    public String type()
    {
        return "TreemapComponent";
    }

    /** 
     * get default padding
     */
    private static Insets getPadding()
    {
        Insets p = new Insets();
        p.left = 3;
        p.top = 5;
        p.bottom = 1;
        p.right = 0;
        return p;
    }    


    /**
     * Create a valid Treemap from the supplied inputs
     * Basic input would be the max bounding box and the underlying data to use.
     */
    public Treemap buildLayout()
    {
        // Requires _bounds to be set: its width and height become the integer layout size. Sticky
        // is turned on and the padding between cells is zero.
        final TreemapComponentImpl self = this;
        Treemap treemap = Rave.layout.treemap()
                             .size(new ArrayEx<Integer>(new Integer[]{ ObjectConverter.toInt(_bounds.width), ObjectConverter.toInt(_bounds.height)})).sticky(true)
                             .mode(_mode) 
                             .padding(0d);
                             
        // set the rave size attribute accessor
        treemap.value(new HierarchyBase.GetNodeValue<TreemapNode, Treemap>() {
            public Object get(Treemap hierarchy, TreemapNode node, int index) {
                // With SIZEBY_SIZE the weight is whatever _sizeAccessor returns for the node's
                // data, so that accessor must be set in this mode; otherwise each node weighs 1.
                return SIZEBY_SIZE.equals(_sizeBy) ? _sizeAccessor.getValue(node.data) : (int) 1;
            }
        
        });
        // With SORT_NONE, siblings compare by their stored _index, which needs every node to be an
        // IndexedTreemapNode or the cast fails. The result is 1 when the first index is smaller,
        // so a node with index 2 compares as greater than one with index 5.
        treemap.sort(_sort.equals(SORT_NONE) ? new Comparator<TreemapNode>()
        {

            @Override
            public int compare(TreemapNode first, TreemapNode second)
            {
                int val = ((IndexedTreemapNode) first)._index - ((IndexedTreemapNode) second)._index;
                return val == 0 ? 0 : val < 0 ? 1 : -1;
            }
        
           } : new Comparator<TreemapNode>()
                {   
                    @Override
                    public int compare(TreemapNode first, TreemapNode second)
                    {
                        // Under SORT_DESCENDING a positive result means the first node has the
                        // larger value; for any other setting the sign is flipped. For values 8
                        // and 3 this gives 1 when descending and -1 otherwise.
                        double val = first.value - second.value;
                        if(self._sort.equals(TreemapComponentImpl.SORT_DESCENDING))
                        {
                            return val == 0 ? 0 : val > 0 ? 1 : -1; 
                        } else {
                            return val == 0 ? 0 : val < 0 ? 1 : -1; 
                        }
                    }
        });
        return treemap;
    }    
    
    


    @Override
    protected void execute(Selector root)
    {
        preExecute();
        
        // With no data, everything under root is removed, including the nodes and labels groups,
        // and nothing else runs.
        if(_data == null || _data.size() == 0)
        {
            root.selectAll("*").remove();
            return;
        }
        
        // Runs before the joins below, because it may empty root so that every cell enters again.
        boolean cleared = preprocessForLargeData(root);

        
        // Initial the drawing locations
        String initialTranslate = "translate(0," + _bounds.height/2 + ")";
   
        final TreemapComponentImpl self = this;
        /** Build underlying tree data representation  */ 
        Selector node = root.selectAll(".nodes").data(new Object[]{ 0 });
        // Binding the single datum 0 keeps exactly one nodes group: it is created on the first
        // render and reused afterwards.
        node.enter().append("g").attr("class", "nodes");
        
        
        // Cells are joined by the configured key, or by position through defaultKeyFunction when
        // none is set. Without a key, a node that moves to another index updates the group that
        // held the previous node at that index.
        Selector cell = node.selectAll(".cell").data(_data.toArray(), getKey() != null ? getKey() : defaultKeyFunction);
        Selector cellEnter = cell.enter().insert("g")
                                .attr("class","cell")
                                .classed("element-shape",true);
        // New rects start with zero size at the left edge, halfway down the bounds, so the
        // transition below grows them into place.
        cellEnter.append("rect").attr("transform",initialTranslate)
                                .attr("width", 0)
                                .attr("height", 0);
                                
        
        // reorder the cells unless everything was cleared
        if (!cleared)
            cell.order();
        
        // _maxLevel is the deepest node depth in this data and is never below 1. It is a field
        // because the stroke, label position and font closures read it later, when the transitions
        // and label calls evaluate them.
        _maxLevel = 1;
        for (Object o: _data)
            _maxLevel = Math.max(_maxLevel, ((TreemapNode) _treemapNodeAccessor.getValue(o)).depth);
        
        // The class is recomputed for every cell on each render: rects outside the bounds become
        // empty and are collapsed to zero size on the next line, and only valid ones get the
        // animated fill and geometry.
        cell.select("rect").attr("class",nodeClass());
        cell.select(".empty").attr("width",0).attr("height",0);
        
        Rave.transition((Selection) cell.select(".valid"))
                .style("fill", nodeColor())
                .style("stroke", _borderColor)
                .style("stroke-width", new ValueFunction<Object, Object>()
                {
                    @Override
                    public Object getValue(Object context, Object data, int index, int groupIndex)
                    {
                        // Shallower nodes get thicker borders. With _maxLevel 3 and border width
                        // 1, a depth 1 cell gets (3-1)*2+1 = 5px and a depth 3 leaf gets 1px.
                        return (((_maxLevel - _treemapNodeAccessor.getValue(data).depth) * 2) + _borderWidth) + "px";
                    }
                })
                .attr("transform", translate())
                .attr("width", new ValueFunction<Object,Object>() {
                    @Override
                    public Object getValue(Object context, Object data, int index, int groupIndex) {
                        return _treemapNodeAccessor.getValue(data).dx;
                    }})
                .attr("height", new ValueFunction<Object, Object>() {
                    @Override
                    public Object getValue(Object context, Object data, int index, int groupIndex) {
                        return _treemapNodeAccessor.getValue(data).dy;
                    }});
        

        // Exiting cells first shrink their rect to zero and remove it, then the group itself is
        // removed in its own transition.
        Rave.transition((Selection) cell.exit().select(".rect"))
            .attr("width", 0)
            .attr("height", 0)
            .remove();
        
        Rave.transition((Selection) cell.exit()).remove();            

        /** Build label tree point to label selector group */
        Selector labels = root.selectAll(".labels").data(new Object[]{ 1 });
        // The labels group is appended after the nodes group, so it follows the nodes group in
        // child order.
        labels.enter().append("g").attr("class", "labels");
        if(!_itemLabel)
        {
            // With item labels off, the label groups are removed, but the empty labels group stays
            // for a later render.
            labels.selectAll("*").remove();
            return;
        } else {
            drawLabels(labels);
        }
    }
    
    
    private void drawLabels(Selector labels)
    {
        final TreemapComponentImpl self = this;
        // _labelData, when set, replaces _data for labels only, and it is joined with the same key
        // rule as the cells.
        Selector label = labels.selectAll("g")
                .data(_labelData != null ? _labelData.toArray() : _data.toArray(), getKey() != null ? getKey() : defaultKeyFunction);
          
        // New label groups start at the same mid-height point as new cells. Clamp example: a
        // configured level of 4 over data whose deepest node is at depth 3 gives level 3 for this
        // render, while the configured value is kept for the next one.
        String initialTranslate = "translate(0," + _bounds.height/2 + ")";
        
        // The configured level is clamped to the tree depth for this render only.
        if (_configuredItemLabelLevel > _maxLevel)
            _itemLabelLevel = _maxLevel;
        else
            _itemLabelLevel = _configuredItemLabelLevel;
        
        Selector labelEnter = label.enter().append("g").attr("transform", initialTranslate);
        // New text starts at font size 1px until labelFontSize applies the real size further down.
        labelEnter.append("text").style("font-size", "1px");

        // labelClass marks each group as label or empty. Only .label groups are positioned and
        // styled below, and the text in .empty groups is blanked.
        label.attr("class", labelClass());
        Selector emptyLabels = labels.selectAll(".empty");           
        emptyLabels.select("text").text("");
        
        // When a formatter exists, it only sees non-null accessor results; a missing accessor or a
        // null value gives a null label without calling the formatter.
        ValueFunction<Object, Object> labelText = _labelFormatter == null ?
                /* Use the label accessor directly if no label formatter exists */
                _labelAccessor :
                new ValueFunction<Object, Object>(){
                    @Override
                    public Object getValue(Object context, Object data, int index, int groupIndex) {
                        Object v = _labelAccessor == null ? null : _labelAccessor.getValue(context, data, index, groupIndex);
                        return v == null ? null : _labelFormatter.getValue(context, v, index, groupIndex);
                    }
                };
        FontChecker fontChecker = (FontChecker) Rave.capabilities.extension("fontchecker");

        Selector validLabel = labels.selectAll(".label");
        Rave.transition((Selection) validLabel).attr("transform", translate()); 
        Selector text = validLabel.select("text");
        // Default label color taken from the parsed style; it is used directly or as the base for
        // contrast colors.
        final String labelColor = getDefaultLabelColor(_labelStyle);

        text.text(labelText)                
            .attr("width", new ValueFunction<Object, Object>() {
                @Override
                public Object getValue(Object context, Object data, int index, int groupIndex) {
                    // The text box is the cell width minus 3 pixels of horizontal padding, floored
                    // at 0; the height below likewise subtracts 6.
                    return Math.max(0,_treemapNodeAccessor.getValue(data).dx - (TEXT_PADDING.left + TEXT_PADDING.right));
                }})
            .attr("height", new ValueFunction<Object, Object>() {
                    @Override
                    public Object getValue(Object context, Object data, int index, int groupIndex) {
                        return Math.max(0,_treemapNodeAccessor.getValue(data).dy - (TEXT_PADDING.top + TEXT_PADDING.bottom));
                    }
            })
            .attr("y", new ValueFunction<Object, String>()/* translates y value for both lead and contained labels*/
            {
                @Override
                public String getValue(Object context, Object data, int index, int groupIndex)
                {
                    // With lead labels, the top level sits 14px below its border offset, depth 2
                    // or one level above the label level sits 10px above the cell bottom, and the
                    // label level itself sits at mid-height. Every other case uses the top offset.
                    // Without lead labels, _maxLevel 3, border 1 and depth 2 give (3-2)*2+1+14 =
                    // 17px.
                    TreemapNode node = _treemapNodeAccessor.getValue(data);
                    if(_leadLabel)
                    {
                        // top depth label: border width + 9 for label height + 5 pixel gap for leading
                        if(node.depth == 1)
                           return (((_maxLevel - node.depth) * 2) + _borderWidth) + 14 + "px";
                        
                        if(node.depth == 2 || node.depth == (_itemLabelLevel -1))    
                            return (Math.round(node.dy - 10))  + "px"; //10-> 1(padding bottom) + 9(label height)
                        
                        if(node.depth == _itemLabelLevel)
                            return (Math.round(node.dy/2) )  + "px"; 
                    } 
                    
                    // push to top of boundary
                    return (((_maxLevel - node.depth) * 2) + _borderWidth) + 14 + "px";
                    
                }
            })
            .attr("x", new ValueFunction<Object, String>()
            {
                @Override
                public String getValue(Object context, Object data, int index, int groupIndex)
                {
                    TreemapNode node = _treemapNodeAccessor.getValue(data);
                    int borderwidth = (_maxLevel - node.depth) * 2 + _borderWidth;
                              
                    
                    if(_leadLabel)
                    {
                        // Only lead labels at the label level, when that level is above 2, are
                        // right-aligned: x is the cell width minus the border offset minus 2. For
                        // dx 100, _maxLevel 3, depth 3 and border 1, that is 100-1-2 = 97px. All
                        // other labels start 2px right of the border offset.
                        if(node.depth == _itemLabelLevel && _itemLabelLevel > 2 && _leadLabel)
                            return (Math.round(node.dx - borderwidth - 2)) + "px";                            
                        return borderwidth + 2 + "px";                                            
                    } else {
                        return borderwidth + 2 + "px";                                            
                    }                     
                    
                }
            })
            .attr("text-anchor", new ValueFunction<Object, String>(){
                @Override
                public String getValue(Object context, Object data, int index, int groupIndex)
                {
                    if(_leadLabel)
                    {
                        TreemapNode node = _treemapNodeAccessor.getValue(data);
                        // Must match the x rule above, since those right-aligned positions only
                        // line up when the text is anchored at its end.
                        if(node.depth == _itemLabelLevel && _itemLabelLevel > 2 && _leadLabel)
                            return "end";
                    } 
                    return "start";
                }
                
            });
        
        // The font checker runs first, then text flow truncates each label on a single line, with
        // no wrapping or fitting and no extra padding.
        text.call((RunFunction) fontChecker);
        
        TextFlow textflow = (TextFlow) Rave.capabilities.extension("textflow");
        textflow.wrap(false).fit(false).padding(0,0,0,0).truncate(true).alignment("left");        
        text.call((RunFunction) textflow);

        _labelStyleUtil.labelFont(_labelStyle)
                       .labelFontSize(new ValueFunction<SceneNode, String>()
                               {

                                   @Override
                                   public String getValue(SceneNode context, Object data, int index, int groupIndex)
                                   {
                                       // The base size is the style's font-size or 14px. With lead
                                       // labels and a level above 1, labels shrink by depth: at
                                       // 14px, label-level nodes (when the level is above 2) get
                                       // 10px, depth 1 keeps 14px and the others get 12px. A
                                       // result of 0 or less falls back to the base string.
                                       String fontPixel = _labelStyle != null && _labelStyle.get("font-size") != null ? ObjectConverter.asString(_labelStyle.get("font-size")) : "14px";
                                       if(_leadLabel && _itemLabelLevel > 1)
                                       {
                                           
                                           int fontsize = CSSConverter.convertCSSSizeToPixelNumber(fontPixel, 100d, 10d).intValue();
                                           TreemapNode node = _treemapNodeAccessor.getValue(data);
                                           if(node.depth == _itemLabelLevel && _itemLabelLevel > 2)
                                               return fontsize-4 <= 0 ? fontPixel : (fontsize-4) + "px";
                                           if(node.depth == 1)
                                               return fontPixel;
                                           return fontsize-2 <= 0 ? fontPixel : (fontsize-2) + "px" ;
                                           
                                       } 
                                       return fontPixel;
                                                                                                                                     
                                   }
                                                                                           
                               }
                              )
                       .labelFillColor(_labelContrast ? new ValueFunction<SceneNode, String>()
                       {

                        @Override
                        public String getValue(SceneNode context, Object data,
                                int index, int groupIndex)
                        {
                            // A contrast color needs the palette's fill for the same datum, so
                            // without a palette the default color is used.
                            if (_colorPalette == null)
                                return labelColor;
                            return ColorUtil.getContrastColor(_colorPalette.getValue(null, data, index, groupIndex), labelColor ).toString();
                        }} 
                       :new ValueFunction<SceneNode, String>()
                               {

                                   @Override
                                   public String getValue(SceneNode context, Object data, int index, int groupIndex)
                                   {
                                       return labelColor;
                                   }})
                       .labelShadow(_labelShadow);        
        
        // Styling is applied after text flow, once the label text has been set.
        text.call(_labelStyleUtil);

        // Exiting labels fade their text to nearly zero opacity before it is removed, then the
        // group is removed.
        Rave.transition((Selection) label.exit().select("text"))
            .style("fill-opacity",1e-6).remove();
        
        Rave.transition((Selection) label.exit()).remove();
    }
    
    private boolean preprocessForLargeData(Selector root)
    {
        boolean cleared = false;
        // Returns true when it removed everything, so execute skips reordering. When both counts
        // are at least 3000, it clears on an integer ratio of 2 or more: 4000 to 9000 gives 2 and
        // clears, while 4000 to 7999 gives 1 and keeps the scene. Otherwise, if either count
        // reaches 10000, it clears on a ratio of 5 or more: 1000 to 12000 gives 12.
        if (Math.min(_previousDataSize, _data.size()) >= 3000)
        {
            if (Math.max(_previousDataSize, _data.size()) / Math.min(_previousDataSize, _data.size()) >= 2)
            {
                root.selectAll("*").remove();
                cleared = true;
            }
        }
        else if (Math.max(_previousDataSize, _data.size()) >= 10000)
        {
            if (Math.max(_previousDataSize, _data.size()) / Math.min(_previousDataSize, _data.size()) >= 5)
            {
                root.selectAll("*").remove();   
                cleared = true;
            }
        }

        // Recorded after the check, so the next render compares against this one.
        _previousDataSize = _data.size();
        
        return cleared;
    }

    /**
     * Determine the class of this label node
     */
    private final ValueFunction<Object, Object> labelClass() {
      final TreemapComponentImpl self = this;
      return (new ValueFunction<Object,Object>() {   
         @Override
         public Object getValue(Object context, Object d, int index, int groupIndex) 
         {
             // A group is empty when there is no accessor, the label is blank, the cell is
             // narrower than 8 pixels (5 plus 3 of padding), or it is shorter than 11 pixels (5
             // plus 6 of padding). The accessor is called here with a null context and zero
             // indexes.
             if(_labelAccessor == null)
                 return "empty";
             String v = ObjectConverter.asString(_labelAccessor.getValue(null, d, 0, 0));
             if(v == null || v.trim().length() == 0)
                 return "empty";

             if(_treemapNodeAccessor.getValue(d).dx < 5 + TEXT_PADDING.left + TEXT_PADDING.right)
                 return "empty";
             if(_treemapNodeAccessor.getValue(d).dy < 5 + TEXT_PADDING.top + TEXT_PADDING.bottom)
                 return "empty";
             return "label";
       }}
    );}
    
    private final ValueFunction<Object, Object> nodeClass() {
      final TreemapComponentImpl self = this;
      return (new ValueFunction<Object,Object>() {   
         @Override
         public Object getValue(Object context, Object d, int index, int groupIndex) {
           
            // Cells outside the bounds get no valid class, so the fill and geometry transition
            // skips them; squarify mode adds an extra class for styling.
            if (self.outsideBounds(d)) return "empty rect";
            return _mode.equals(MODE_SQUARIFY) ? "valid rect squarify" : "valid rect";
       }}
    );}

    private final ValueFunction<Object, Object> nodeColor() {
      final TreemapComponentImpl self = this;
      return (new ValueFunction<Object,Object>() {   
         @Override
         public Object getValue(Object context, Object d, int index, int groupIndex) {
           
            Object v = _colorPalette.getValue(null, d, 0, 0);
            // Only leaves are filled: any node with children is transparent so its descendants
            // show through, and a null palette value also gives transparent.
            if(_treemapNodeAccessor.getValue(d).children != null)
                return "transparent";
            return v != null ? v : "transparent";
       }}
    );}
    
    
    private boolean outsideBounds(Object d) {
        TreemapNode node = (TreemapNode) _treemapNodeAccessor.getValue(d);
        // The left and top edges are tested after shifting by the bounds origin, while the right
        // and bottom tests compare the unshifted node position with the bounds size.
        return node.x + _bounds.x < 0 || node.x > _bounds.width ||
                node.y + _bounds.y < 0 || node.y > _bounds.height;    
    }
    private Object translate() {
        final TreemapComponentImpl self = this;
        return new ValueFunction<Object, Object>() {                                                   
            @Override
            public Object getValue(Object context, Object data, int index,
                    int groupIndex) {
                TreemapNode node = (TreemapNode) _treemapNodeAccessor.getValue(data);
                // Node coordinates are relative to the layout, so the bounds origin is added to
                // place each cell and label in the component.
                return "translate(" + (node.x + _bounds.x) + ","
                                + (node.y + _bounds.y) + ")";
            }
        };
    }
// Convenience methods
    
    public TreemapComponentImpl data(ArrayEx<?> data)
    {
        // Must be set before execute; null or empty data clears the whole scene.
        this._data = data;
        return this;
    }

    public TreemapComponentImpl colorPalette(Palette colorPalette)
    {
        this._colorPalette = colorPalette;
        return this;
    }

    public TreemapComponentImpl squareSizeBy(String sizeBy)
    {
        this._sizeBy = sizeBy;
        return this;
    }

    public TreemapComponentImpl labelAccessor(ValueFunction<Object, Object> labelAccessor)
    {
        this._labelAccessor = labelAccessor;
        return this;
    }

    public TreemapComponentImpl labelFormatter(ValueFunction<Object, String> labelFormatter)
    {
        this._labelFormatter = labelFormatter;
        return this;
    }



    /**
     * Must be set before execute and buildLayout: width and height size the layout, and x and y
     * offset every cell and label.
     */
    public TreemapComponentImpl bounds(RectStruct bounds)
    {
        this._bounds = bounds;
        return this;
    }

    public TreemapComponentImpl mode(String mode)
    {
        this._mode = mode;
        return this;
    }

    @Override
    public TreemapComponent itemLabel(boolean itemLabel)
    {
        this._itemLabel = itemLabel;
        return this;
    }

    @Override
    public TreemapComponent itemLabelLevel(int labelLevel)
    {
        // Sets both the working level and the configured level; drawLabels recomputes the working
        // level from the configured one on each render.
        this._itemLabelLevel = labelLevel;
        this._configuredItemLabelLevel = labelLevel;
        return this;
    }
    
    
    
    @Override
    public TreemapComponent leadLabel(boolean leadLabel)
    {
        this._leadLabel = leadLabel;
        return this;
    }

    @Override
    public TreemapComponentImpl labelFont(String fontStyle)
    {
        // parses the css style to get the size, family, weight and style
        this._labelStyle = FontPropertyParser.parseCSSFont(fontStyle);
        return this;
    }

    public TreemapComponentImpl titleAccessor(ValueFunction<Object, Object> titleAccessor)
    {
        this._titleAccessor = titleAccessor;
        return this;
    }

    public TreemapComponentImpl sort(String order)
    {
        this._sort = order;
        return this;
    }
    
    public TreemapComponentImpl treemapNodeAccessor(SingleValueFunction<TreemapNode, Object> accessor)
    {
        this._treemapNodeAccessor = accessor;
        return this;
    }
    
    private static final SingleValueFunction<TreemapNode, Object> DEFAULT_TREEMAPNODE_ACCESSOR = new SingleValueFunction<TreemapNode, Object>()
    {
        @Override
        public TreemapNode getValue(Object data)
        {
            // The default treats each datum as the node itself.
            return (TreemapNode)data;
        }
    };

    public TreemapComponentImpl labelData(ArrayEx<?> labelData)
    {
        this._labelData = labelData;
        return this;
    }
    
    public TreemapComponentImpl sizeAccessor(SingleValueFunction<Object, Object> sizeAccessor)
    {
        this._sizeAccessor = sizeAccessor;
        return this;
    }
    
    public TreemapComponentImpl borderWidth(int _borderWidth)
    {
        this._borderWidth = _borderWidth;
        return this;
    }

    public TreemapComponentImpl borderColor(String borderColor)
    {
        this._borderColor = borderColor;
        return this;
    }

    public TreemapComponentImpl labelContrast(boolean labelContrast)
    {
        this._labelContrast = labelContrast;
        return this;
    }

    public TreemapComponentImpl labelShadow(boolean labelShadow)
    {
        this._labelShadow = labelShadow;
        return this;
    }

    
    private static ValueFunction<Object, Object> defaultKeyFunction = new ValueFunction<Object, Object>()
    {
        @Override
        public Object getValue(Object context, Object data, int index, int groupIndex)
        {
            // Keys by position in the data array, so the order of the data decides which existing
            // element each datum updates.
            return index;
        }
    };
    
    
}
