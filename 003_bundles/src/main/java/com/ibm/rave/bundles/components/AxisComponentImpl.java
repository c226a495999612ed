package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.AxisComponent;
import com.ibm.rave.bundles.component.ChartLayoutSizable;
import com.ibm.rave.bundles.utilities.BundleLabelDropper;
import com.ibm.rave.bundles.utilities.FontPropertyParser;
import com.ibm.rave.bundles.utilities.TextCrossfader;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorGroup;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.AbstractTickHandler;
import com.ibm.rave.core.svg.Axis;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.ext.text.wrap.TextFlow;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;

import java.util.List;

/**
 * This class implements an axis that renders both an axis line and its ticks, as well as an axis
 * title
 */
public class AxisComponentImpl extends BundleComponentImpl<AxisComponentImpl> implements AxisComponent, ChartLayoutSizable {

    @InlineStringConstant
    private static final String VISIBILITY = "visibility";

    @InlineStringConstant
    private static final String HIDDEN = "hidden";

    /**
     * Internal field; indicates whether this tick label has been hidden. Tick labels can sometimes
     * be stacked on top of other tick labels in a different tick group Their "real" hiding is
     * determined by they're hidden count (see {@link #HIDDEN_COUNT})
     */
    @InlineStringConstant
    public static final String LABEL_HIDDEN_FLAG = "__tickLabelHidden__";

    /**
     * Marks a label hidden because pan/zoom tick labels are off. It counts in HIDDEN_COUNT
     * alongside LABEL_HIDDEN_FLAG.
     */
    @InlineStringConstant
    public static final String PANZOOM_HIDDEN_FLAG = "__panZoomHidden__";

    /**
     * The count indicating how many tick labels have decided to hide this one. This helps prevent
     * prematurly showing a tick label when a shared tick from another tick group it was hidden to
     * begin with.
     */
    @InlineStringConstant
    public static final String HIDDEN_COUNT = "__hiddenCount__";

    /**
     * The preferred gap between ticks, in pixels.
     */
    @InlineStringConstant
    public static final double PREFERRED_SPACE_PER_TICK = 20;
    /**
     * The preferred number of ticks, in case domain of plotted data is not easily determined by the
     * number of distinct values. This may result in fewer ticks being displayed, or in more.
     */
    @InlineStringConstant
    public static final double PREFERRED_TICK_COUNT = 10;

    /**
     * Gap between ticks and tick labels
     */
    @InlineStringConstant
    public static final double TICK_PADDING = 10;

    /**
     * weight for making horizontal layout algorithm prefer to display text horizontally but in 2
     * rows.
     */
    @InlineStringConstant
    private static final double HORIZONTAL_WEIGHT = 1.1;

    // ---------------------------------------------------------------------------------------------

    /**
     * Function that generates ticks on this axis
     */
    private Axis _axis;

    /**
     * Role of this axis (e.g. "ROLE_X1", "ROLE_Y1"). Automatically set for "standard" axes
     */
    private String _role;

    /**
     * Coordinate scale backing this axis (i.e. orchestrating the meaning of values for this axis)
     */
    private CoordinateScaleImpl _scale;

    /**
     * Which side axis goes on ("top", "bottom", "left", "right")
     */
    private String _orient;

    /**
     * Bounding rectangle this axis is grouped under
     */
    private RectStruct _bounds;

    /**
     * Rectangle of the chart element, used to center the axis title.
     */
    private RectStruct _elementRect;

    /**
     * Whether to display the axis title text string next to axis
     */
    public boolean _displayAxisTitle;

    /**
     * The title text of the axis
     */
    public String _axisTitle;

    /**
     * The style object for the title
     */
    public OMap<String, Object> _titleStyle;

    /**
     * Whether to display the line that appears next to tick marks
     */
    public boolean _displayAxisLine;

    /**
     * The style of the line (when line is visible)
     */
    public String _lineColor;

    /**
     * Whether to display tick marks for this axis
     */
    public boolean _displayTicks;

    /**
     * The style of tick marks (when tick marks are visible)
     */
    public String _tickColor;

    /**
     * Whether to display the text labels denoting each tick
     */
    public boolean _displayTickLabels;

    /**
     * When false, tick labels are hidden through PANZOOM_HIDDEN_FLAG.
     */
    public boolean _showPanZoomTickLabels;

    /**
     * The style object for each tick label
     */
    public OMap<String, Object> _labelStyle;

    /**
     * Whether tick labels get positioned and rotated according to the layout mode.
     */
    boolean _rotateLabels;

    /**
     * Nodes that should have a rotate 45 degree lable.
     */
    ArrayEx<NodeIndex> _staggerRotate45Nodes;

    /**
     * Twice the per-tick width, set by configureStaggerData.
     */
    double _staggerCellWidth;

    /**
     * Labels at the first and last domain index in STAGGER mode, null when absent.
     */
    SceneNode _staggerFirstNode, _staggerLastNode;

    /**
     * True when that end label is wider than one cell and is anchored to the axis edge.
     */
    boolean _staggerAlignFirstAtStart, _staggerAlignLastAtEnd;

    /**
     * Pairs a label node with its domain index, which is -1 when not looked up or not found.
     */
    private static class NodeIndex {

        private SceneNode _node;

        private int _domainIndex;

        public NodeIndex(SceneNode node, int domainIndex) {
            this._node = node;
            this._domainIndex = domainIndex;
        }

        /**
         * Identity comparison.
         */
        public boolean contains(SceneNode node) {
            return node == this._node;
        }

        public int getIndex() {
            return this._domainIndex;
        }
    }

    /**
     * Incremented for each post-animation wrap request; stale timer callbacks compare against it.
     */
    int _layoutTimerId = 0;

    /**
     * Identified how large the title is, in Layout
     */
    private double _layoutTitleSize = 0;

    /**
     * Identifies how large the labels are, in Layout
     */
    private double _layoutLabelSize = 0;

    /**
     * Label height, used for the stagger row offset and for rotation shifts.
     */
    private double _layoutLabelHeight = 0;

    private double _layoutAverageDigitWidth = 0;

    /**
     * Identifies how much the labels spill off the end of the chart area.
     */
    private double _layoutSpillOver = 0;

    /**
     * The tickFormat used to format tick text labels.
     */
    private ValueFunction<Object, String> _tickFormat;

    /**
     * Indicates that overlapping labels should be dropped
     */
    public boolean _hideOverlappingLabels;

    /**
     * Run on labels with _hideOverlappingLabels as its argument.
     */
    private final BundleLabelDropper _dropOverlap;

    /**
     * True while an overlap-dropping timer should keep running.
     */
    private boolean _pendingLabelTimer;

    /**
     * Padding around ticks and title
     */
    int _padding;

    /**
     * True if actual axis has been rendered (non-blank) into the scene graph
     */
    private boolean _renderedShapes;

    /**
     * TextFlow implementation used internally to keep text within limits
     */
    private final TextFlow _textFlow;

    /**
     * FontChecker implementation used internally ensureTextExists() method
     */
    private final FontChecker _fontChecker;

    // ---------------------------------------------------------------------------------------------

    private static final int AUTOMODE = -1, HORIZONTAL = 0, ROTATE90 = 1, ROTATE45 = 2, STAGGER = 3;

    /**
     * Also sets the minimum height of ordinal cells.
     */
    private static final double TEXTFLOW_SPACING = 1.2; // space between lines

    // ---------------------------------------------------------------------------------------------

    /**
     * Use string constant for bottom orientation
     */
    @InlineStringConstant
    public static final String BOTTOM_ORIENTATION = "bottom";

    /**
     * Use string constant for top orientation
     */
    @InlineStringConstant
    public static final String TOP_ORIENTATION = "top";

    /**
     * Use string constant for left orientation
     */
    @InlineStringConstant
    public static final String LEFT_ORIENTATION = "left";

    /**
     * Use string constant for right orientation
     */
    @InlineStringConstant
    public static final String RIGHT_ORIENTATION = "right";

    private final RunFunction<Selection<?>> _axisLineProperties;

    private final RunFunction<Selection<?>> _axisTickProperties;

    private final RunFunction<Selection<?>> _axisTickLabelProperties;

    private final CallbackFunction<SceneNode> _displayHideLabels;

    private final CallbackFunction<SceneNode> _panZoomLabels;

    private final AxisTickHandler _tickHandler;

    private String _textTruncationIndicator;

    /**
     * One of AUTOMODE, HORIZONTAL, ROTATE90, ROTATE45 or STAGGER, set through layoutMode(String).
     */
    private int _layoutMode;

    private boolean _allowAutoAxisLayoutToChangeOrientaiton;
    /**
     * Mode chosen by the last run, -1 before any run.
     */
    private int _lastAutomaticAxisLayoutOrientation;

    /**
     * Modes automatic layout may choose; HORIZONTAL is always a candidate.
     */
    private boolean _allowStagger;
    private boolean _allowRotate45;
    private boolean _allowRotate90;

    /**
     * A value function that enables custom formatting for cases where there are too many axis
     * labels.
     */
    private ValueFunction<Object, String> _simplifiedTickFormat;

