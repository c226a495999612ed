/*
 * Renders a word cloud from the "data" set. draw maps size values to font sizes through a linear
 * scale, builds nodes from the label, size and color slots, and runs an asynchronous cloud layout
 * sized to the chart rectangle. The layout's step and end callbacks wrap the placed nodes as
 * WordCloudDatum and push them into the word cloud component; the end callback also fits and
 * centres the cloud and re-applies action bindings. When updateType is above 1, the existing
 * component is called again without a new layout. Legends, clipping and background go through the
 * inherited BundleView machinery.
 */
package com.ibm.rave.bundles.wordCloudBundle;

import com.ibm.rave.bundles.components.wordcloud.WordCloudComponentImpl;
import com.ibm.rave.bundles.components.wordcloud.WordCloudDataNode;
import com.ibm.rave.bundles.data.WordCloudDatum;
import com.ibm.rave.bundles.utilities.FontPropertyParser;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.LinearScale;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.ext.layout.cloud.CloudLayout;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.DeselectAllOperation;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

public class WordCloudView extends BundleView {
    // types of dataslots
    private static final String DATASLOT_LABEL = "label";
    private static final String DATASLOT_SIZE = "size";
    
    // word orientation
    @InlineStringConstant
    public static final String ORIENTATION_HORIZONTAL = "horizontal";
    @InlineStringConstant
    public static final String ORIENTATION_VERTICAL = "vertical";
    @InlineStringConstant
    public static final String ORIENTATION_BOTH = "both";
    @InlineStringConstant
    public static final String ORIENTATION_ANGLED = "angled";
    @InlineStringConstant
    public static final String ORIENTATION_ANY = "any";
    
    @InlineStringConstant
    private static final String DATASLOT_COLOR = "color";
    @InlineStringConstant
    private static final String DATAMODEL_DATA = "data";
    @InlineStringConstant
    private static final String DATASLOT_KEY = "key";

    private static final double DEFAULT_SIZE = 10.0;

    /**
     * The palette receives WordCloudDatum wrappers, so color is read from the wrapped node rather
     * than from the raw row.
     */
    private static final SingleValueFunction<Object, Object> COLOR_ACCESSOR = new SingleValueFunction<Object, Object>() {
        @Override
        public Object getValue(Object data) {
            return ((WordCloudDatum) data)._node.color;
        }
    };

    /*
     * Returns the word cloud node wrapped by each datum.
     */
    private static final SingleValueFunction<WordCloudDataNode, Object> CLOUDNODE_ACCESSOR = new SingleValueFunction<WordCloudDataNode, Object>() {
        @Override
        public WordCloudDataNode getValue(Object data) {
            return ((WordCloudDatum) data)._node;
        }
    };

    /**
     * Reused across draws, so the scale and translate set by the last layout's end callback
     * persist into later redraw-only passes.
     */
    private final WordCloudComponentImpl _wordCloudComponent = new WordCloudComponentImpl();

    /**
     * Nodes built for the current layout; buildLayout hands this list to the layout, so it must be
     * assigned first.
     */
    private ArrayEx<WordCloudDataNode> _wordCloudData;

    /**
     * Assigned only when updateType is 0 or 1; later passes reuse the rectangle from the last
     * layout pass.
     */
    private RectStruct _chartRect;
    private final LinearScale _sizeScale;
    private CloudLayout<WordCloudDataNode> _layout;

    /**
     * Default actions target the word elements, with a style that keeps their stroke width at
     * zero.
     */
    public WordCloudView(BundleContext context) {
        super(context);
                
        OMap<String, Object> style = new OMap<String, Object>();
        style.put("stroke-width", "0px");
        BundleUtils.setupDefaultActions(context, ".vizlibrary-wordcloud .chart .word", style);
        
        _sizeScale = Rave.scale.linear();
    }

    @Override
    protected boolean isZoomSupported() {
        return false;
    }

    @Override
    public void setup() {
        super.setup();

        // Setting stroke-width to 0px in the deselect operation's default original style means
        // deselected words return with no outline.
        DeselectAllOperation deselectAllOp = (DeselectAllOperation) context.actions.action("deselectAll").getOperation();
        deselectAllOp.originalStyleDefault.put("stroke-width", "0px");
    }
    
