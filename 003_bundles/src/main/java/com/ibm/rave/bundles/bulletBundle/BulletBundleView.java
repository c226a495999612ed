/*
 * Renders a bullet chart from the "bulletData" dataset. setup creates the bullet component and
 * hooks default actions on its rects; draw needs setup to have run first. draw builds a color map
 * from the color properties, turns each data row into sorted range and measure lists, and builds a
 * conditional palette for the legend. It then lays out the legend and chart and configures the
 * component with slot accessors, an ordinal row scale and capped sizes before calling it on the
 * element group. The processed lists are kept in two fields, one entry per data row in row order,
 * between processRangeInfo and the component setup.
 */
package com.ibm.rave.bundles.bulletBundle;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.components.BulletComponentDataUtilities.RangeStruct;
import com.ibm.rave.bundles.components.BulletComponentImpl;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.util.Comparator;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.framework.internal.OrdinalCoordinateScale;
import com.ibm.rave.library.palette.Palette;
import com.ibm.rave.library.palette.internal.ConditionalPalette;

import java.util.Iterator;
import java.util.List;

/**
 * The view that does the rendering for the bullet
 *
 */
public class BulletBundleView extends BundleView {

  //Variables
  private BulletComponentImpl _bulletComponent;
  
  //Constants
  private static final String MIN_SLOT = "min";
  private static final String MID_SLOT = "mid";
  private static final String MAX_SLOT = "max";
  private static final String ACTUAL_SLOT = "actual";
  private static final String FORECAST_SLOT = "forecast";
  private static final String PREVIOUS_SLOT = "previous";
  private static final String GOAL_SLOT = "goal";
  private static final String SUBTITLE_SLOT = "subtitle";
  private static final String TITLE_SLOT = "title";

  /**
   * Property keys read from the context. The first six give the colors placed in the color map in
   * draw, the three size keys are each capped at 100 there, and STAGGER is cast to Boolean.
   */
  private static final String GOOD_COLOR = "color.good";
  private static final String SATISFACTORY_COLOR = "color.satisfactory";
  private static final String UNSATISFACTORY_COLOR = "color.unsatisfactory";
  private static final String ACTUAL_COLOR = "color.actual";
  private static final String FORECAST_COLOR = "color.forecast";
  private static final String MARKER_COLOR = "color.marker";
  private static final String CATEGORY_HEIGHT = "bullet.categoryHeight";
  private static final String BULLET_SIZE = "bullet.size";
  private static final String BULLET_MARKER_SIZE = "bullet.markerSize";
  private static final String STAGGER = "effect.delay";
  
  /**
   * Axis keys: the line and label colors go into axisColors as strings, while the title keys go
   * into axisTitleStyle as raw values.
   */
  private static final String TITLE_FONT_SIZE = "axis.title.fontsize";
  private static final String TITLE_FONT_FAMILY = "axis.title.fontfamily";
  private static final String TITLE_COLOR = "axis.title.color";
  private static final String TITLE_VISIBLE = "axis.independent.titleDisplay";
  private static final String AXIS_NICE = "axis.independent.nice";
  private static final String AXIS_LINE_COLOR = "axis.line.color";
  private static final String AXIS_LABEL_COLOR = "axis.label.color";
  private static final String AXIS_LABEL_WRAP = "axis.label.wrap";

  /**
   * Dataset from which draw reads every slot and all rows.
   */
  private static final String BULLET_DATASET = "bulletData";  

  //Stores the duration of the animation
  private int _duration = 0;

  //Stores the RangeInfo objects that are processed from the data model
  private ArrayEx<ArrayEx<RangeStruct>> _processedRangesInfoArray;
  /**
   * Parallel to the ranges field: entry i holds the sorted measures of data row i.
   * processRangeInfo rebuilds it on each draw.
   */
  private ArrayEx<ArrayEx<RangeStruct>> _processedMeasuresInfoArray;
  static final String PADDING = "padding.name";
  static final String RANGES_INFO_RANGES = "rangesLabelsAndColors.ranges";
  static final String RANGES_INFO_COLORS_AND_LABELS = "rangesLabelsAndColors.colorsAndLabels";
  