    /**
     * This force the axis ticks handler to prefer a tick magnitude (order of 10) that fits the
     * input value.
     */
    private Double _tickMagnitude;

    /**
     * Construct a new instance of this axis component.
     */
    public AxisComponentImpl() {

        final AxisComponentImpl self = this;

        this._axisLineProperties = new RunFunction<Selection<?>>() {

            public Object run(Selection<?> ticks, Object... args) {

                Selection<?> line = ticks.selectAll("path.domain");

                if (self._lineColor != null) {
                    line.style("stroke", self._lineColor);
                }

                if (self._displayAxisLine) {
                    line.attr(VISIBILITY, null);
                } else {
                    line.attr(VISIBILITY, HIDDEN);
                }
                return null;
            }
        };

        this._axisTickProperties = new RunFunction<Selection<?>>() {

            public Object run(Selection<?> ticks, Object... args) {

                Selection<?> tickLines = ticks.selectAll("line");

                if (self._displayTicks) {
                    tickLines.attr(VISIBILITY, null);
                } else {
                    tickLines.attr(VISIBILITY, HIDDEN);
                }
                if (self._tickColor != null) {
                    tickLines.style("stroke", self._tickColor);
                }
                return null;
            }
        };

        this._axisTickLabelProperties = new RunFunction<Selection<?>>() {

            public Object run(Selection<?> ticks, Object... args) {

                Selection<?> labels = ticks.selectAll("text");
                // The display flag runs before the pan/zoom flag; both share HIDDEN_COUNT.
                labels.each(self._displayHideLabels);
                labels.each(self._panZoomLabels);
                labels.style(self._labelStyle);
                self._axis.ticksHandler(null); // makes sure labels don't show up after this one goes away
                return null;
            }
        };

        this._displayHideLabels = new CallbackFunction<SceneNode>() {

            // This callback and _panZoomLabels share one HIDDEN_COUNT on each label. Each adds at
            // most one while its own flag is set, and the visibility attribute is cleared only
            // when the count falls to zero. So turning tick labels back on does not reveal a label
            // that pan/zoom still hides, and the reverse holds too.
            public void run(SceneNode context, Object obj, int group, int index) {
                if (self._displayTickLabels) { // globally?
                    if (context.hasProperty(LABEL_HIDDEN_FLAG)) {
                        context.removeProperty(LABEL_HIDDEN_FLAG); // show local
                        int count = ObjectConverter.toInt(context.getProperty(HIDDEN_COUNT));
                        // This flag was one of the hiders, and a count of 1 means it was the last,
                        // so the label becomes visible again.
                        if (count <= 1) {
                            context.removeProperty(HIDDEN_COUNT);
                            context.removeAttribute(VISIBILITY); // show global
                        } else {
                            context.setProperty(HIDDEN_COUNT, count - 1);
                        }
                    }
                } else if (!context.hasProperty(LABEL_HIDDEN_FLAG)) {
                    // The LABEL_HIDDEN_FLAG guard means repeated runs with labels off raise the
                    // count only once per label.
                    context.setAttribute(VISIBILITY, HIDDEN); // hide local
                    context.setProperty(LABEL_HIDDEN_FLAG, HIDDEN);
                    int count = ObjectConverter.toInt(context.getProperty(HIDDEN_COUNT));
                    context.setProperty(HIDDEN_COUNT, count + 1);
                }
            }
        };

        this._panZoomLabels = new CallbackFunction<SceneNode>() {

            // Same counting rule as _displayHideLabels, under PANZOOM_HIDDEN_FLAG. The two flags
            // are independent votes on the same count.
            public void run(SceneNode context, Object obj, int group, int index) {
                if (self._showPanZoomTickLabels) { // globally?
                    if (context.hasProperty(PANZOOM_HIDDEN_FLAG)) {
                        context.removeProperty(PANZOOM_HIDDEN_FLAG); // show local
                        int count = ObjectConverter.toInt(context.getProperty(HIDDEN_COUNT));
                        if (count <= 1) {
                            context.removeProperty(HIDDEN_COUNT);
                            context.removeAttribute(VISIBILITY); // show global
                        } else {
                            context.setProperty(HIDDEN_COUNT, count - 1);
                        }
                    }
                } else if (!context.hasProperty(PANZOOM_HIDDEN_FLAG)) {
                    context.setAttribute(VISIBILITY, HIDDEN); // hide local
                    context.setProperty(PANZOOM_HIDDEN_FLAG, HIDDEN);
                    int count = ObjectConverter.toInt(context.getProperty(HIDDEN_COUNT));
                    context.setProperty(HIDDEN_COUNT, count + 1);
                }
            }
        };

        this._tickHandler = new AxisTickHandler(
                this._axisTickLabelProperties, this._axisTickProperties);

        this._axis = null;
        this._role = null;
        this._scale = null;
        this._orient = BOTTOM_ORIENTATION;
        this._bounds = null;
        this._displayAxisTitle = true; // axis title is displayed by default
        this._axisTitle = null;
        this._titleStyle = new OMap();
        this._displayAxisLine = true; // axis line is displayed by default
        this._lineColor = null;
        this._displayTicks = true; // ticks are displayed by default
        this._tickColor = null;
        this._displayTickLabels = true; // tick labels are displayed by default
        this._labelStyle = new OMap();
        this._rotateLabels = false;
        this._hideOverlappingLabels = true;
        this._dropOverlap = new BundleLabelDropper();
        this._tickFormat = null;
        this._textTruncationIndicator = null;
        this._showPanZoomTickLabels = true;
        this._layoutMode = AUTOMODE;
        this._allowAutoAxisLayoutToChangeOrientaiton = true;
        this._lastAutomaticAxisLayoutOrientation = -1;
        this._allowStagger = false;
        this._allowRotate45 = false;
        this._allowRotate90 = false;
        this._simplifiedTickFormat = null;
        this._tickMagnitude = null;

        this._pendingLabelTimer = false;

        // Default padding in pixels. Halves and quarters of it are used around ticks and the
        // title.
        this._padding = 16;

        this._textFlow = (TextFlow) Rave.capabilities.extension("textflow");
        this._fontChecker = (FontChecker) Rave.capabilities.extension("fontchecker");

        this._renderedShapes = false;
    }

    public String type() {
        return "AxisComponent";
    }

    public String role() {
        return this._role; // may be null, but that's fine
    }

    protected void execute(Selector g) {

        preExecute();

        // Without a scale everything under g is removed, title included, and renderedShapes()
        // reports false.
        if (this._scale == null) {
            // hide axis by making content empty
            g.selectAll("*").remove();
            this._renderedShapes = false;
            return; // no scale means Axis is hidden
        }

        this._renderedShapes = true;

        // Ordinal and clustered scales keep overlapping labels; doLabelWrapping then drops text
        // that fails to fit.
        if (this._scale.isOrdinal() || this._scale.isClustered()) {
            // don't hide overlapping labels for ordinal scales
            this._hideOverlappingLabels = false;
            this._rotateLabels = true;
        } else {
            // this could happen at runtime if user applies new data w/ different types
            // need to turn back on overlapping labels if scale goes from ordinal to linear
            this._hideOverlappingLabels = true;
            this._rotateLabels = true; // allowed for all scale types???
        }

        // The title is drawn before the axis so that labelExtent, reached from handleAxisText,
        // finds the title node and subtracts its height from the label space.
        this.drawTitle(g); // could have many subtle side effects in layout
        this.drawAxis(g); // could have many subtle side effects in layout
        this.handleAxisText(g); // could have many subtle side effects in layout
        // On this second call the title already exists, so only the cross-fade path runs and
        // re-applies position and style.
        this.drawTitle(g); // could have many subtle side effects in layout
    }

