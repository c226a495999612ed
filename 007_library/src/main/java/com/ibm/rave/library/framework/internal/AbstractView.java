/*
 * Serves as the base for chart views. Subclasses implement draw, and the controller drives setup,
 * reset, checkUpdate, resetLayout, draw and dispose. updateType records how much the next draw
 * must redo, from 0 (reset data) to 4 (nothing). Lower means more work, and checkUpdate keeps the
 * minimum so that pending changes add up to the heaviest one. requireUpdate maps a property id to
 * a level from its metadata and ignores style and text changes to parts that are hidden. Static
 * helpers build nested SVG groups from a compact spec, choose palettes, wrap data accessors,
 * register a legend symbol and point the selection actions at a border style.
 */
package com.ibm.rave.library.framework.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.svg.SymbolCreator;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.action.internal.OperationsUtil;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.Controller;
import com.ibm.rave.library.framework.CoordinateScale;
import com.ibm.rave.library.palette.Palette;
import com.ibm.rave.library.palette.internal.ContinuousPalette;
import com.ibm.rave.library.property.Property;

import java.util.List;

public abstract class AbstractView {

    @InlineStringConstant
    public static final String VIZLIBRARY_CLASS = "vizlibrary";

    @InlineStringConstant
    public static final String ELEMENT_GROUP_CLASS = "element-group";

    @InlineStringConstant
    public static final String BUNDLE_SHAPE_CLASS = "bundle-shape";

    @InlineStringConstant
    public static final String ELEMENT_SHAPE_CLASS = "element-shape";

    @InlineStringConstant
    public static final String ELEMENT_LABEL_CLASS = "element-label";

    @InlineStringConstant
    public static final String ELEMENT_CLASS = "element";

    @InlineStringConstant
    public static final String ELEMENT_LINE_CLASS = "element-line";

    @InlineStringConstant
    public static final String DIM_CLASS = "dim";

    @InlineStringConstant
    protected static final String LEGENDLINESYMBOL = "compositeViewLegendLineSymbol";
    
    /**
     * Values compared with PropertyMeta.resetView() in requireUpdate; any other value means a
     * plain redraw.
     */
    @InlineStringConstant
    private static final String RESET_DATA = "data";
    @InlineStringConstant
    private static final String RESET_LAYOUT = "layout";
    @InlineStringConstant
    private static final String RESET_ZOOM = "zoom";

    public final BundleContext context;

    @InlineStringConstant
    public static final String CLIP_VIEWPORT_NAME = "clipViewport";

    protected AbstractView(BundleContext context) {
        this.context = context;
    }

    public void setup() {

    }

    public void dispose() {

    }

    public abstract void draw();

    public CoordinateScale getCoordinateScale(String role) {
        return null;
    }

    /**
     * A single datum means the data join below enters an element only when the selection finds
     * none, so repeated calls do not duplicate groups.
     */
    protected static final Object[] ONEDATA = { new Double(0) };

    /**
     * Each token is "type.class1 class2#id". A "(" makes the following tokens children of the
     * element created last, and ")" returns to the parent. The one-element array is the cursor
     * shared across recursion levels. Example: {"g.plot", "(", "rect.bg", ")", "g.axis"} puts
     * g.plot and g.axis under node and rect.bg inside g.plot.
     */
    public static final void createGroupStructure(Selector node, final String[] list) {
        createGroupStructureRecursive(node, list, new int[] { 0 });
    }

    private static void createGroupStructureRecursive(Selector node, final String[] list, final int[] index) {
        Selector last = node;
        for (; index[0] < list.length;) {
            String cs = list[index[0]++];
            // Null tokens are skipped, so optional entries can be left null in the spec.
            if (cs == null) {
                continue;
            }
            if ("(".equals(cs)) {
                createGroupStructureRecursive(last, list, index);
            } else if (")".equals(cs)) {
                return;
            } else {
                String id = null;
                // The id is cut off first and the classes second: "rect.a b#x" gives id "x",
                // classes "a b" and type "rect". An empty id or class part counts as none.
                int p = cs.indexOf("#");
                if (p >= 0) {
                    id = cs.substring(p + 1);
                    if ("".equals(id)) {
                        id = null;
                    }
                    cs = cs.substring(0, p);
                }
                String classnames = null;
                p = cs.indexOf(".");
                if (p >= 0) {
                    classnames = cs.substring(p + 1);
                    if ("".equals(classnames)) {
                        classnames = null;
                    }
                    cs = cs.substring(0, p);
                }
                String type = cs;
                // An empty type defaults to a group, so ".layer" creates <g class="layer">.
                if ("".equals(type)) {
                    type = "g";
                }
                Selector s;
                if (classnames == null) {
                    s = node.selectAll(type).data(ONEDATA).enter().append(type);
                } else {
                    // Spaces become dots so that the existence check matches an element carrying
                    // all of the classes.
                    s = node.selectAll(type + "." + classnames.replaceAll(" ", ".")).data(ONEDATA).enter().append(type).attr("class", classnames);
                }

                if (id != null) {
                    s.attr("id", id);
                }
                last = s;
            }
        }
    }