  /**
   * @param context
   *            The bundle context
   */
  BulletBundleView(BundleContext context) {
    super(context);
    // The component stays null until setup runs, so draw must not be called before setup.
    _bulletComponent = null;
  }

  /**
   * Calls the base setup first, then creates a new bullet component that replaces any earlier one.
   * It registers the default actions on rects inside ".bulletContent", passing a style map that
   * sets a zero stroke width.
   */
  @SuppressWarnings({"unchecked","rawtypes"})
  @Override
  public void setup() {
    super.setup();
    _bulletComponent = new BulletComponentImpl();

    //Set up bullet mouse over events
    OMap<String, Object> style = new OMap();
    style.put("stroke-width", "0px");

    //Hook Events
    BundleUtils.setupDefaultActions(context, ".bulletContent rect", style);
  }
  
  /**
   *
   * Main draw function
   *
   */
  @SuppressWarnings({"deprecation","unchecked","rawtypes"})
  public void draw() {

    // Returns before any drawing when nothing needs updating. It also returns after preDraw if
    // validation fails, leaving the legend and component untouched for this call.
    if (isUpdateNothing()) return;

    //Common pre-draw routines
    preDraw("g.vizlibrary-bullet");

    //Validate the data model for consistency based on needs of this bundle.
    if (!validateDataModel()) return;

    //Get the bullet data
    DataSet dataSet = dataModel.dataset(BULLET_DATASET);

    //get all slots
    DataSlotEntry titleDataAccessor = dataSet.slot(TITLE_SLOT).entry();
    // Each slot entry is looked up once and captured by the accessor functions below. Title and
    // subtitle pass their own accessors; the other seven are combined into arrays.
    DataSlotEntry subtitleDataAccessor = dataSet.slot(SUBTITLE_SLOT).entry();
    DataSlotEntry minDataAccessor = dataSet.slot(MIN_SLOT).entry();
    DataSlotEntry midDataAccessor = dataSet.slot(MID_SLOT).entry();
    DataSlotEntry maxDataAccessor = dataSet.slot(MAX_SLOT).entry();
    DataSlotEntry actualDataAccessor = dataSet.slot(ACTUAL_SLOT).entry();
    DataSlotEntry forecastDataAccessor = dataSet.slot(FORECAST_SLOT).entry();
    DataSlotEntry previousDataAccessor = dataSet.slot(PREVIOUS_SLOT).entry();
    DataSlotEntry goalDataAccessor = dataSet.slot(GOAL_SLOT).entry();

    //get Data
    ArrayEx<Object> data = ObjectConverter.listToArray((List)dataSet.data());

    //Get a Palette
    JSONObject colorMap = new JSONObject();
    // Keys follow two patterns that processRangeInfo matches against capitalized row keys:
    // "range"+Key for ranges and Key+"measure" for measures. "Marker" matches neither, so it only
    // adds a palette fill.
    colorMap.put("rangeMin", context.properties.property(UNSATISFACTORY_COLOR).value());
    colorMap.put("rangeMid", context.properties.property(SATISFACTORY_COLOR).value());
    colorMap.put("rangeMax", context.properties.property(GOOD_COLOR).value());
    colorMap.put("Actualmeasure", context.properties.property(ACTUAL_COLOR).value());
    colorMap.put("Forecastmeasure", context.properties.property(FORECAST_COLOR).value());
    colorMap.put("Marker", context.properties.property(MARKER_COLOR).value());
    // Must run before the component is configured, since it fills the two fields later passed as
    // rangesInfo and measuresInfo.
    processRangeInfo(colorMap, data);

    JSONObject jsonPalette2 = new JSONObject();
    jsonPalette2.put("id", "ConditionalPalette");
    jsonPalette2.put("label", "Conditional Palette");
    jsonPalette2.put("description", "Conditional Palette");
    jsonPalette2.put("icon", "someicon");
    jsonPalette2.put("fillType", "conditional");

    JSONArray fills = new JSONArray();
    jsonPalette2.put("fills", fills);
    Iterator<Object> iterate = colorMap.keySet().iterator();

    // Each color map entry becomes one palette fill whose single value is the key with "range" and
    // "measure" removed. For example, "rangeMin" gives "Min", "Actualmeasure" gives "Actual" and
    // "Marker" stays "Marker". replace removes every occurrence, not only a prefix or suffix.
    while (iterate.hasNext()) {
      JSONObject fill = new JSONObject();
      Object objKey = iterate.next();
      fill.put("fill", colorMap.get(objKey));
      JSONArray values = new JSONArray();
      String key = ObjectConverter.asString(objKey).replace("range", "")
          .replace("measure", "");
      values.add(key);
      fill.put("values", values);
      fills.add(fill);
    }

    // The same palette goes to both the legend and the bullet component.
    Palette colorPalette = new ConditionalPalette(jsonPalette2);

    //Set up the legend component
    boolean useLegend = isShowLegend();
    String legendPosition = getLegendPosition();

    // Only legend slot 0 is configured, with the conditional palette, square shapes, the legend
    // title style properties and an empty formatter list.
    _legends.visible(useLegend).position(legendPosition)
        .setPreExecute(context.getPreExecute())
        .selector(0, context.node.selectAll("g.legend"))
        .palette(0, colorPalette).shape(0, "square")
        .title(0,ObjectConverter.asString(context.getPropertyValue("legend.title")))
        .titleFill(0,ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
        .titleFontSize(0,ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
        .titleFontFamily(0,ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
        .formatterList(0, new ArrayEx<Object>(), "none", null);

    //Layout the chart elements
    prepareLayoutComponent(); // prepare for layout

    //Set the legend as a layout
    prepareLayoutSizables(_layoutComponent, false, false, false, false,
        useLegend);

    //Layout the chart elements
    _legends.preLayout(_layoutComponent);//Set up for layout.
    _layoutComponent.layout();//Do layout.

    // Both rectangles below are read only after layout has run, because they come from its result.
    legendPosition = _layoutComponent.legendPosition();//Get from layout if changed (auto positioning).

    RectStruct elementRect = _layoutComponent.elementRect();//Get rectangle for drawing chart elements.
    RectStruct legendRect = _layoutComponent.legendRect();//Get rectangle for drawing legend.

    //Set Fill Effect
    String effect = getStringProperty("effect.name");
    // _duration comes from the effect name and drives the clip and element-group transitions. The
    // separate "effect.duration" property read below drives the background, component and legend
    // timing.
    _duration = getEffectDuration(effect);
    _clip.clipRect(elementRect).applyTo(_chart.select(".content"))
            .run((Selection) context.node.select("defs").transition()
                .duration(_duration));


    //Set the layout information on the component
    _bulletComponent.width(elementRect.width).height(elementRect.height)
    .x(elementRect.x).y(elementRect.y);

    // set the component range specific properties
    int duration = ObjectConverter.toInt(context.getPropertyValue("effect.duration"));
    int categoryHeight = ObjectConverter.toInt(context.getPropertyValue(CATEGORY_HEIGHT));
    // Each size is capped at 100 but has no lower bound, so 150 becomes 100 while 0 or a negative
    // value passes through unchanged.
    categoryHeight = (categoryHeight <= 100)?categoryHeight:100;
    int bulletSize;
    bulletSize = ObjectConverter.toInt(context.getPropertyValue(BULLET_SIZE));
    bulletSize = (bulletSize <= 100)?bulletSize:100;
    int bulletMarkerSize = ObjectConverter.toInt(context.getPropertyValue(BULLET_MARKER_SIZE));
    bulletMarkerSize = (bulletMarkerSize <= 100)?bulletMarkerSize:100;

    //Draw the plot background
    setBackgroundProperties(elementRect, duration);

    // construct an ordinal scale
    ArrayEx<Object> yDomain = new ArrayEx<Object>(0);
    // The domain is the row indexes, e.g. three rows give [0, 1, 2], so every row gets its own
    // band even if titles repeat.
    for (int i = 0; i < data.size(); i++) {
      yDomain.add(i);
    }

    CoordinateScaleImpl dependentScale = OrdinalCoordinateScale.create(yDomain);
    // The range runs from 0 to the element height, so bands are spread over the drawing rectangle
    // only.
    dependentScale.range(0, elementRect.height, 0.10, 0.0);

    OMap<String, String> axisColors = new OMap<String, String>();
    axisColors.put("axisLineColor",
            ObjectConverter.asString(context.getPropertyValue(AXIS_LINE_COLOR)));
    axisColors.put("labelColor",
            ObjectConverter.asString(context.getPropertyValue(AXIS_LABEL_COLOR)));

    // These values are stored without conversion, unlike the axis colors above, which are turned
    // into strings.
    OMap<String, Object> axisTitleStyle =  new OMap<String, Object>();
    axisTitleStyle.put("titleColor", context.getPropertyValue(TITLE_COLOR));
    axisTitleStyle.put("titleFont", context.getPropertyValue(TITLE_FONT_FAMILY));
    axisTitleStyle.put("titleFontSize", context.getPropertyValue(TITLE_FONT_SIZE));
    axisTitleStyle.put("titleVisible", context.getPropertyValue(TITLE_VISIBLE));

    //dependent scale gets a different nice property value
    _bulletComponent
    .data(data.toArray())
    .titleDataAccessor(titleDataAccessor.accessor())
    .subtitleDataAccessor(subtitleDataAccessor.accessor())
    .rangesDataAccessor(new SingleValueFunction<Object, Object>() {
      @Override
      public Object getValue(Object data) {
        // Each row yields its range values in fixed order min, mid, max, read through the slot
        // entries rather than from the sorted lists.
        return new ArrayEx<Object>(minDataAccessor.getValue(data), midDataAccessor.getValue(data), maxDataAccessor.getValue(data));
      }
    })
    .markersDataAccessor(new SingleValueFunction<Object, Object>() {
      @Override
      public Object getValue(Object data) {
        // Markers are always previous then goal.
        return new ArrayEx<Object>(previousDataAccessor.getValue(data),goalDataAccessor.getValue(data));
      }
    })
    .measuresDataAccessor(new SingleValueFunction<Object, Object>() {
      @Override
      public Object getValue(Object data) {
        // Measures are actual then forecast. Null values are kept here, whereas processRangeInfo
        // drops null measures.
        return new ArrayEx<Object>(actualDataAccessor.getValue(data),
        forecastDataAccessor.getValue(data));
      }
    }).dependentScale(dependentScale,ObjectConverter.toBoolean(context.getPropertyValue(AXIS_NICE)))
        .colorPalette(colorPalette)
        .rangesInfo(_processedRangesInfoArray)
        .measuresInfo(_processedMeasuresInfoArray)
        .duration(duration)
        .categoryHeight(categoryHeight)
        .bulletSize(bulletSize)
        .bulletMarkerSize(bulletMarkerSize)
        .stagger((Boolean)context.getPropertyValue(STAGGER))
        .showAxisLine((Boolean)context.getPropertyValue("axis.independent.visible.line"))
        .showTicks((Boolean)context.getPropertyValue("axis.independent.visible.ticks"))
        .showLabel((Boolean)context.getPropertyValue("axis.independent.visible.tickLabels"))
        .axisColors(axisColors)
        .axisTitleStyles(axisTitleStyle)
        .transition(!"none".equals(effect))
        .wrapAxisLabels((Boolean)context.getPropertyValue(AXIS_LABEL_WRAP));

    // Applies the configured component to the g.element-group node from getGroupStructure inside a
    // transition of _duration. Transitions were enabled above for any effect name other than
    // "none", including a null one.
    _chart.selectAll("g.element-group").transition()
            .duration(_duration).call(_bulletComponent);

    //Render the legend
    _legends.transition(!"none".equals(effect),duration).rectangle(legendRect).draw();

  }

  /**
   * For each data row, which must be a JSONObject, builds one list of ranges and one of measures
   * and appends them to the two fields, which are reset first. Each row key is capitalized and
   * matched against the color map, so "min" becomes "Min" and matches "rangeMin". Keys matching
   * neither pattern, such as title or goal, build a struct that is then dropped.
   */
  private void processRangeInfo(JSONObject colorMap, ArrayEx<Object> data) {
    RangeStruct rangeInfo = null;
    JSONObject bulletData = null;
    Object objKey = null;
    String key = null;

    _processedRangesInfoArray = new ArrayEx<ArrayEx<RangeStruct>>();
    _processedMeasuresInfoArray = new ArrayEx<ArrayEx<RangeStruct>>();
    ArrayEx<Object> rangesArray = data;
    for (int i = 0; i < rangesArray.size(); i++) {
      ArrayEx<RangeStruct> rangeStructs = new ArrayEx<RangeStruct>();
      ArrayEx<RangeStruct> measureStructs = new ArrayEx<RangeStruct>();
      bulletData = (JSONObject) rangesArray.get(i);
      Iterator<Object> iterate = bulletData.keySet().iterator();
      while (iterate.hasNext()) {
        objKey = iterate.next();
        key = ObjectConverter.asString(objKey);
        // Only the first character is uppercased, e.g. "forecast" becomes "Forecast", which
        // matches "Forecastmeasure". The value is read back below with the lowercased key.
        key = key.substring(0, 1).toUpperCase() + key.substring(1);
        rangeInfo = new RangeStruct();
        rangeInfo.label = key;
        // Default color from the plain key; both branches below overwrite it when they match.
        rangeInfo.color = ObjectConverter.toString(colorMap.get(key));
        // Range entries are kept even when their value is null, while measure entries below are
        // kept only with a non-null value.
        if (colorMap.containsKey("range" + key)) {
          rangeInfo.color = ObjectConverter.toString(colorMap.get("range" + key));
          rangeInfo.value = ObjectConverter.asDouble(((JSONObject) data.get(i)).get(key.toLowerCase()));
          rangeStructs.add(rangeInfo);
        }
        if (colorMap.containsKey(key + "measure")) {
          rangeInfo.color = ObjectConverter.toString(colorMap.get(key + "measure"));
          rangeInfo.value = ObjectConverter.asDouble(((JSONObject) data.get(i)).get(key.toLowerCase()));
          if (rangeInfo.value != null) {
            measureStructs.add(rangeInfo);
          }
        }
      }
      // Sort arrays from largest to smallest value
      rangeStructs = rangeStructs.slice().sort(new Comparator<RangeStruct>() {
        @Override
        public int compare(RangeStruct a, RangeStruct b) {
          // Orders values from largest to smallest: a comes first when b is less than a, and equal
          // values return 0. For example, 10, 30, 20 sort to 30, 20, 10.
          return Lang.lessThan(b.value,a.value) ? -1 : Lang.greaterThan(b.value,a.value) ? +1 : 0;
        }
      });
      // Example: the row {min:10, mid:20, max:30, actual:25, forecast:28} gives ranges Max 30, Mid
      // 20, Min 10 and measures Forecast 28, Actual 25.
      measureStructs = measureStructs.slice().sort(new Comparator<RangeStruct>() {
        @Override
        public int compare(RangeStruct a, RangeStruct b) {
          return Lang.lessThan(b.value,a.value) ? -1 : Lang.greaterThan(b.value,a.value) ? +1 : 0;
        }
      });
      // Both lists are appended for every row, even when empty, so indexes stay aligned with the
      // data rows and the ordinal domain.
      _processedRangesInfoArray.add(rangeStructs);
      _processedMeasuresInfoArray.add(measureStructs);
    }
  }
  
  
  /**
   * Element tree for the chart, in which entries between "(" and ")" sit under the entry just
   * before them. draw selects these names: "defs" for the clip transition, "g.content" for
   * clipping, "g.element-group" for the component and "g.legend" for the legend.
   */
  @Override
   protected String[] getGroupStructure() {
      return new String[] {
            "defs",
            "g.vizlibrary vizlibrary-bullet",
            "(",
               "rect.background chart",
               "g.chart",
               "(",
                  "g.content",
                  "(",
                     "rect.background elements",
                     "g.elements",
                     "(",
                     "g.element-group",
                     "(",
                     "g.bullet-elements",
                     ")",
                     ")",
                  ")",
               ")",
               "g.legends",
               "(",
               "g.legends-layout",
               "g.legend",
               ")",
            ")"
         };
   }

}