    /**
     * Lays out tick labels after the axis is drawn, and the order matters. Style and font checking
     * come first so bounding boxes are measured in the final font, and the mode is chosen from
     * those boxes. Stagger data must exist before positioning reads stagger indexes, and numeric
     * overflow replacement runs before wrapping. Wrapping changes text, so positions are computed
     * again afterwards. During a transition, wrapping and overlap dropping wait until it ends.
     */
    private void handleAxisText(Selector g) {

        // Stops any label-dropping timer from a previous run; that timer checks _pendingLabelTimer
        // on every tick.
        this.stopLabelDroppingUpdate();

        double duration = 0;
        double delay = 0;
        Selection g2 = Rave.transition((Selection) g);

        if (g2.isTransition()) {
            Transition t2 = (Transition) g2;
            duration = t2.duration();
            delay = t2.delay();
        }
        Selector axisSelector = g.selectAll("g.axis");
        Selector labels = axisSelector.selectAll("g.tick").filter(BundleUtils.notExit).selectAll("text");

        FontChecker fontChecker = (FontChecker) Rave.capabilities.extension("fontchecker");

        labels.style(this._labelStyle);
        if (fontChecker != null) {
            labels.call((RunFunction) fontChecker);
        }

        // When orientation changes are disallowed, the previous run's mode is reused. Before any
        // run that value is -1, which equals AUTOMODE.
        int mode = this._allowAutoAxisLayoutToChangeOrientaiton ? this.determineWhichAutoMode(g)
                : this._lastAutomaticAxisLayoutOrientation;

        this.configureStaggerData(g, mode);
        this.handleLabelsRotationAndPosition(g, labels, mode);
        // For numeric scales this overwrites _layoutLabelSize with the largest measured label and
        // may replace labels that are too wide.
        this.hashingNumericScales(labels, this.labelExtent(g), mode);

        // Without a transition the labels already sit at their final positions, so wrapping
        // happens now. Otherwise doLabelWrappingAfterAnimation does it when the transition ends.
        if (duration == 0) {
            this.doLabelWrapping(g, mode);
            this.handleLabelsRotationAndPosition(g, labels, mode);
        }

        this._lastAutomaticAxisLayoutOrientation = mode;

        if (!this._scale.isOrdinal() && !this._scale.isClustered()) {
            // First, setup SVG for this value
            boolean isHorizontal = this._orient.equals(BOTTOM_ORIENTATION)
                    || this._orient.equals(TOP_ORIENTATION);
            // This tick is only for measuring and is removed at the end of this block.
            Selector tick = axisSelector.append("g").classed("tick", true);
            Selector tickText = tick.append("text");
            // With no labels in range, the first domain value is formatted and measured so the
            // axis still reserves room for a label.
            if (labels.size() == 0) {
                /*
                 * Nothing in graph area; pretend like we have a domain value
                 */
                @SuppressWarnings("rawtypes")
                Object singleValue = this._scale.scale().domain().get(0);
                // An explicit tick format wins; otherwise the scale's tickFormat factory supplies
                // a formatter for this value.
                ValueFunction<Object, String> formatter = this._tickFormat;
                if (formatter == null) {
                    AbstractScale.TickFormatValueFunction tickFunc = this._scale.scale().tickFormat;
                    if (tickFunc != null) { // just in case
                        formatter = tickFunc.getValue(singleValue);
                    }
                }
                SceneNode node = (SceneNode) tickText.get(0).get(0);

                String stringValue = (formatter != null) ? formatter.getValue(node,
                        singleValue, 0, 0) : ObjectConverter.toString(singleValue);
                tickText.text(stringValue);
                RaveRect dim = node.getBBox();
                // On horizontal axes label height counts as depth; on vertical axes label width
                // does.
                this._layoutLabelSize = (isHorizontal) ? dim.height : dim.width;
                if (isHorizontal && mode == HORIZONTAL) {
                    // do nothing
                } else {
                    // Except for horizontal labels on a horizontal axis, room for a ".0" suffix is
                    // added.
                    tickText.text(".0"); // add in space for half, assuming it's small
                    this._layoutLabelSize += node.getBBox().width;
                }
            }
            if (isHorizontal && mode == HORIZONTAL) {
                // do nothing
            } else {
                tickText.text(".0"); // add in space for half, assuming it's small
                SceneNode node = (SceneNode) tickText.get(0).get(0);
                RaveRect dim = node.getBBox();
                // _layoutAverageDigitWidth is the width of ".0" and is added in getPreferredSize.
                // For horizontal labels on a horizontal axis it keeps its value, which preLayout
                // sets to 0.
                this._layoutAverageDigitWidth = dim.width;
            }
            tick.remove(); // last thing
        }

        // Without a transition, overlap dropping already happened in drawAxis. During a transition
        // a timer repeats it.
        if (this._hideOverlappingLabels && duration > 0) {
            this.updateLabelDropping(labels, duration, delay);
        }

        if (duration > 0) {
            this.doLabelWrappingAfterAnimation(g, labels, mode, duration, delay);
        }

        // Hidden labels must not reserve space, so both label contributions to getPreferredSize
        // are cleared.
        if (!this._displayTickLabels) {
            this._layoutLabelSize = 0;
            this._layoutAverageDigitWidth = 0;
        }

    }

    private void handleLabelsRotationAndPosition(Selector g, Selector labels, int mode) {
        if (mode == ROTATE45 || mode == ROTATE90) {
            if (this._orient.equals(BOTTOM_ORIENTATION)) {
                this.rotateLabels(g, labels, "end", mode);
            } else if (this._orient.equals(TOP_ORIENTATION)) {
                this.rotateLabels(g, labels, "start", mode);
            } else {
                this.rotateLabels(g, labels, "middle", mode);
            }
        } else if (this._orient.equals(BOTTOM_ORIENTATION) || this._orient.equals(TOP_ORIENTATION)) {
            this.rotateLabels(g, labels, "middle", mode);
        } else if (this._orient.equals(RIGHT_ORIENTATION)) {
            this.rotateLabels(g, labels, "start", mode);
        } else { // left
            this.rotateLabels(g, labels, "end", mode);
        }
    }

    /**
     * Numeric scales only. Records the largest label depth in _layoutLabelSize. A label at least
     * as wide as the space per tick first tries _simplifiedTickFormat. If that format is missing
     * or its text still does not fit, the label becomes '#' repeated to its length, e.g. "123456"
     * becomes "######".
     */
    private void hashingNumericScales(Selector labels, Dim extent, int mode) {
        if (labels != null && extent != null) {
            if (!this._scale.isOrdinal() && !this._scale.isClustered()) {
                boolean isHorizontal = this._orient.equals(BOTTOM_ORIENTATION)
                        || this._orient.equals(TOP_ORIENTATION);

                // we shouldn't worry so much about labels which have the potential of
                // bleeding into the text area. There is already logic for labels with
                // a continuous scale and that should be enough
                // now, we need to find if we have any numbers that are impossibly big.
                // if we do, we convert that into ######
                double tickSpace = (mode == ROTATE90) ? extent.getHeight() : extent.getWidth();
                // doLabelWrapping substitutes "..." only for null, so labels are then truncated
                // with no indicator. This also replaces any value set through
                // textTruncateIndicator.
                this._textTruncationIndicator = "";
                this._layoutLabelSize = 0;
                // This loop walks groups and takes the first node of each, while the other label
                // loops walk the nodes of group 0.
                for (int i = 0; i < labels.size(); i++) {
                    SceneNode node = (SceneNode) labels.get(i).get(0);
                    RaveRect dim = node.getBBox();
                    double width = dim.width;
                    double height = dim.height;
                    double size = (isHorizontal && mode != ROTATE90) ? height : width;
                    if (size > this._layoutLabelSize) {
                        this._layoutLabelSize = size;
                    }
                    // In ROTATE90 the label width is compared with the depth across the axis.
                    if (width >= tickSpace) {
                        if (this._simplifiedTickFormat != null) {
                            String newText = this._simplifiedTickFormat.getValue(null,
                                    node.getData(), 0, 0);
                            if (newText != null) {
                                node.setText(newText);
                            }
                            // The simplified text is measured again and replaced by '#' if it
                            // still does not fit.
                            if (node.getBBox().width >= tickSpace) {
                                node.setText(this.stringOfSize(node.getText().length(), "#"));
                            }
                        } else {
                            node.setText(this.stringOfSize(node.getText().length(), "#"));
                        }
                    }
                } // for tickValues
            }// if numeric
        }
    }

    /**
     * Builds size copies of ch, e.g. (3, "#") gives "###". A size of 0 gives "".
     */
    private String stringOfSize(int size, String ch) {
        String returnString = "";
        for (int i = 0; i < size; i++) {
            returnString += ch;
        }
        return returnString;
    }

    /**
     * Runs only for STAGGER and ROTATE45. Records each in-range label with its domain position,
     * which positioning and the wrap extent read back through getStaggerIndex. Domain indexes are
     * looked up only for STAGGER, so in ROTATE45 every entry holds -1.
     */
    private void configureStaggerData(Selector g, int mode) {
        if (mode == STAGGER || mode == ROTATE45) {
            Dim horizontalDimensions = this.labelExtent(g);
            double cellWidth = horizontalDimensions.getWidth();
            Selector axisSelector = g.selectAll("g.axis");
            Selector labels = axisSelector.selectAll("text");
            List<?> domain = this._scale.scale().domain();

            ValueFunction<Object, String> originalDataLabelAccessor = this._scale.originalDomainLabelAccessor();
            this._staggerRotate45Nodes = new ArrayEx<NodeIndex>();
            this._staggerFirstNode = null;
            this._staggerLastNode = null;
            for (int i = 0; i < labels.size(); i++) {
                SceneNode node = (SceneNode) labels.get(0).get(i);
                if (this.isValid(node.getData())) {
                    int domainIndex = -1;
                    if (mode == STAGGER) {
                        // A tick format makes the shown text differ from the domain value, so
                        // matching uses the original domain label instead.
                        String domainLabel = (this._tickFormat == null) ? (String) node.getText()
                                : (String) originalDataLabelAccessor.getValue(node,
                                        node.getData(), 0, 0);
                        // Matching uses toString of each domain value. The first equal entry wins,
                        // so duplicate labels share the first index, and unmatched labels keep -1.
                        for (int index = 0; index < domain.size(); index++) {
                            if (domain.get(index).toString().equals(domainLabel)) {
                                domainIndex = index;
                                break;
                            }
                        }
                    }
                    this._staggerRotate45Nodes.add(new NodeIndex(node, domainIndex));

                    if (domainIndex == 0) {
                        this._staggerFirstNode = node;
                    }
                    if (domainIndex == domain.size() - 1) {
                        this._staggerLastNode = node;
                    }
                }
            }
            // Alternate labels share two cells, so each staggered row gets twice the per-tick
            // width.
            this._staggerCellWidth = cellWidth * 2;
            // An end label wider than one cell is anchored to its edge instead of centred, e.g.
            // with cellWidth 40 a 55-pixel first label is start-aligned.
            this._staggerAlignFirstAtStart = (this._staggerFirstNode != null) ? this._staggerFirstNode
                    .getBBox().width > cellWidth : false;
            this._staggerAlignLastAtEnd = (this._staggerLastNode != null) ? this._staggerLastNode
                    .getBBox().width > cellWidth : false;
        }
    }