    /**
     * Precedence: explicit fills first, then the palette with the given id, then the library
     * default.
     */
    protected static Palette getPalette(String paletteID, ArrayEx<String> fills) {
        Palette colorPalette = getFillPalette(fills);
        if (colorPalette != null) {
            return colorPalette;
        }
        colorPalette = Library.palettes.getPalette(paletteID);
        if (colorPalette != null) {
            return colorPalette;
        }
        return Library.palettes.getDefaultPalette();
    }
    
    protected static Palette getFillPalette(ArrayEx<String> fills) {
        // At least two fills are needed, and any null or empty fill disables the override. Stops
        // are evenly spaced: three fills sit at 0, 0.5 and 1.
        if (fills != null && fills.size()>=2) {
            for (String s : fills) {
                if (s==null || "".equals(s)) return null;
            }
            JSONObject paletteJSON = new JSONObject();
            paletteJSON.put("fillType", "continuous");
            paletteJSON.put("valueType", "normalized");
            int nfills = fills.size();
            JSONArray fillsJSON = new JSONArray();
            for (int i = 0; i<nfills; i++) {
                JSONObject stop = new JSONObject();
                stop.put("at", ((double)i)/(nfills-1.0));
                stop.put("fill", fills.get(i));
                fillsJSON.add(stop);
            }
            paletteJSON.put("fills",fillsJSON);
            return new ContinuousPalette(paletteJSON);
        }
        return null;
    }

    protected static final SingleValueFunction<Object, Object> accessorOf(DataSlotEntry entry) {
        return entry != null ? entry.accessor() : null;
    }

    protected static final SingleValueFunction<Object, Object> domainCheckerOf(List<Object> data, DataSlotEntry entry) {
        if (entry == null)
            return null;
        // Only string-typed entries get a checker; it maps a datum through the entry's scale after
        // the range is set to 1.0 to 2.0. Other types, or a scale that cannot be built, give null.
        if ("string".equals(entry.type())) {
            CoordinateScaleImpl scale = ScaleManager.makeCoordinateScale(data, entry);
            if (scale!=null) {
                scale.range(1.0, 2.0, null, null);
                final AbstractScale<?, ?> sscale = scale.scale();
                return new SingleValueFunction<Object, Object>() {
                    @Override
                    public Object getValue(Object d) {
                        return sscale.getValue(null, d, 0, 0);
                    }                    
                };
            }
            return null;
        } else {
            return null;
        }
    }

    public String message(String key, String alt) {
        return context.message(key, alt);
    }

    protected static void registerBundleSymbols() {
        Rave.svg.symbolCreator(LEGENDLINESYMBOL, new SymbolCreator() {
            public String create(double size) {
                // The path is a closed zigzag polygon scaled by the symbol size: size 36 gives len
                // 3 and l3 1, with fixed offsets of 1.5 and 3 around those points.
                double len = Math.sqrt(size) / 2;
                double l3 = len / 3;
                return "M" + (-len) + "," + len + "L" + (-l3) + "," + (-l3 + 1.5) + " " + (l3) + "," + (l3 + 1.5) + " " + (len) + "," + (-len + 3) + " " + (len) + "," + (-len) + " " + (l3) + "," + (l3 - 1.5) + " "
                        + (-l3) + "," + (-l3 - 1.5) + " " + (-len) + "," + (len - 3) + "Z";
            }
        });
    }

    /**
     * These levels are ordered so that a lower value means more work; starting at
     * UPDATE_RESET_DATA makes the first draw a full reset.
     */
    protected static final int UPDATE_RESET_DATA = 0;
    protected static final int UPDATE_RESET_LAYOUT = 1;
    protected static final int UPDATE_ZOOM = 2;
    protected static final int UPDATE_REDRAW = 3;
    protected static final int UPDATE_NOTHING = 4;

    protected int updateType = UPDATE_RESET_DATA;