    /**
     * updateType 0 also deselects every word first; 0 and 1 recompute the layout and run the cloud
     * layout; any larger value only redraws with the existing data and placement.
     */
    public void draw() {
        if (isUpdateNothing()) {
            return;
        }
        
        this.preDraw("g.vizlibrary-wordcloud");
        if (!this.validateDataModel("g.element-group")) {
            return;
        }

        if (updateType == 0) {
            context.actions.action("deselectAll").call(context.node.selectAll(".vizlibrary-wordcloud .chart .word"));
        }

        DataSet dataSet = dataModel.dataset(DATAMODEL_DATA);

        Palette colorPalette = this.getDynamicPalette();
        colorPalette.setData(dataSet, DATASLOT_COLOR);
        colorPalette.setAccessor(COLOR_ACCESSOR);
        // Words whose color value is null are filled with the color from the "color.null"
        // property.
        colorPalette.setNullColor(getStringProperty("color.null"));

        boolean showLegend = isShowLegend();
        String effect = getStringProperty("effect.name");
        int duration = getEffectDuration(effect);
        String legendPosition = getLegendPosition();

        _legends.visible(showLegend)
          .position(legendPosition)
          .transition(!"none".equals(effect), duration)
          .setPreExecute(context.getPreExecute())
          .selector(0, context.node.selectAll("g.legend"))
          .palette(0, colorPalette)
          .shape(0, "square")
          .title(0, context.getDataSlotLabel("legend.title", dataSet.slot(DATASLOT_COLOR).entry()))
          .titleFill(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
          .titleFontSize(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
          .titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
          .setDataSlot(0, dataSet.slot(DATASLOT_COLOR).entry());

        // Calculate the layout
        if (updateType <= 1) {
            // Both rectangles are rebuilt from the layout component, which splits the available
            // space between the chart and legends. The chart rectangle then sets the clip on
            // ".content".
            _chartRect = new RectStruct(0.0, 0.0, 0.0, 0.0);
            RectStruct legendRect = new RectStruct(0.0, 0.0, 0.0, 0.0);

            this.prepareLayoutComponent();
            this.prepareLayoutSizables(_layoutComponent, false, false, false, false, _legends.anyVisible());

            // calculate size of color legends
            _legends.preLayout(_layoutComponent);
            _layoutComponent.layout();

            legendPosition = _layoutComponent.legendPosition();
            _legends.position(legendPosition);
            _chartRect = _layoutComponent.elementRect();
            legendRect = _layoutComponent.legendRect();

            _clip.clipRect(_chartRect).applyTo(_chart.select(".content")).run((Selection) context.node.select("defs"));

            // position the legends
            _legends.rectangle(legendRect);
        }

        this.setBackgroundProperties(_chartRect, duration);

        // word size setup
        List<Object> sizeDomain = ScaleManager.numericDomain((List<Object>) dataSet.data(), dataSet.slot(DATASLOT_SIZE)
                .entry());
        // Without numeric size values the domain falls back to [10, 10], which the check below
        // turns into a single font size.
        if (sizeDomain == null || sizeDomain.size() == 0) {
            sizeDomain = new ArrayEx<Object>(DEFAULT_SIZE, DEFAULT_SIZE);
        }
        
        double minFontSize = this.getCSSSizeToPixelNumber("font.minSize");
        double maxFontSize = this.getCSSSizeToPixelNumber("font.maxSize");
        
        // set min and max appropriately so we don't have one word with 2 rendered sizes
        if (ObjectConverter.toDouble(Rave.min(sizeDomain)) == ObjectConverter.toDouble(Rave.max(sizeDomain))) {
            minFontSize = minFontSize + Math.abs(maxFontSize - minFontSize)/2.0;
            maxFontSize = minFontSize;
        }
        
        // Maps a row's size value to a pixel font size between the configured min and max.
        this._sizeScale.range(new ArrayEx<Object>(minFontSize, maxFontSize)).domain(sizeDomain);

        // font setup
        OMap<String, Object> font = new OMap<String, Object>();
        // set defaults (in case user didn't specify)
        font.put("font-family", "helvetica");
        font.put("font-weight", "normal");
        font.put("font-style", "normal");
        
        // override defaults if specified
        String fontProperty = getStringProperty("font.font");
        // Parsed parts override the helvetica/normal/normal defaults only when non-empty, so a
        // font string naming just a family keeps the default weight and style.
        if (fontProperty != null && fontProperty.length() > 0) { 
            OMap<String, Object> f = FontPropertyParser.parseCSSFont(fontProperty);
            
            String family = ObjectConverter.asString(f.get("font-family"));
            if (ObjectConverter.toBoolean(family)) {
                font.put("font-family", family);
            }
            String weight = ObjectConverter.asString(f.get("font-weight"));
            if (ObjectConverter.toBoolean(weight)) {
                font.put("font-weight", weight);
            }
            String style = ObjectConverter.asString(f.get("font-style"));
            if (ObjectConverter.toBoolean(style)) {
                font.put("font-style", style);
            }
        }
        
        // Padding is truncated to whole pixels because the layout takes an int.
        final int fontPadding = getCSSSizeToPixelNumber("font.padding").intValue();
        final String wordOrientation = getStringProperty("word.orientation");
             
        ((WordCloudComponentImpl) this._wordCloudComponent.setPreExecute(context.getPreExecute()))
            .key(originalDatumAccessor(accessorOf(dataSet.slot(DATASLOT_KEY).entry())))
            .size(_chartRect)
            .duration(duration)
            .colorPalette(colorPalette)
            .effect(effect)
            .cloudNodeAccessor(CLOUDNODE_ACCESSOR)
            .font(font);
        
        // Run the cloud layout when the layout needs recomputing, otherwise only redraw
        if(updateType <= 1){
            // Nodes are rebuilt before buildLayout because it passes _wordCloudData to the
            // layout's words list.
            _wordCloudData = createWordCloudDataNodeArray(dataSet);
            
            final WordCloudView self = this;
            _layout = buildLayout(fontPadding, wordOrientation, font);
            // On each step, args[0] holds the nodes placed so far. They are drawn with the
            // component's current scale and translate, which are those left from the previous
            // layout's end.
            _layout.on("step", new RunFunction<CloudLayout<WordCloudDataNode>>() {

                @Override
                public Object run(CloudLayout<WordCloudDataNode> layout, Object... args) {
                    self._chart.selectAll("g.element-group")
                       .transition()
                       .call(self._wordCloudComponent.data(self.getMappedNodes((ArrayEx<WordCloudDataNode>)args[0])));

                    return null;
                }
            }).on("end", new RunFunction<CloudLayout<WordCloudDataNode>>() {

                @Override
                public Object run(CloudLayout<WordCloudDataNode> layout, Object... args) {
                    // args[1] holds the placed words' bounds as [[minX, minY], [maxX, maxY]]. When
                    // it is null, nothing is drawn or bound.
                    double[][] bounds = (double[][])(double[][])args[1];

                    int[] size = layout.size();

                    if (bounds != null) {
                        // The smaller of the two ratios fits the whole cloud inside the chart. For
                        // example, a 400x200 chart with bounds 200x50 gives hScale 2, vScale 4 and
                        // scale 2.
                        double boundsWidth = bounds[1][0] - bounds[0][0],
                               boundsHeight = bounds[1][1] - bounds[0][1],

                               hScale = self._chartRect.width / boundsWidth,
                               vScale = self._chartRect.height / boundsHeight,
                               scale = Math.min(hScale, vScale),
                               leftSpace = bounds[0][0],
                               rightSpace = size[0] - bounds[1][0],
                               bottomSpace = bounds[0][1],
                               topSpace = size[1] - bounds[1][1];

                        // default translate at centre of chart area.
                        double tx = self._chartRect.width  / 2.0 + self._chartRect.x,
                               ty = self._chartRect.height / 2.0 + self._chartRect.y;

                        // adjust for left, right, bottom, top space.
                        tx += (rightSpace  - leftSpace) / 2.0 * scale;
                        ty += (topSpace - bottomSpace) / 2.0 * scale;

                        self._wordCloudComponent.scale(scale);
                        self._wordCloudComponent.translate(tx, ty);

                        self._chart.selectAll("g.element-group")
                                                          .transition()
                                                          .call(self._wordCloudComponent.data(self.getMappedNodes((ArrayEx<WordCloudDataNode>)args[0])));

                        // Bindings are applied only after the final word elements exist, so
                        // actions attach to them.
                        self.context.actions.applyBindings();
                    }
                    
                    return null;
                }
            }).start();
        }else{
            // The redraw path passes no new data; the component reuses its last data, scale and
            // translate with the new duration.
            _chart.selectAll("g.element-group")
                    .transition()
                    .duration(duration)
                    .call(_wordCloudComponent);
        }
        
        _legends.draw();
        
        this.resetUpdate();
        // The shape classes are set after drawing so that newly created word and legend shapes
        // receive them too.
        _chart.selectAll(".element-shape").classed("bundle-shape", true);
        _chart.selectAll(".legendShape").classed("bundle-shape", true);
    }

    /**
     * Creates a new wrapper for each node on every call, with index order preserved.
     */
    private ArrayEx<WordCloudDatum> getMappedNodes(ArrayEx<WordCloudDataNode> wordCloudDataNodes){
        ArrayEx<WordCloudDatum> mappedNodes = wordCloudDataNodes.map(new ArrayEx.ArrayValueFunction<WordCloudDataNode, WordCloudDatum>() {

            @Override
            public WordCloudDatum getValue(WordCloudDataNode currentValue, int index, ArrayEx<WordCloudDataNode> array) {
                WordCloudDatum d = new WordCloudDatum();
                d._node = currentValue;
                
                return d;
            }});
        
        return mappedNodes;
    }
    
    private static String getFont(String fontProperty) {
        String[] fontFamilies = fontProperty.split(",");
        String quotedFontFamilies = "";
        boolean firstFont = true;
        for (String font : fontFamilies) {
            font = font.trim().replaceAll("\"", "").replaceAll("'", "");
            if (font.length() > 0) {
                if (!firstFont) {
                    quotedFontFamilies += ",";
                } else {
                    firstFont = false;
                }

                quotedFontFamilies += font;
            }
        }

        return (quotedFontFamilies.length() > 0 ? quotedFontFamilies : "'serif'");
    }
    
    /**
     * Rows whose size value is null are skipped when a size slot exists. index counts only kept
     * rows, so rotation patterns follow the kept order: sizes [3, null, 5] get indices 0 and 1.
     * Without a size slot every node gets size 10. The label slot is read without a null check, so
     * it must be present.
     */
    private ArrayEx<WordCloudDataNode> createWordCloudDataNodeArray(DataSet dataSet) {
        DataSlotEntry textAccessor = dataSet.slot(DATASLOT_LABEL).entry(),
                      sizeAccessor = dataSet.slot(DATASLOT_SIZE).entry(),
                      colorAccessor = dataSet.slot(DATASLOT_COLOR).entry();
        
        ArrayEx<WordCloudDataNode> dataNodeArray = new ArrayEx<WordCloudDataNode>();
        
        ArrayEx<Object> data = ObjectConverter.listToArray((List<Object>) dataSet.data());
        int arrayIndex = 0;
        for (int i = 0; i < data.size(); i++) {

            WordCloudDataNode node = new WordCloudDataNode();

            Object d = data.get(i);
            // skip entries without a size value
            if (sizeAccessor != null && sizeAccessor.getValue(d) == null) {
                continue;
            }

            node.index = arrayIndex++;
            node.text = ObjectConverter.toString(textAccessor.getValue(d));
            node.value = sizeAccessor != null ? ObjectConverter.toDouble(sizeAccessor.getValue(d)) : DEFAULT_SIZE;
            node.color = colorAccessor != null ? colorAccessor.getValue(d) : null;
            node.data = d;

            dataNodeArray.add(node);
        }
        
        return dataNodeArray;
    }
    
    /**
     * Requires _chartRect and _wordCloudData to be set. The layout area is the chart rectangle
     * truncated to ints, and timeInterval 100 is passed to the layout. fontSize feeds each node's
     * value through _sizeScale at the time the layout asks for it.
     */
    private CloudLayout<WordCloudDataNode> buildLayout(int fontPadding, String wordOrientation, final OMap<String, Object> font) {
        final WordCloudView self = this;
        
        CloudLayout<WordCloudDataNode> layout = (CloudLayout<WordCloudDataNode>)Rave.layout.extension("cloud");
        return layout.timeInterval(100.0)
            .size(new int[]{ObjectConverter.toInt(this._chartRect.width), 
                            ObjectConverter.toInt(this._chartRect.height)})
            .padding(fontPadding)               
            .font(ObjectConverter.asString(font.get("font-family")))
            .fontWeight(ObjectConverter.asString(font.get("font-weight")))
            .fontStyle(ObjectConverter.asString(font.get("font-style")))
            .rotate(getLayoutRotateFunction(wordOrientation))
            .words(_wordCloudData)
            .fontSize(new ValueFunction<Object, Double>() {

                @Override
                public Double getValue(Object context, Object d, int index, int groupIndex) {
                    return ObjectConverter.toDouble(self._sizeScale.getValue(null, ((WordCloudDataNode)d).value, index, groupIndex));
                }});
    }
    
    /**
     * A null or unrecognised orientation falls through to the "any" rotation.
     */
    private static ValueFunction<Object,Integer> getLayoutRotateFunction(String orientation) {
        if (ORIENTATION_HORIZONTAL.equals(orientation)) {
            return LAYOUT_ROTATE_HORIZONTAL;
        } else if (ORIENTATION_VERTICAL.equals(orientation)) {
            return LAYOUT_ROTATE_VERTICAL;
        } else if (ORIENTATION_BOTH.equals(orientation)) {
            return LAYOUT_ROTATE_BOTH;
        } else if (ORIENTATION_ANGLED.equals(orientation)) {
            return LAYOUT_ROTATE_ANGLED;
        } else {
            return LAYOUT_ROTATE_ANY;
        }
    }
    
    private static final ValueFunction<Object,Integer> LAYOUT_ROTATE_HORIZONTAL = new ValueFunction<Object,Integer>() {
        @Override
        public Integer getValue(Object context, Object data, int index, int groupIndex) {
            return 0;
        }
    };
    
    private static final ValueFunction<Object,Integer> LAYOUT_ROTATE_VERTICAL = new ValueFunction<Object,Integer>() {
        @Override
        public Integer getValue(Object context, Object data, int index, int groupIndex){
            //adding 90 degree rotation for vertical word
            return 90;
        }
    };
    
    private static final ValueFunction<Object,Integer> LAYOUT_ROTATE_BOTH = new ValueFunction<Object,Integer>() {
        @Override
        public Integer getValue(Object context, Object data, int index, int groupIndex) {
            // Even-indexed words stay horizontal and odd-indexed words turn 90 degrees.
            return (((WordCloudDataNode)data).index % 2 == 0) ? 0 : 90;
        }
    };
    
    private static final ValueFunction<Object,Integer> LAYOUT_ROTATE_ANGLED = new ValueFunction<Object,Integer>() {
        @Override
        public Integer getValue(Object context, Object data, int index, int groupIndex) {
            // Alternates by index between 45 and -45 degrees.
            return (((WordCloudDataNode)data).index % 2 == 0) ? 45 : -45;
        }
    };
    
    private static final ValueFunction<Object,Integer> LAYOUT_ROTATE_ANY = new ValueFunction<Object,Integer>() {
        @Override
        public Integer getValue(Object context, Object data, int index, int groupIndex) {
            // Cycles through seven angles from -60 to 60 in steps of 20. For example, index 9
            // gives 9 % 7 = 2, which is -20 degrees.
            return -60 + (((WordCloudDataNode)data).index % 7) *  20;
        } 
    };
    
    @Override
    protected String[] getGroupStructure() {
        // "(" opens nesting under the previous entry and ")" closes it. "g.element-group" is the
        // group draw selects to render words, and "defs" receives the clip path.
        return new String[] {
                "defs",
                "g.vizlibrary vizlibrary-wordcloud", "(",
                "rect.background chart",
                "g.chart", "(",
                "g.content", "(",
                "rect.background elements",
                "g.elements", "(",
                "g.element-group",
                ")", //"g.elements"
                ")", //"g.content"
                ")", //"g.chart"
                "g.legends", "(",
                "g.legends-layout",
                "g.legend",
                ")", //"g.legends"
                ")" //"g.vizlibrary"
        };
    }
}