    /**
     * Returns -1 for a node that was not recorded. A recorded node without a domain index counts
     * as 0. The search is linear and compares by identity.
     */
    private int getStaggerIndex(SceneNode node) {
        for (int index = 0; index < this._staggerRotate45Nodes.size(); index++) {
            if (this._staggerRotate45Nodes.get(index).contains(node)) {
                int domainIndex = this._staggerRotate45Nodes.get(index).getIndex();
                return (domainIndex == -1) ? 0 : domainIndex;
            }
        }
        return -1;
    }

    private int getStaggerCount() {
        List<?> domain = this._scale.scale().domain();
        return domain.size();
    }

    /**
     * This function has other side-effects as well. Since it has to go through and add up fonts,
     * measure fonts, etc, it sets up _layoutLabelSize, _layoutLabelHeight and _layoutSpillOver, so
     * those don't do these calculations again.
     * 
     * @param g
     * @return mode: HORIZONTAL, STAGGER, ROTATE45 or ROTATE90
     */
    private int determineWhichAutoMode(Selector g) {
        // Numeric scales only measure spill-over and label height here. Horizontal axes use
        // HORIZONTAL unless ROTATE90 is forced, and vertical axes always use HORIZONTAL. Ordinal
        // and clustered scales score each candidate mode and pick the best.
        boolean isHorizontal = this._orient.equals(BOTTOM_ORIENTATION)
                || this._orient.equals(TOP_ORIENTATION);
        Selector axisSelector = g.selectAll("g.axis");
        Selector labels = axisSelector.selectAll("text");

        // cellWidth is the space per tick along the axis; cellWidth90 is the depth available
        // across it.
        Dim dim = this.labelExtent(g);
        double cellWidth = dim.getWidth();
        double cellWidth90 = dim.getHeight();
        double layoutLabelHeight = 0.0;
        double layoutLabelWidth = 0.0;

        double horizontalScore = 0.0;
        double staggerScore = 0.0;
        double rotate45Score = 0.0;
        double rotate90Score = 0.0;
        // Labels whose data falls outside the unzoomed range are ignored for measurement.
        ArrayEx<SceneNode> validNodes = new ArrayEx<SceneNode>();
        for (int i = 0; i < labels.size(); i++) {
            SceneNode node = (SceneNode) labels.get(0).get(i);
            if (this.isValid(node.getData())) {
                validNodes.add(node);
            }
        }
        int labelCount = validNodes.size();

        if (!this._scale.isOrdinal() && !this._scale.isClustered()) {
            int mode = HORIZONTAL;
            if (isHorizontal) {
                mode = (this._layoutMode == ROTATE90) ? ROTATE90 : HORIZONTAL;

                Selector tick = axisSelector.append("g").classed("tick", true);
                Selector tickText = tick.append("text");
                tickText.style(this._labelStyle);
                // A ",0" sample is measured in the label style and added to the widest label as
                // margin.
                tickText.text(",0");
                SceneNode node = (SceneNode) tickText.get(0).get(0);
                double zeroWidth = node.getBBox().width;
                tick.remove(); // last thing

                double widestLabel = 0;
                for (int i = 0; i < labelCount; i++) {
                    node = validNodes.get(i);
                    RaveRect nodeRect = node.getBBox();
                    if (nodeRect.width > widestLabel) {
                        widestLabel = nodeRect.width;
                    }
                    // This keeps the maximum together with any earlier value; preLayout resets it
                    // to 0.
                    if (nodeRect.height > this._layoutLabelHeight) {
                        this._layoutLabelHeight = nodeRect.height;
                    }
                }
                widestLabel += zeroWidth;
                // Spill-over is how far labels reach past the axis ends. It is half a label height
                // when rotated 90, otherwise half the widest label plus 2, e.g. a widest label of
                // 60 gives 32.
                this._layoutSpillOver = (mode == ROTATE90) ? this._layoutLabelHeight / 2
                        : (widestLabel / 2) + 2;
            } else {
                for (int i = 0; i < labelCount; i++) {
                    SceneNode node = validNodes.get(i);
                    RaveRect nodeRect = node.getBBox();
                    if (nodeRect.height > this._layoutLabelHeight) {
                        this._layoutLabelHeight = nodeRect.height;
                    }
                }
                this._layoutSpillOver = this._layoutLabelHeight / 2;
            }
            return mode;
        }

        ValueFunction<Object, String> originalDataLabelAccessor = this._scale.originalDomainLabelAccessor();
        // With a tick format but no original label accessor, formatted text cannot be matched back
        // to domain values, so STAGGER is ruled out.
        boolean staggerStringsWontMatch = this._tickFormat != null && originalDataLabelAccessor == null;

        // A mode is scored when automatic layout may use it or when it is forced.
        boolean calcStagger = ((this._allowStagger && this._layoutMode == AUTOMODE) || this._layoutMode == STAGGER) && !staggerStringsWontMatch;
        boolean calcRotate45 = (this._allowRotate45 && this._layoutMode == AUTOMODE) || this._layoutMode == ROTATE45;
        boolean calcRotate90 = (this._allowRotate90 && this._layoutMode == AUTOMODE) || this._layoutMode == ROTATE90;

        double spaceFor45Label = 0.0;
        for (int i = 0; i < labelCount; i++) {
            SceneNode node = validNodes.get(i);
            RaveRect nodeRect = node.getBBox();
            layoutLabelHeight = nodeRect.height;
            double labelWidth = nodeRect.width;
            if (labelWidth > layoutLabelWidth) {
                layoutLabelWidth = labelWidth;
            }
            // Each label adds 1 if it fits, else the fraction that fits, e.g. cellWidth 40 and
            // label width 80 add 0.5. The sum approximates how many labels would show in full.
            horizontalScore += (labelWidth <= cellWidth) ? 1 : cellWidth / labelWidth;
            if (isHorizontal) {
                if (calcStagger) {
                    double spaceForLabel = cellWidth * 2;
                    // Staggered labels get two cells. An end label gets 1.5 cells and a lone label
                    // gets one.
                    if (i == 0 && i == labelCount - 1) {
                        spaceForLabel *= 0.5;
                    } else if (i == 0 || i == labelCount - 1) {
                        spaceForLabel *= 0.75;
                    }
                    staggerScore += labelWidth <= spaceForLabel ? 1 : spaceForLabel / labelWidth;
                }
                if (calcRotate45) {
                    if (spaceFor45Label == 0.0) {
                        // 0.7071 is cos 45°. This is computed once, from the first label's height:
                        // a 45° label may run the depth divided by 0.7071 minus one label height,
                        // e.g. depth 60 and height 14 give about 70.9.
                        spaceFor45Label = cellWidth90 / 0.7071 - layoutLabelHeight;
                    }
                    // The space shrinks further where the label would cross an edge of the bounds.
                    double space = this.calculate45DegreeSpace(node, spaceFor45Label);
                    rotate45Score += labelWidth <= space ? 1 : space / labelWidth;
                }
                if (calcRotate90) {
                    rotate90Score += labelWidth <= cellWidth90 ? 1 : cellWidth90 / labelWidth;
                }
            } // if horizontal (isHorizontal)
        }
        int mode;
        if (this._layoutMode == AUTOMODE) {
            if (isHorizontal && this._allowStagger) {
                // The 1.1 weight favours HORIZONTAL and STAGGER over the rotations when stagger is
                // allowed on a horizontal axis.
                horizontalScore *= HORIZONTAL_WEIGHT;
                staggerScore *= HORIZONTAL_WEIGHT;
            }
            // A mode must strictly beat HORIZONTAL, so HORIZONTAL wins every tie with it,
            // including the all-zero case with no labels.
            if (staggerScore > horizontalScore && staggerScore >= rotate45Score && staggerScore >= rotate90Score) {
                mode = STAGGER;
            } else if (rotate45Score > horizontalScore && rotate45Score >= rotate90Score) {
                mode = ROTATE45;
            } else if (rotate90Score > horizontalScore) {
                mode = ROTATE90;
            } else {
                mode = HORIZONTAL;
            }
        } else {
            // A forced mode applies only to horizontal axes. Vertical axes, and a STAGGER whose
            // strings cannot match, fall back to HORIZONTAL.
            if (this._layoutMode != STAGGER || !staggerStringsWontMatch) {
                if (isHorizontal) {
                    mode = this._layoutMode;
                } else {
                    mode = HORIZONTAL;
                }
            } else {
                mode = HORIZONTAL;
            }
        }
        // _layoutLabelSize is the depth labels need across the axis. layoutLabelHeight here is the
        // height of the last valid label, not the maximum.
        if (isHorizontal) {
            switch (mode) {
            case ROTATE90:
                this._layoutLabelSize = layoutLabelWidth;
                break;
            case ROTATE45:
                // The depth of a 45° box is (w + h) × 0.7071, e.g. w 100 and h 14 give about 80.6.
                this._layoutLabelSize = (layoutLabelWidth + layoutLabelHeight) * 0.7071;
                break;
            case STAGGER:
                this._layoutLabelSize = layoutLabelHeight * 2; // two rows
                break;
            default:
            case HORIZONTAL:
                this._layoutLabelSize = layoutLabelHeight;
                break;
            }
        } else {
            this._layoutLabelSize = layoutLabelWidth;
        }
        this._layoutLabelHeight = layoutLabelHeight;
        return mode;
    }