    protected int requireUpdate(String property) {
        // Text and style changes to an axis title, gridlines, legend or shadow that is switched
        // off need no update.
        if (property.equals("axis.x.title.text") && isInvisible("axis.x.title.display")) {
            return UPDATE_NOTHING;
        } else if (property.equals("axis.y.title.text") && isInvisible("axis.y.title.display")) {
            return UPDATE_NOTHING;

        } else if (property.equals("axis.x.title.style.fill") && isInvisible("axis.x.title.display")) {
            return UPDATE_NOTHING;
        } else if (property.equals("axis.y.title.style.fill") && isInvisible("axis.y.title.display")) {
            return UPDATE_NOTHING;

        } else if ((property.equals("axis.y.gridlines.style.stroke") || property.equals("axis.y.gridlines.style.stroke-dasharray")) && isInvisible("axis.y.gridlines.display")) {
            return UPDATE_NOTHING;
        } else if ((property.equals("axis.x.gridlines.style.stroke") || property.equals("axis.x.gridlines.style.stroke-dasharray")) && isInvisible("axis.x.gridlines.display")) {
            return UPDATE_NOTHING;
        } else if ((property.equals("axis.y2.gridlines.style.stroke") || property.equals("axis.y2.gridlines.style.stroke-dasharray")) && isInvisible("axis.y2.gridlines.display")) {
            return UPDATE_NOTHING;

        } else if (property.equals("legend.position") && isInvisible("legend.display")) {
            return UPDATE_NOTHING;
        } else if (property.equals("legend.title") && isInvisible("legend.display")) {
            return UPDATE_NOTHING;

        } else if (property.equals("effect.duration") || property.equals("effect.name")) {
            return UPDATE_NOTHING;

        } else if (isInvisible("shadow.display") && property.equals("shadow.style")) {
            return UPDATE_NOTHING;

        } else {
            Property p = context.properties.property(property);
            // An unknown property needs nothing; a known one maps its resetView string to a level,
            // and an unrecognised string maps to a redraw.
            if (p==null) return UPDATE_NOTHING;
            String reset = p.meta().resetView();
            if (reset.equals(RESET_DATA))
                return UPDATE_RESET_DATA;
            else if (reset.equals(RESET_LAYOUT))
                return UPDATE_RESET_LAYOUT;
            else if (reset.equals(RESET_ZOOM))
                return UPDATE_ZOOM;
            else
                return UPDATE_REDRAW;
        }
    }

    private boolean isInvisible(String id) {
        // True only when the value is present and converts to false; a missing property counts as
        // visible.
        Object obj = context.getPropertyValue(id);
        if (obj != null) {
            return !ObjectConverter.toBoolean(obj);
        }
        return false;
    }

    public void checkUpdate(String id) {
        // Example: with a layout reset (1) pending, a property needing only a redraw (3) leaves
        // the level at 1.
        updateType = Math.min(updateType, requireUpdate(id));
    }

    public void reset() {
        updateType = UPDATE_RESET_DATA;
    }

    /**
     * Assigns rather than taking the minimum, so any pending level is replaced.
     */
    public void resetRedraw() {
        updateType = UPDATE_REDRAW;
    }
    
    public void on(String eventName, Controller.BundleEventCallback callback) {
        // empty unless over-ridden
    }
    
    protected void resetLayout() {
        updateType = UPDATE_RESET_LAYOUT;
    }

    protected void setBorder(String width, String color) {
        // The width property is converted to pixels and the color taken as a string. Together they
        // become the stroke style installed on the unhighlight, deselectAll and toggleSelect
        // actions; highlight is left unchanged.
        String borderWidth = context.convertCSSSizeToPixels(context.getPropertyValue(width));
        String borderColor = ObjectConverter.asString(context.getPropertyValue(color));
        OMap<String, Object> style = new OMap<String, Object>();
        style.put("stroke-width", borderWidth);
        style.put("stroke", borderColor);
        context.actions.action(UNHIGHLIGHT_ACTION_NAME).setOperation(OperationsUtil.unhighlight(style));
        context.actions.action("deselectAll").setOperation(OperationsUtil.deselectAll(style));
        context.actions.action("toggleSelect").setOperation(OperationsUtil.toggleSelection(style));

    }
    
    
    /**
     * Wrap an accessor, such that it may be passed a BundleDatum;
     * it will navigate to the original bundle of elements before
     * using the accessor to get the value.
     * @param accessor the original accessor
     * @return wrapper function
     */
    protected static final SingleValueFunction<Object, Object> originalDatumAccessor(final SingleValueFunction<Object,Object> accessor) {      
        return accessor!=null ? new SingleValueFunction<Object, Object>() {
            @Override
            public Object getValue(final Object datum) {
                // The datum is cast to BundleDatum. A null datum or null original data returns
                // null without calling the wrapped accessor.
                Object d = datum!=null ? ((BundleDatum)datum).originalData() : null;
                return d!=null ? accessor.getValue(d) : null;
            }
            
        }: null;    
    }
    
    
    @InlineStringConstant
    protected static final String HIGHLIGHT_ACTION_NAME = "highlight";
    @InlineStringConstant
    protected static final String UNHIGHLIGHT_ACTION_NAME = "unhighlight";
    @InlineStringConstant
    protected static final String TRANSITION_NAME = "transition";
    
}