    /**
     * Reads the tick's x from the parent "translate(x,y)" transform and limits label length so its
     * horizontal projection stays inside _bounds. Bottom labels run leftwards from the tick and
     * are checked against bounds.x; top labels run rightwards and are checked against the right
     * edge. The result never exceeds maxWidth, and maxWidth is returned when no translate part is
     * found.
     */
    private double calculate45DegreeSpace(SceneNode node, double maxWidth) {
        double width = maxWidth;
        Object tfm = node.getParentNode().getAttribute("transform");
        if (tfm != null) {
            String tfmString = tfm.toString();
            int indexOfTrans = tfmString.indexOf("translate(");
            if (indexOfTrans != -1) {
                // 10 is the length of "translate(".
                indexOfTrans += 10;
                int indexOfComma = tfmString.indexOf(",", indexOfTrans);
                if (indexOfComma != -1) {
                    String xAmount = tfmString.substring(indexOfTrans, indexOfComma);
                    double xLabelPos = ObjectConverter.toDouble(xAmount);
                    double width45Degrees = node.getBBox().width;
                    double xLabelWidth = width45Degrees * 0.7071;
                    boolean isBottom = this._orient.equals(BOTTOM_ORIENTATION);
                    if (isBottom) {
                        // Example: x 30 and height 16 give 26. A 100-wide label projects 70.7,
                        // which passes bounds.x 0, so the width becomes 26 / 0.7071 ≈ 36.8.
                        xLabelPos -= node.getBBox().height / 4;
                        if (xLabelPos - xLabelWidth < this._bounds.x) {
                            xLabelWidth = xLabelPos - this._bounds.x;
                            width = xLabelWidth / 0.7071;
                        }
                    } else {
                        if (xLabelPos + xLabelWidth > this._bounds.x + this._bounds.width) {
                            xLabelWidth = this._bounds.x + this._bounds.width - xLabelPos;
                            width = xLabelWidth / 0.7071;
                        }
                    }
                    if (width > maxWidth) {
                        width = maxWidth;
                    }
                }
            }
        }
        return width;
    }

    /**
     * Sets each label's transform and text anchor for the mode. Nothing happens while
     * _rotateLabels is false. STAGGER needs configureStaggerData to have run on the same labels.
     */
    private void rotateLabels(Selector g, Selector labels, String textAnchor, final int mode) {
        if (this._rotateLabels) {
            final AxisComponentImpl self = this;
            ValueFunction<SceneNode, String> positioning = new ValueFunction<SceneNode, String>() {

                @SwiftMethodOverload(skipParameters = 1)
                // TODO: should we expose these properties on the axis?
                public String getValue(SceneNode context, Object data, int index, int groupIndex) {
                    double x = 0;
                    double y = 0;
                    int rotation_cy = 0;
                    boolean isBottom = self._orient.equals(BOTTOM_ORIENTATION);
                    if (mode == STAGGER) {
                        int cellIndex = self.getStaggerIndex(context);
                        if (cellIndex != -1) {
                            // Odd domain positions go to the second row, one label height further
                            // out: downwards for bottom axes, upwards otherwise.
                            if (cellIndex % 2 == 1) {
                                double staggerDirection = (isBottom) ? 1d : -1d;
                                y += self._layoutLabelHeight * staggerDirection;
                            }
                            // The shift is a quarter of the doubled stagger width, i.e. half a
                            // cell, and pairs with the start/end anchors set after the transform.
                            if (cellIndex == 0 && self._staggerAlignFirstAtStart) {
                                x -= self._staggerCellWidth / 4;
                            } else if (cellIndex == self.getStaggerCount() - 1 && self._staggerAlignLastAtEnd) {
                                x += self._staggerCellWidth / 4;
                            }
                        }
                    } else if (mode == ROTATE45) {
                        if (isBottom) {
                            x -= self._layoutLabelHeight;
                        } else {
                            x += self._layoutLabelHeight / 2;
                        }
                    } else if (mode == ROTATE90) {
                        if (isBottom) {
                            x -= context.getBBox().height / 2 + self._layoutLabelHeight / 4;
                            // The rotation centre lies tick size plus a quarter of the padding
                            // from the axis, e.g. padding 16 and tick size 6 give 10. The value is
                            // truncated to int.
                            rotation_cy = (int) (self._padding / 4 + self._axis.tickSize());
                        } else {
                            x -= (context.getBBox().height / 2) - self._layoutLabelHeight;
                            rotation_cy = (int) -(self._padding / 4 + self._axis.tickSize());
                        }
                    }
                    final double rotationDegrees = (mode == ROTATE90) ? -90d
                            : ((mode == ROTATE45) ? -45 : 0);
                    // Produces strings such as "translate(-7.0,0.0) rotate(-90.0,0,10)".
                    return "translate(" + x + "," + y + ") rotate(" + rotationDegrees
                            + ",0," + rotation_cy + ")";
                }
            };
            labels.attr("transform", positioning).style("text-anchor", textAnchor);
            // This overrides the anchor just set on all labels, so it must come after it.
            if (mode == STAGGER) {
                if (this._staggerAlignFirstAtStart) {
                    this._staggerFirstNode.setStyle("text-anchor", "start");
                }
                if (this._staggerAlignLastAtEnd) {
                    this._staggerLastNode.setStyle("text-anchor", "end");
                }
            }
        }
    }

    /**
     * Get axis instance in this component
     * 
     * @return Axis axis instance used by this axis component.
     */
    public Axis axis() {
        return this._axis;
    }

    /**
     * Draw axis component
     */
    private void drawAxis(Selector g) {
        // must use "g.axis" instead of "g.x.axis" so user can attach this axis to any scale
        Selector axisSelector = g.selectAll("g.axis").data(new Object[] { 0 });

        // Binding a one-element array keeps exactly one g.axis group, created on the first run.
        axisSelector.enter().append("g").classed("axis", true).classed(this._orient, true);

        // get an axis instance or create in case it doesn't exist
        if (this._axis == null) {
            this._axis = new Axis();
        }

        if (this._hideOverlappingLabels) {
            this._textFlow.valignment("top")
                    .dropTextOnFail(false);
        }

        // The handler styles ticks and labels while the axis renders, and _axisTickLabelProperties
        // clears it again afterwards.
        this._axis.ticksHandler(this._tickHandler);
        this._axis.orient(this._orient);

        this._axis.tickFormat(this._tickFormat);

        this._axis.tickPadding(TICK_PADDING);

        // Numeric scales ask for PREFERRED_TICK_COUNT ticks, optionally with a preferred
        // magnitude. Ordinal scales derive the count from the pixel range.
        if (!this._scale.isOrdinal() && !this._scale.isClustered()) {
            if (this._tickMagnitude == null) {
                this._axis.ticks(PREFERRED_TICK_COUNT);
            } else {
                this._axis.ticks(PREFERRED_TICK_COUNT, this._scale.scale().getTickFormat(),
                        this._tickMagnitude);
            }
        } else {
            double labelHeight = PREFERRED_SPACE_PER_TICK;
            boolean isHorizontal = this._orient.equals(BOTTOM_ORIENTATION)
                    || this._orient.equals(TOP_ORIENTATION);
            if (isHorizontal) {
                // Horizontal slots widen to 20 / 0.7071 ≈ 28.3 pixels, so a 566-pixel range passes
                // 20.
                labelHeight /= 0.7071;
            }

            List<?> range = this._scale.scale().rangeExtent.getValue();
            double extent = ObjectConverter.toDouble(range.get(1))
                    - ObjectConverter.toDouble(range.get(0));
            this._axis.ticks(extent / labelHeight);
        }

        AbstractScale<?, ?> s = this._scale.scale();
        // Ticks are generated from the original domain rather than the scale's current domain.
        if (this._scale.originalDomain() != null) {
            AbstractScale<Object, Object> sOrdinal = (AbstractScale<Object, Object>) s.copy();
            sOrdinal.domain(this._scale.originalDomain());
            s = sOrdinal;

            final AxisComponentImpl self = this;
            ValueFunction<Object, String> originalDataLabelAccessor = self._scale.originalDomainLabelAccessor();
            final ValueFunction<Object, String> tickFormatter;
            // When a tick format is set, it is applied to the original label, not to the raw data
            // value.
            if (originalDataLabelAccessor != null) {
                if (this._tickFormat != null) {
                    tickFormatter = new ValueFunction<Object, String>() {
                        @SwiftMethodOverload(skipParameters = 1)
                        public String getValue(Object context, Object data, int index, int groupIndex) {
                            return self._tickFormat.getValue(context, originalDataLabelAccessor.getValue(context, data, index, groupIndex), index, groupIndex);
                        }
                    };
                } else {
                    tickFormatter = originalDataLabelAccessor;
                }
            } else {
                tickFormatter = this._tickFormat;
            }
            this._axis.tickFormat(tickFormatter);

        }
        this._axis.scale(s);

        axisSelector.call((RunFunction) this._axis);

        // Labels still move during a transition, so overlap dropping is left to the timer started
        // in handleAxisText.
        Selection g2 = Rave.transition((Selection) axisSelector);
        if (!g2.isTransition()) {
            axisSelector.selectAll("text").call(this._dropOverlap, this._hideOverlappingLabels);
        }

        axisSelector.selectAll("path.domain").classed("axis-line", true);
        axisSelector.selectAll("g.tick line").classed("axis-tick", true);
        if (this._fontChecker != null) {
            axisSelector.selectAll("g.tick text").classed("axis-label", true).call((RunFunction) this._fontChecker);
        } else {
            axisSelector.selectAll("g.tick text").classed("axis-label", true);
        }

        axisSelector.call(this._axisLineProperties);
    }

    /**
     * Draws the title, or deletes it if it doesn't have one.
     * 
     * @param g
     */
    private void drawTitle(Selector g) {
        // The title is removed when hidden, blank or whitespace-only, or when bounds are unknown.
        if (!this._displayAxisTitle || this._axisTitle == null || this._axisTitle.trim().length() == 0 || this._bounds == null) {
            g.selectAll("text.axis-title." + this._orient).remove();
            return;
        }

        double x = 0;
        double y = 0;
        String dy = "";
        String transform = null;

        // Positions are relative to the axis group. Top and bottom titles centre on the element
        // rectangle and sit a quarter of the padding inside the far edge of the bounds.
        if ("top".equals(this._orient)) {
            x = this._elementRect.x + this._elementRect.width / 2;
            y = -this._bounds.height + this._padding / 4;
            dy = "0.75em";
        } else if ("bottom".equals(this._orient)) {
            x = this._elementRect.x + this._elementRect.width / 2;
            y = this._bounds.height - this._padding / 4;
            dy = "-0.25em";
        } else if ("left".equals(this._orient)) {
            // rotate(-90) makes x run along the negated vertical axis, so the centre is written as
            // -(y + height / 2). Right titles use rotate(90), where x is the plain vertical
            // coordinate.
            x = -this._elementRect.y - this._elementRect.height / 2;
            y = -this._bounds.width + this._padding / 4;
            dy = "0.75em";
            transform = "rotate(-90)";
        } else {
            // Right side is "upside down"
            x = this._elementRect.y + this._elementRect.height / 2;
            y = -this._bounds.width + this._padding / 4;
            dy = "0.75em";
            transform = "rotate(90)";
        }

        // A throwaway title node is added only to read the styled fill-opacity used by the
        // cross-fade.
        Selector tmp = g.append("text").attr("class", "axis-title " + this._orient);
        Object fillOpacity = tmp.style("fill-opacity");
        tmp.remove();

        Selector label = g.selectAll("text.axis-title." + this._orient);

        // Create title if it isn't already there
        if (label.size() == 0) {
            // The title is created only when absent; an existing title is updated by the
            // cross-fade.
            label.data(new Object[] {
                0
            }).enter().append("text")
                    .attr("class", "axis-title " + this._orient).style("text-anchor", "middle")
                    .attr("x", x).attr("y", y).attr("transform", transform).attr("dy", dy)
                    .style(this._titleStyle)
                    .text(this._axisTitle);
            if (this._fontChecker != null) {
                g.selectAll("text.axis-title." + this._orient).call((RunFunction) this._fontChecker);
            }
        }

        // Do a cross-fade if the label was previously present
        TextCrossfader.textCrossFade(Rave.transition((Selection) label), label.empty() ? null : label.text(), this._axisTitle, fillOpacity, 0.25)
                .style("text-anchor", "middle").attr("x", x).attr("y", y)
                .attr("transform", transform).attr("dy", dy).style(this._titleStyle);
    }

    /**
     * Resets zoom to scale 1 and offset 0 on the scale returned by copy(), so positions are judged
     * unzoomed.
     */
    @SuppressWarnings("unchecked")
    private AbstractScale getUnZoomedScale(AbstractScale scale) {
        AbstractScale s = scale.copy();
        if (s.getZoomTransform() != null) {
            s.getZoomTransform().zoomTransform(1, 0);
        }
        return s;
    }

    /**
     * True when the data maps, unzoomed, onto a range end or strictly between the ends, in either
     * direction. This reads _axis, so drawAxis must have created it, and the range needs at least
     * two entries.
     */
    private boolean isValid(Object data) {
        AbstractScale s = this.getUnZoomedScale(this._axis.scale());
        double v = ObjectConverter.toDouble(s.getValue(null, data, 0, 0));
        List<Number> range = this._axis.scale().range();
        if (this._axis.scale().range().contains(v)) {
            return true;
        }
        if (range.get(0).doubleValue() < v && v < range.get(1).doubleValue()) {
            return true;
        }
        if (range.get(0).doubleValue() > v && v > range.get(1).doubleValue()) {
            return true;
        }
        return false;
    }

    /**
     * Handle long labels
     */
    private void doLabelWrapping(Selector g, final int mode) {
        if (this._displayTickLabels) {
            this._textFlow.valignment("top");

            // Ordinal scales do not hide overlaps, so text that fails to fit is dropped instead.
            if (!this._hideOverlappingLabels) {
                this._textFlow.dropTextOnFail(true);
            }
            Dim d = this.labelExtent(g);
            // Negative space, where the bounds are smaller than tick, padding and title, skips
            // wrapping.
            if (d == null || d.getWidth() < 0 || d.getHeight() < 0) {
                return;
            }
            int w = ObjectConverter.toInt(d.getWidth());
            int h = ObjectConverter.toInt(d.getHeight());

            if (mode == ROTATE45) {
                // A 45° cell is depth / 0.7071 minus label height long and label height / 0.7071
                // high, e.g. depth 60 and label 14 give 70 by 19.
                w = (int) (d.getHeight() / 0.7071 - this._layoutLabelHeight);
                h = (int) (this._layoutLabelHeight / 0.7071);
            } else if (mode == ROTATE90) {
                // Labels rotated 90° run across the axis, so width and height swap.
                int tmp = w;
                w = h;
                h = tmp;
            }
            boolean allowWrap = (mode == ROTATE90);

            if (this._scale.isOrdinal() || this._scale.isClustered()) {
                // Ordinal cells are at least one line high at 1.2 spacing, e.g. label height 14
                // gives 16.
                int hActual = ObjectConverter.toInt(this._layoutLabelHeight * TEXTFLOW_SPACING);
                if (hActual > h) {
                    h = hActual;
                }
                boolean isHorizontal = this._orient.equals(BOTTOM_ORIENTATION)
                        || this._orient.equals(TOP_ORIENTATION);
                // Vertical ordinal axes may wrap horizontal labels onto several lines.
                if (mode == HORIZONTAL && !isHorizontal) {
                    allowWrap = true;
                }
            }

            final AxisComponentImpl self = this;
            final int cellWidth = w;
            final int cellHeight = h;
            this._textFlow.wrap(allowWrap).truncate(true)
                    .textTruncateIndicator(
                            this._textTruncationIndicator != null ? this._textTruncationIndicator
                                    : "...")
                    .spacing(TEXTFLOW_SPACING).extent(new ValueFunction<SceneNode, Dim>() {

                        @SuppressWarnings("synthetic-access")
                        public Dim getValue(SceneNode context, Object data, int index, int groupIndex) {
                            int width = cellWidth;
                            int height = cellHeight;
                            if (mode == ROTATE45) {
                                int cellIndex = self.getStaggerIndex(context);
                                if (cellIndex != -1) {
                                    // Per-label limit that keeps rotated labels inside the bounds.
                                    width = (int) self.calculate45DegreeSpace(context, cellWidth);
                                }
                            } else if (mode == STAGGER) {
                                int cellIndex = self.getStaggerIndex(context);
                                if (cellIndex != -1) {
                                    // Matches the stagger scoring: 2 cells, 1.5 at the ends, 1 for
                                    // a lone label. The height is halved because two rows share
                                    // it.
                                    if (cellIndex == 0 && cellIndex == self.getStaggerCount() - 1) {
                                        width = cellWidth;
                                    } else if (cellIndex == 0 || cellIndex == self.getStaggerCount() - 1) {
                                        width = cellWidth * 3 / 2;
                                    } else {
                                        width = cellWidth * 2;
                                    }
                                    height = cellHeight / 2;
                                }
                            }
                            return new Dim(width, height);
                        }
                    });
            g.selectAll("g.tick > text").call((RunFunction) this._textFlow);
        }
    }

    /**
     * Space available to one label. Along the axis it is the full bounds, or one range band for
     * ordinal scales. Across it, the bounds lose the tick size and half the padding, and with a
     * title also its height and another half padding. Example: height 60, tick 6, padding 16 and
     * title 14 give 60 - 6 - 8 - 14 - 8 = 24. As a side effect this updates _layoutTitleSize. It
     * needs _axis, _bounds and _scale.
     */
    public Dim labelExtent(Selector g) {

        boolean isHorizontal = this._orient.equals(BOTTOM_ORIENTATION)
                || this._orient.equals(TOP_ORIENTATION);

        // TODO: need to consider previousTick size and if tick is visible (if it isn't, then scale more)

        double w = this._bounds.width;
        double h = this._bounds.height;

        if (this._scale.scale().rangeBand != null) {
            // this will happen for ordinal scales. It would be nice to use PREFERRED_SPACE_PER_TICK instead
            double rangeBandValue = ObjectConverter.toDouble(this._scale.scale().rangeBand.getValue());
            if (isHorizontal) {
                w = rangeBandValue;
            } else {
                h = rangeBandValue;
            }
        }

        this.calcTitleExtent(g);

        if (isHorizontal) {
            h -= this._axis.tickSize();
            h -= this._padding / 2;

            if (this._layoutTitleSize != 0) {
                h -= this._layoutTitleSize;
                h -= this._padding / 2;
            }
        } else {
            w -= this._axis.tickSize();
            w -= this._padding / 2;

            if (this._layoutTitleSize != 0) {
                w -= this._layoutTitleSize;
                w -= this._padding / 2;
            }
        }

        return new Dim(w, h);
    }

    /**
     * Uses the first title's bounding-box height for every orientation, or 0 when there is no
     * title.
     */
    private void calcTitleExtent(Selector g) {
        this._layoutTitleSize = 0;
        Selector title = g.selectAll("text.axis-title");
        if (title.size() > 0) {
            SceneNode one = (SceneNode) title.get(0).get(0);
            final double textHeight = one.getBBox().height;
            this._layoutTitleSize = textHeight;
        }
    }

    /**
     * Offset for the axis group: left axes sit at the right edge of their bounds, right axes at
     * the left edge, top axes at the bottom edge, and anything else at the top edge.
     */
    public static double[] getTranslation(RectStruct bounds, String orient) {
        if (LEFT_ORIENTATION.equals(orient)) {
            return new double[] {
                    bounds.x + bounds.width, 0
            };
        } else if (RIGHT_ORIENTATION.equals(orient)) {
            return new double[] {
                    bounds.x, 0
            };
        } else if (TOP_ORIENTATION.equals(orient)) {
            return new double[] {
                    0, bounds.y + bounds.height
            };
        }
        return new double[] {
                0, bounds.y
        }; // bottom
    }

    /**
     * Set role for axis. Maybe "ROLE_X1" or "ROLE_Y1".
     * 
     * @param role
     *            Role of axis
     * @return this
     */
    public AxisComponentImpl setRole(String role) {
        this._role = role;
        return this;
    }

    public AxisComponent scaleTickMagnitude(Double tickMagnitude) {
        this._tickMagnitude = tickMagnitude;
        return this;
    }

    /**
     * Set scale for axis
     * 
     * @param scale
     *            CoordinateScale instance
     * @return this
     */
    public AxisComponentImpl scale(CoordinateScaleImpl scale) {
        this._scale = scale != null ? scale : null;
        return this;
    }

    /**
     * Set orientation for axis component. Possible values are "bottom" / "top" / "left" / "right".
     * If the role is still null, it is derived from the orientation ("ROLE_Y1" for "left",
     * "ROLE_X1" for "bottom", "ROLE_Y2" for "right", "ROLE_X2" for "top").
     * 
     * @param orient
     *            Orientation for axis component
     * @return this
     */
    public AxisComponentImpl orient(String orient) {
        // Unknown values are ignored. The role is derived only while null, so the first valid
        // orientation fixes it.
        if (LEFT_ORIENTATION.equals(orient) || BOTTOM_ORIENTATION.equals(orient)
                || RIGHT_ORIENTATION.equals(orient) || TOP_ORIENTATION.equals(orient)) {
            this._orient = orient;
            if (this._role == null) {
                if (LEFT_ORIENTATION.equals(orient)) {
                    this._role = "ROLE_Y1";
                } else if (BOTTOM_ORIENTATION.equals(orient)) {
                    this._role = "ROLE_X1";
                } else if (RIGHT_ORIENTATION.equals(orient)) {
                    this._role = "ROLE_Y2";
                } else {
                    this._role = "ROLE_X2";
                }
            }
        }
        return this;
    }

    /**
     * Get orientation for axis instance.
     * 
     * @return String orientation of axis instance.
     */
    public String orient() {
        return this._orient;
    }

    /**
     * Set bounds for axis
     * 
     * @param bounds
     *            Bounds of axis
     * @return this
     */
    public AxisComponentImpl bounds(RectStruct bounds) {
        this._bounds = bounds;
        return this;
    }

    public AxisComponentImpl elementRect(RectStruct elementRect) {
        this._elementRect = elementRect;
        return this;
    }

    /**
     * Set tick format function for axis instance. Tick format function is a function to format tick
     * labels.
     * 
     * @param tickFormat
     *            The tickFormat instance used by normal axis
     * @return this
     */
    public AxisComponent tickFormat(ValueFunction<Object, String> tickFormat) {
        this._tickFormat = tickFormat;
        return this;
    }

    /**
     * Get tick format function for axis instance.
     * 
     * @return ValueFunction instance is the tick format of axis instance.
     */
    public ValueFunction<Object, String> tickFormat() {
        return this._tickFormat;
    }

    /**
     * Set simplifiedTickFormat function for axis instance.
     * 
     * @param tickFormat
     *            The simplifiedTickFormat instance used by normal axis
     * @return this
     */
    public AxisComponent simplifiedTickFormat(ValueFunction<Object, String> tickFormat) {
        this._simplifiedTickFormat = tickFormat;
        return this;
    }

    /**
     * Get simplifiedTickFormat function for axis instance.
     * 
     * @return ValueFunction instance is the simplifiedTickFormat of this axis.
     */
    public ValueFunction<Object, String> simplifiedTickFormat() {
        return this._simplifiedTickFormat;
    }

    /**
     * Set a boolean flag to indicate whether to display axis title for this axis instance.
     * 
     * @param displayAxisTitle
     *            Flag to indicate display or hide this axis title.
     * @return this
     */
    public AxisComponent displayAxisTitle(boolean displayAxisTitle) {
        this._displayAxisTitle = displayAxisTitle;
        return this;
    }

    /**
     * Set a boolean flag to indicate whether to display the axis line.
     * 
     * @param displayAxisLine
     *            Flag to indicate whether to display the axis line.
     * @return this
     */
    public AxisComponent displayAxisLine(boolean displayAxisLine) {
        this._displayAxisLine = displayAxisLine;
        return this;
    }

    /**
     * Set a boolean flag to indicate whether to display ticks of this axis instance.
     * 
     * @param displayTicks
     *            Flag to indicate whether to display ticks of this axis instance.
     * @return this
     */
    public AxisComponent displayTicks(boolean displayTicks) {
        this._displayTicks = displayTicks;
        return this;
    }

    /**
     * Set a boolean flag to indicate whether to display tick labels of this axis instance.
     * 
     * @param displayTickLabels
     *            Flag to indicate whether to display tick labels of this axis instance.
     * @return this
     */
    public AxisComponent displayTickLabels(boolean displayTickLabels) {
        this._displayTickLabels = displayTickLabels;
        return this;
    }

    public AxisComponentImpl allowAutomaticAxisLayoutToChangeOrientation(boolean state) {
        this._allowAutoAxisLayoutToChangeOrientaiton = state;
        return this;
    }

    public boolean isAllowAutomaticAxisLayoutToChangeOrientation() {
        return this._allowAutoAxisLayoutToChangeOrientaiton;
    }

    /**
     * Set a boolean flag to set whether to show specific tick labels on axis when do the pan zoom
     * animation
     * 
     * @param showPanZoomTickLabels
     *            Flag to indicate whether to display tick labels during pan zoom
     * @return this
     */
    public AxisComponent showPanZoomTickLabels(boolean showPanZoomTickLabels) {
        this._showPanZoomTickLabels = showPanZoomTickLabels;
        return this;
    }

    /**
     * Set the title text for this axis instance.
     * 
     * @param axisTitle
     *            The title of this axis.
     * @return this
     */
    public AxisComponent axisTitle(String axisTitle) {
        this._axisTitle = axisTitle;
        return this;
    }

    /**
     * Set the axis color, including axis line and axis ticks.
     * 
     * @param axisColor
     *            The color of axis line and ticks.
     * @return this
     */
    public AxisComponent axisColor(String axisColor) {
        this._lineColor = axisColor;
        this._tickColor = axisColor;
        return this;
    }

    /**
     * Set axis line color
     * 
     * @param lineColor
     *            The color of axis line.
     * @return this axis component
     */
    public AxisComponent lineColor(String lineColor) {
        this._lineColor = lineColor;
        return this;
    }

    /**
     * Set color for axis ticks. If you really want to hide ticks, please call displayTicks(false)
     * 
     * @param tickColor
     *            The color of ticks.
     * @return this axis component
     */
    public AxisComponent tickColor(String tickColor) {
        this._tickColor = tickColor;
        return this;
    }

    /**
     * Set font color for axis tick labels
     * 
     * @param labelColor
     *            The color of the text label of axis instance.
     * @return this
     */
    public AxisComponent labelColor(String labelColor) {
        this._labelStyle.put("fill", labelColor);
        return this;
    }

    /**
     * Set font style for tick labels
     * 
     * @param fill
     *            Color of tick labels
     * @param fontSize
     *            Font size of tick labels
     * @param fontFamily
     *            Font family of tick labels
     * @return this components
     */
    public AxisComponent labelStyle(String fill, String fontSize, String fontFamily) {
        this._labelStyle.put("fill", fill);
        this._labelStyle.put("font-size", fontSize);
        this._labelStyle.put("font-family", fontFamily);
        return this;
    }

    /**
     * Set font color for axis title
     * 
     * @param titleColor
     *            Font color of axis title
     * @return this
     */
    public AxisComponent titleColor(String titleColor) {
        this._titleStyle.put("fill", titleColor);
        return this;
    }

    /**
     * Set font style for axis title
     * 
     * @param fill
     *            Color of axis title
     * @param fontSize
     *            Font size of axis title
     * @param fontFamily
     *            Font family of axis title
     * @return this axis component
     */
    public AxisComponent titleStyle(String fill, String fontSize, String fontFamily) {
        this._titleStyle.put("fill", fill);
        this._titleStyle.put("font-size", fontSize);
        this._titleStyle.put("font-family", fontFamily);
        return this;
    }

    /**
     * Set padding for this axis component.
     * 
     * @param padding
     *            Padding for this axis component
     * @return this
     */
    public AxisComponentImpl padding(int padding) {
        this._padding = padding;
        return this;
    }

    /**
     * Set layout mode to be automatic or other layout mode
     * 
     * @param layoutMode
     *            "horizontal", "stagger", "rotate45" or "rotate90"; anything else means automatic
     * @return this
     */
    public AxisComponentImpl layoutMode(String layoutMode) {
        // Reset to AUTOMODE first so that null or an unknown name selects automatic layout.
        this._layoutMode = AUTOMODE;
        if (layoutMode != null) {
            if (layoutMode.equals("horizontal")) {
                this._layoutMode = HORIZONTAL;
            } else if (layoutMode.equals("stagger")) {
                this._layoutMode = STAGGER;
            } else if (layoutMode.equals("rotate45")) {
                this._layoutMode = ROTATE45;
            } else if (layoutMode.equals("rotate90")) {
                this._layoutMode = ROTATE90;
            }
        }
        return this;
    }

    public AxisComponentImpl allowStagger(boolean allow) {
        this._allowStagger = allow;
        return this;
    }

    public AxisComponentImpl allowRotate45(boolean allow) {
        this._allowRotate45 = allow;
        return this;
    }

    public AxisComponentImpl allowRotate90(boolean allow) {
        this._allowRotate90 = allow;
        return this;
    }

    boolean renderedShapes() {
        return this._renderedShapes;
    }

    private class AxisTickHandler extends AbstractTickHandler {

        /** Run function for tick labels */
        private final RunFunction<Selection<?>> _label;

        /** Run function for ticks */
        private final RunFunction<Selection<?>> _tick;

        /**
         * Constructor for AxisTickHandler
         * 
         * @param label
         *            Run function for tick label
         * @param tick
         *            Given Run function for tick
         */
        AxisTickHandler(RunFunction<Selection<?>> label, RunFunction<Selection<?>> tick) {
            this._label = label;
            this._tick = tick;
        }

        /**
         * args[0] is the tick selection; ticks are styled before labels.
         */
        public Object run(Object context, Object... args) {
            this.handle((Selection) args[0]);
            return null;
        }

        /**
         * Set labels and ticks in given selector.
         * 
         * @param ticks
         *            Selector
         */
        public void handle(Selection<?> ticks) {
            ticks.call(this._tick);
            ticks.call(this._label);
        }
    }

    @Override
    public AxisComponent labelStyle(String fontStyle) {
        this._labelStyle = FontPropertyParser.parseCSSFont(fontStyle);
        return this;
    }

    @Override
    public AxisComponent titleStyle(String fontStyle) {
        this._titleStyle = FontPropertyParser.parseCSSFont(fontStyle);
        return this;
    }

    /**
     * True when an X role sits on a vertical side or a Y role on a horizontal side. Requires a
     * non-null role.
     */
    private boolean isAxisSwapped() {
        return (this._role.equals("ROLE_Y1") || this._role.equals("ROLE_Y2"))
                && (this._orient.equals(TOP_ORIENTATION) || this._orient.equals(BOTTOM_ORIENTATION))
                || (this._role.equals("ROLE_X1") || this._role.equals("ROLE_X2"))
                        && (this._orient.equals(RIGHT_ORIENTATION) || this._orient.equals(LEFT_ORIENTATION));
    }

    @Override
    public AxisComponent textTruncateIndicator(String indicator) {
        this._textTruncationIndicator = indicator;
        return this;
    }

    private void stopLabelDroppingUpdate() {
        this._pendingLabelTimer = false;
    }

    /**
     * The timer reruns overlap dropping on every tick while labels move. It stops once delay +
     * duration has elapsed, or when a newer run clears _pendingLabelTimer.
     */
    private void updateLabelDropping(final Selector labels, final double duration,
            final double delay) {
        final AxisComponentImpl self = this;
        final double start = delay + duration;
        // Attempt to drop labels again after transition completes and at new scales
        final TimerEvent labelCollideCallback = new TimerEvent() {

            public boolean run(double elapsed) {
                if (!self._pendingLabelTimer) { // layout on stage collapsed while waiting for transition
                    return true;
                } else {
                    labels.call(self._dropOverlap, self._hideOverlappingLabels);
                    if (elapsed >= start) {
                        self._pendingLabelTimer = false;
                        return true;
                    } else {
                        // Returning false keeps this timer event running.
                        return false;
                    }
                }
            }
        };

        if (duration > 0) {
            this._pendingLabelTimer = true;
            Rave.timer.addEvent(labelCollideCallback, 0);
        }
    }

    private void doLabelWrappingAfterAnimation(final Selector g, final Selector labels,
            final int mode, final double duration, final double delay) {
        // Each call supersedes earlier pending callbacks; only the one holding the latest id does
        // any work.
        this._layoutTimerId++;
        final int timerId = this._layoutTimerId;
        final AxisComponentImpl self = this;
        // Redo label wrapping and positioning after the transition completes, unless a newer layout superseded it
        TimerEvent wrapCallback = new TimerEvent() {

            public boolean run(double elapsed) {
                if (self._layoutTimerId == timerId) {
                    self.doLabelWrapping(g, mode);
                    self.handleLabelsRotationAndPosition(g, labels, mode);
                }
                return true;
            }
        };
        Rave.timer.addEvent(wrapCallback, delay + duration);
    }

    /**
     * Invoked by Layout core during layout.
     */
    public void preLayout() {
        // Must run before each layout pass, because determineWhichAutoMode keeps the largest
        // _layoutLabelHeight seen so far.
        this._layoutTitleSize = 0;
        this._layoutLabelSize = 0;
        this._layoutLabelHeight = 0;
        this._layoutAverageDigitWidth = 0;
        this._layoutSpillOver = 0;
    }

    /**
     * Invoked by Layout core during layout.
     * 
     * @return Type of sizable: 1 for ordinal or clustered scales, 0 otherwise
     */
    public int getSizableType() {
        // Requires a scale to be set.
        return (this._scale.isOrdinal() || this._scale.isClustered()) ? 1 : 0;
    }

    /**
     * Invoked by Layout core during layout.
     * 
     * @return Orientation of sizable
     */
    public String getSizableOrientation() {
        return this._orient;
    }

    /**
     * Invoked by Layout core during layout.
     * 
     * @return Preferred size of sizable
     */
    public double getPreferredSize() {
        // Padding counts only for parts that are present. With tick 6, padding 16 and both labels
        // and title present it is 6 + 8 + 8 = 22. Adding label size 14, title 14 and digit width 0
        // gives a total of 52.
        double layoutPaddingSize = 0;

        if (this._axis != null) {
            layoutPaddingSize = this._axis.tickSize();
            if (this._layoutLabelSize != 0) {
                layoutPaddingSize += this._padding / 2;
            }
            if (this._layoutTitleSize != 0) {
                layoutPaddingSize += this._padding / 2;
            }
        }
        return this._layoutLabelSize + this._layoutAverageDigitWidth + this._layoutTitleSize
                + layoutPaddingSize + 2;
    }

    /**
     * Invoked by Layout core during layout.
     * 
     * @return Spillover on resized bounds
     */
    public double getSpillOverSize() {
        return this._layoutSpillOver;
    }

}
