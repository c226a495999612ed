/*
 * Draws either one dial or a grid of dials, one per category, from the dataset "data", plus a
 * colour legend. On a full update (updateType 0) draw reads the slots, rows and accessors; on
 * updates of type 0 or 1 it redoes the layout of chart and legend. It then groups rows by
 * category, keeps one DialComponentImpl per dial, and configures and runs each one on its scene
 * group. lastChart records whether the previous draw was single or multi, so leftover elements are
 * cleared when the mode switches. The hover listeners use categoryIndMap to send the hovered datum
 * to the labels of the matching dial.
 */
package com.ibm.rave.bundles.dialBundle;

import com.ibm.rave.bundles.components.DialComponentImpl;
import com.ibm.rave.bundles.data.DialDatum;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorEventListener;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.ActionImpl;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlot;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

public class DialView extends BundleView {
   private static final String DATASET_DIAL = "data";
   
   private static final String DATASLOT_COLOR = "color";
   
   /**
    * Mode used by the previous draw; draw compares it with the current mode to decide whether old
    * elements must be removed and the first dial's firstRender called.
    */
   private static final String LASTCHART_NONE = "none";
   private static final String LASTCHART_ONE = "one";
   private static final String LASTCHART_MULTI = "multi";

   
   /**
    * One component per drawn dial, at the same index as its entry in categories. Length is 1
    * without a category slot, and 0 when a category slot exists but there are no rows.
    */
   private DialComponentImpl[] _dialComponents;
   /**
    * categories lists category names in first-seen order, and categoryIndMap maps each name to its
    * index. Both are null in single-dial mode, which the hover listeners test to pick a dial.
    */
   String[] categories;
   OMap<String, Integer> categoryIndMap;
   
   private DataSlotEntry categorySlot;
   private DataSlotEntry labelSlot;
   private DataSlotEntry colorSlot;
   private DataSlotEntry valueSlot;
   private DataSlotEntry maxValueSlot;
   private DataSlotEntry keySlot;
   
   /**
    * Read the colour and category from a DialDatum. They are built only on full updates and are
    * null when the matching slot is absent.
    */
   private SingleValueFunction<Object, Object> colorAccessor;
   private SingleValueFunction<Object, Object> categoryAccessor;
   
   /**
    * Raw rows, captured only on full updates and reused by later partial redraws.
    */
   private ArrayEx<Object> _data;
   
   /**
    * Computed only when updateType is 0 or 1, then reused by lighter updates and by
    * setBackgroundProperties.
    */
   private RectStruct chartRect;
   private RectStruct legendRect;
   
   private String lastChart = LASTCHART_NONE;
   
   DialView(BundleContext context) {
      super(context);
   }
   
   @Override
   public void setup() {
      super.setup();
      
      // Installs the default actions on chart element shapes, after the base setup has run.
      BundleUtils.setupDefaultActions(context, ".chart .element-shape", null);
   }
   
   @Override
   protected boolean isZoomSupported() {
      return false;
   }
   
   public void draw() {
      if (this.isUpdateNothing()) {
         // Nothing to do, we can exit now
         return;
      }
      
      this.preDraw("g.vizlibrary-dial");
      
      // Nothing is drawn when the data model fails validation.
      if(!this.validateDataModel()) {
         return;
      }
      
      // Rebinds the highlight, unhighlight and deselect listeners on every draw, so they use the
      // current border width and colour.
      this.setActionsWithBorder();
      
      String effect = this.getStringProperty("effect.name");
      // The effect name also controls the legend: transitions are switched off when it is "none".
      int transitionDur = this.getEffectDuration(effect);
      
      // Handle data.
      DataSet dataSet = dataModel.dataset(DATASET_DIAL);
      DataSlot color = dataSet.slot(DATASLOT_COLOR);
      // Only a full update (type 0) refreshes slots, rows and accessors; every other update type
      // reuses what the last full update stored.
      if (this.updateType == 0) {
         this.categorySlot = dataSet.slot("category").entry();
         this.labelSlot = dataSet.slot("label").entry();
         this.colorSlot = color.entry();
         this.valueSlot  = dataSet.slot("value").entry();
         this.maxValueSlot  = dataSet.slot("maxValue").entry();
         this.keySlot = dataSet.slot("key").entry();
         
         // A dial needs a value slot and at least one of the label or category slots.
         if ((this.labelSlot != null || this.categorySlot != null) && this.valueSlot != null) {
            // The data slots are valid.
         }
         else {
            // A needed data slot is not defined.  Return.
            return;
         }
         
         if (this.colorSlot == null && this.valueSlot != null) {
            // When there is no colour slot, the colour slot takes the value slot's label.
            color.overrideLabel(this.valueSlot.label());
         }
   
         // Converts the dataset rows into an ArrayEx; this array is the only row source for the
         // rest of the method.
         this._data = ObjectConverter.listToArray((List) dataSet.data());
         
         // deselect all selection by default
         context.actions.action("deselectAll").call(new Object[] { context.node.selectAll(".element-shape") });
         
         // Set up accessors for color slot and category slot
         // (and only if the slot is valid).
         if (this.colorSlot != null) {
            this.colorAccessor = new SingleValueFunction<Object, Object>() {
               public Object getValue(Object data) {
                  return ((DialDatum) data).color();
               }
            };
         }
         else {
            this.colorAccessor = null;
         }
         
         if (this.categorySlot != null) {
            this.categoryAccessor = new SingleValueFunction<Object, Object>() {
               public Object getValue(Object data) {
                  return ((DialDatum) data).category();
               }
            };
         }
         else {
            this.categoryAccessor = null;
         }
      }
      
      Palette colorPalette = this.getPalette();
      // The palette is configured on every draw, partial updates included, from the colour slot,
      // its accessor and the null-colour property.
      colorPalette.setData(dataSet, DATASLOT_COLOR);
      colorPalette.setAccessor(this.colorAccessor);
      colorPalette.setNullColor(this.getStringProperty("color.null"));
      
      boolean showLegend = this.isShowLegend();
      String legendPosition = this.getLegendPosition();
         
      _legends.visible(showLegend)
              .position(legendPosition)
              .transition(!"none".equals(effect), transitionDur)
              .setPreExecute(context.getPreExecute())
              .selector(0, context.node.selectAll("g.legend"))
              .palette(0, colorPalette)
              .shape(0, "square")
              .title(0, context.getDataSlotLabel("legend.title", this.colorSlot))
              .titleFill(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
              .titleFontSize(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
              .titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
              .setDataSlot(0, this.colorSlot);
      
      // If the shown legend state differs from the requested one, the layout is stale. The update
      // is therefore raised to type 1, so the block below recomputes the rectangles.
      boolean legendVisibilityChanged = _legends.anyVisible() != showLegend;
      
      if (legendVisibilityChanged) {
         this.updateType = 1;
      }
      
      if (this.updateType <= 1) {
         this.prepareLayoutComponent();
         this.prepareLayoutSizables(this._layoutComponent, false, false, false, false, showLegend);
         
         this._legends.preLayout(this._layoutComponent);
         
         this._layoutComponent.layout();
      
         // The layout may move the legend, so its final position is read back and applied before
         // the legend is drawn.
         legendPosition = this._layoutComponent.legendPosition();
         this._legends.position(legendPosition);
         
         this.chartRect = this._layoutComponent.elementRect();
         this.legendRect = this._layoutComponent.legendRect();
         
         // Clips the chart area to the new chart rectangle inside the defs node.
         this._clip.clipRect(this.chartRect).applyTo(this._chart.select(".cliparea")).run((Selection) context.node.select("defs"));
      }
      
      this._legends.rectangle(this.legendRect).draw();
      
      // Element labels use the label slot's formatter, and fall back to the category slot's
      // formatter when there is no label slot.
      ValueFunction<Object, String> labelCustomFormatter = this.context.getCustomFormatterForElementLabels(this.labelSlot);
      if (this.labelSlot == null) {
         labelCustomFormatter = this.context.getCustomFormatterForElementLabels(this.categorySlot);
      }
      // Localized dial texts, with English defaults when no message is defined.
      String currentlyReached = this.context.message("currently.reached", "currently reached");
      String reachedOverTarget = this.context.message("reached.over.target", "reached over target");
      
      Object[] dataArray = _data.toArray();
      
      OMap<Object, ArrayEx<Object>> categoryMap = new OMap<Object, ArrayEx<Object>>();
      
      if (this.categorySlot != null) {
         OMap<String, Integer> catIndMap = new OMap<String, Integer>();
         
         // Switching from single to multi fades out and removes every child of the element group,
         // and calls firstRender on the existing first dial.
         if (LASTCHART_ONE.equals(this.lastChart)) {
            this._chart.selectAll("g.element-group").selectAll("*").transition().duration(transitionDur).attr("opacity", 0).remove();
            this._dialComponents[0].firstRender();
         }
         this.lastChart = LASTCHART_MULTI;
         
         int numCategories = 0;
         // Groups rows by category value in first-seen order; category values are cast to String.
         // For example, rows r0=A, r1=B, r2=A give catIndMap {A:0, B:1} and categoryMap
         // {A:[r0,r2], B:[r1]}.
         for (Object datum : dataArray) {
            Object key = this.categorySlot.getValue(datum);
            if (!categoryMap.containsKey(key)) {
               catIndMap.put((String) key, numCategories++);
               
               ArrayEx<Object> categoryData = new ArrayEx<Object>();
               categoryData.add(datum);
               categoryMap.put(key, categoryData);
            }
            else {
               ArrayEx<Object> categoryData = categoryMap.get(key);
               categoryData.add(datum);
            }
         }
         
         this.categories = new String[numCategories];
         // Inverts catIndMap, so categories[index] holds the name with that index.
         for (String key : catIndMap.keySet()) {
            this.categories[catIndMap.get(key)] = key;
         }
         
         // The previous map is passed so that, when the dial count changes, a dial whose category
         // still exists moves to its new index. With an unchanged count the array is kept by
         // position. The new map is stored only after the call, because the resize needs both
         // maps.
         this.resizeDialComponents(numCategories, this.categories, (OMap<String, Integer>) this.categoryIndMap, catIndMap);
         this.categoryIndMap = catIndMap;
         
         // An empty row set in category mode yields zero dials, and nothing is drawn here.
         if (this._dialComponents.length > 0) {
            
            RectStruct[] subChartRects = subdivideChartRect(this.chartRect, numCategories);
            
            final DialView self = this;
            // Data join on category names. New names get a group classed "category cat-<index>",
            // and groups for names that are gone fade out and are removed.
            Selector categoryCharts = this._chart.selectAll("g.element-group").selectAll(".category").data(this.categories);
            categoryCharts.enter().append("g")
                           .attr("class", new ValueFunction<SceneNode, String>() {
                              public String getValue(SceneNode context, Object data, int index, int groupIndex) {
                                 return "category cat-" + self.categoryIndMap.get((String) data);
                              }
                           });
            Rave.transition((Selection) categoryCharts.exit()).attr("opacity", 0).remove();
            
            
            double maxValue = ObjectConverter.toDouble(this.context.getPropertyValue("maxValue"));
            // One maximum is computed by the first dial from all rows and the maxValue property,
            // then passed to every dial, so all category dials get the same maximum.
            maxValue = this._dialComponents[0].calculateMaxValue(this.makeDatum(dataArray), maxValue);
            
            int i = 0;
            for (String category : this.categories) {
               // The lookup cannot miss, because every entry in categories was taken from
               // categoryMap's keys.
               Object[] categoryDataArray = categoryMap.get(category).toArray();
               
               this._dialComponents[i].dialData(this.makeDatum(categoryDataArray))
                                      .bounds(subChartRects[i])
                                      .colorPalette(colorPalette)
                                      .currentlyReached(currentlyReached)
                                      .reachedOverTarget(reachedOverTarget)
                                      .valueCustomFormatter(labelCustomFormatter)
                                      .transitionDur(transitionDur)
                                      .minFontSize(getCSSSizeToPixelNumber("minFontSize"))
                                      .showAsPercentage(this.getBooleanProperty("showAsPercentage"))
                                      .roundedEnds(this.getBooleanProperty("roundedEnds"))
                                      .startAngle(ObjectConverter.toDouble(this.context.getPropertyValue("startAngle")))
                                      .maxValue(maxValue)
                                      .categoryDial(true)
                                      .paddingColor(this.getStringProperty("paddingColor"))
                                      .backRingColor(this.getStringProperty("backRingColor"))
                                      .dialWidth(this.getCSSSizeToPixelNumber("dialWidth"))
                                      .dialPadding(this.getCSSSizeToPixelNumber("dialPadding"))
                                      .valueColor(this.getStringProperty("valueColor"))
                                      .valueSize(this.getCSSSizeToPixelNumber("valueSize"))
                                      .valueFont(this.getStringProperty("valueFont"))
                                      .centerRadius(this.getCSSSizeToPixelNumber("centerRadius"))
                                      .centerPaddingRadius(this.getCSSSizeToPixelNumber("centerPaddingRadius"))
                                      .centerBackgroundRadius(this.getCSSSizeToPixelNumber("centerBackgroundRadius"))
                                      .proportionalWidths(this.getBooleanProperty("proportionalWidths"))
                                      .borderWidth(this.context.convertCSSSizeToPixels(this.context.getPropertyValue("borderWidth")))
                                      .borderColor(ObjectConverter.asString(this.context.getPropertyValue("borderColor")))
                                      .centerColor(this.getStringProperty("centerColor"));
               
               // Runs dial i on the group classed cat-i, then advances i. This matches the order
               // of categories and the index used in the class names.
               this._chart.selectAll("g.cat-" + i).transition().duration(transitionDur).call(this._dialComponents[i++]);
            }
         }
         
      }
      else {
         // Single-dial mode clears the category state, so the hover listeners fall back to dial 0.
         this.categories = null;
         this.categoryIndMap = null;
         
         this.resizeDialComponents(1, null, null, null);
         
         if (this._dialComponents.length > 0) {
            // Switching from multi to single removes the per-category groups and calls firstRender
            // on the kept first dial.
            if (LASTCHART_MULTI.equals(this.lastChart)) {
               this._chart.selectAll("g.element-group").selectAll(".category").remove();
               this._dialComponents[0].firstRender();
            }
            this.lastChart = LASTCHART_ONE;
            
            this._dialComponents[0].dialData(this.makeDatum(dataArray))
                                   .bounds(this.chartRect)
                                   .colorPalette(colorPalette)
                                   .currentlyReached(currentlyReached)
                                   .reachedOverTarget(reachedOverTarget)
                                   .valueCustomFormatter(labelCustomFormatter)
                                   .transitionDur(transitionDur)
                                   .minFontSize(getCSSSizeToPixelNumber("minFontSize"))
                                   .showAsPercentage(this.getBooleanProperty("showAsPercentage"))
                                   .roundedEnds(this.getBooleanProperty("roundedEnds"))
                                   .startAngle(ObjectConverter.toDouble(this.context.getPropertyValue("startAngle")))
                                   .maxValue(ObjectConverter.toDouble(this.context.getPropertyValue("maxValue")))
                                   .paddingColor(this.getStringProperty("paddingColor"))
                                   .backRingColor(this.getStringProperty("backRingColor"))
                                   .dialWidth(this.getCSSSizeToPixelNumber("dialWidth"))
                                   .dialPadding(this.getCSSSizeToPixelNumber("dialPadding"))
                                   .valueColor(this.getStringProperty("valueColor"))
                                   .valueSize(this.getCSSSizeToPixelNumber("valueSize"))
                                   .valueFont(this.getStringProperty("valueFont"))
                                   .centerRadius(this.getCSSSizeToPixelNumber("centerRadius"))
                                   .centerPaddingRadius(this.getCSSSizeToPixelNumber("centerPaddingRadius"))
                                   .centerBackgroundRadius(this.getCSSSizeToPixelNumber("centerBackgroundRadius"))
                                   .proportionalWidths(this.getBooleanProperty("proportionalWidths"))
                                   .borderWidth(this.context.convertCSSSizeToPixels(this.context.getPropertyValue("borderWidth")))
                                   .borderColor(ObjectConverter.asString(this.context.getPropertyValue("borderColor")))
                                   .centerColor(this.getStringProperty("centerColor"));
            
            // The single dial runs on the element group itself rather than on a category group.
            this._chart.selectAll("g.element-group").transition().duration(transitionDur).call(this._dialComponents[0]);
         }
         
      }
      
      this.resetUpdate();
      
      // With no dials, any elements left from an earlier draw are cleared.
      if (this._dialComponents.length == 0) {
         this._chart.selectAll("g.element-group").selectAll("*").remove();
      }
      
      // Tags element shapes and legend shapes with the bundle-shape class.
      this._chart.selectAll(".element-shape").classed("bundle-shape", true);
      this._chart.selectAll(".legendShape").classed("bundle-shape", true);
      
      this.setBackgroundProperties(chartRect, transitionDur);
   }
   
   /**
    * Wraps each row in a DialDatum, using values read through the slots set on the last full
    * update; a missing optional slot gives null. The value slot is read without a check, which
    * relies on draw having stopped earlier when that slot was missing. Category and label values
    * are cast to String.
    */
   DialDatum[] makeDatum(Object[] dataArray) {
      ArrayEx<DialDatum> dialData = new ArrayEx<DialDatum>();
      for (int i = 0; i < dataArray.length; ++i) {
         String category = this.categorySlot != null ? (String) this.categorySlot.getValue(dataArray[i]) : null;
         String label = this.labelSlot != null ? (String) this.labelSlot.getValue(dataArray[i]) : null;
         Object color = this.colorSlot != null ? this.colorSlot.getValue(dataArray[i]) : null;
         Number value = (Number) this.valueSlot.getValue(dataArray[i]);
         Number maxValue = this.maxValueSlot != null ? (Number) this.maxValueSlot.getValue(dataArray[i]) : null;
         Object key = this.keySlot != null ? this.keySlot.getValue(dataArray[i]) : null;
         
         DialDatum datum = new DialDatum(dataArray[i], category, label, color, value, maxValue, key);
         
         dialData.add(datum);
      }
      
      // Result length equals the number of rows, in row order.
      DialDatum[] dialDatums = new DialDatum[dataArray.length];
      return dialData.toArray(dialDatums);
   }
   
   /**
    * Keeps _dialComponents at size entries. The first call creates fresh components, and an
    * unchanged size leaves the array untouched. Otherwise single mode keeps entry 0. Category mode
    * carries components over by name from oldCatMap to their newCatMap index, and fills any gap
    * with a new component. Example: old {A:0, B:1}, new categories [B, C, A] gives new[0]=old[1],
    * new[2]=old[0] and a fresh new[1].
    */
   private void resizeDialComponents(int size, String[] categories, OMap<String, Integer> oldCatMap, OMap<String, Integer> newCatMap) {
      if (this._dialComponents == null) {
         this._dialComponents = new DialComponentImpl[size];
         
         for (int i = 0; i < size; ++i) {
            this._dialComponents[i] = new DialComponentImpl();
         }
      }
      else if (size != this._dialComponents.length){
         DialComponentImpl[] newDials = new DialComponentImpl[size];
         
         if (size == 1 && categories == null) {
            if (this._dialComponents[0] != null) {
               newDials[0] = this._dialComponents[0];
            }
            else {
               newDials[0] = new DialComponentImpl();
            }
         }
         else {
            // No previous map means the previous draw was single mode, so its dial becomes the
            // first category's dial.
            if (oldCatMap == null) {
               if (this._dialComponents[0] != null) {
                  newDials[0] = this._dialComponents[0];
               }
            }
            else {
               for (int i = 0; i < size; ++i) {
                  if (oldCatMap.containsKey(categories[i])) {
                     newDials[newCatMap.get(categories[i])] = this._dialComponents[oldCatMap.get(categories[i])];
                  }
               }
            }
            
            for (int i = 0; i < size; ++i) {
               if (newDials[i] == null) {
                  newDials[i] = new DialComponentImpl();
               }
            }
         }
         
         this._dialComponents = newDials;
      }
   }
   
   /**
    * Binds three listeners. Mouseenter on chart shapes highlights the shape and shows the datum in
    * its dial's labels. Mouseout on dial-group shapes unhighlights with the border style and
    * clears the labels. Click or touch on backgrounds resets every shape's border style, opacity
    * and selected flag.
    */
   protected void setActionsWithBorder() {
      final DialView self = this;
      
      String borderWidth = this.context.convertCSSSizeToPixels(this.context.getPropertyValue("borderWidth"));
      Object v = this.getProperty("borderColor");
      final String borderColor = v == null ? null : ObjectConverter.toString(v);
      
      // Built once per call and captured by the unhighlight and deselect listeners, so it holds
      // the border values of the draw that bound them.
      final OMap<String, Object> style = new OMap<String, Object>();
      style.put("stroke-width", borderWidth);
      style.put("stroke", borderColor);
      final ActionImpl highlightAction = this.context.actions.action("highlight");
      final ActionImpl unhighlightAction = this.context.actions.action("unhighlight");
      final ActionImpl deselectAllAction = this.context.actions.action("deselectAll");
      
      SelectorEventListener<Event> highlightEventListener = new SelectorEventListener<Event>() {
         @Override
         public void onEvent(SceneNode sceneNode, Object data, int index, int groupIndex, Event event) {
            highlightAction.call(new Object[] { Rave.select(sceneNode) });
            
            // The listeners read categoryIndMap and _dialComponents at event time, so they follow
            // the latest draw. In category mode the datum's category chooses the dial.
            if (self.categoryIndMap != null) {
               String category = (String) self.categoryAccessor.getValue(data);
               int catIndex  = self.categoryIndMap.get(category);
               
               self._dialComponents[catIndex].setLabels(data);
            }
            else {
               self._dialComponents[0].setLabels(data);
            }
         }
      };
      
      // Each action gets a bind function with the listener and an unbind function that passes null
      // for the same selector and events.
      highlightAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".chart .element-shape",
            new String[] {"mouseenter.default"}, highlightEventListener));
      highlightAction.setUnbindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".chart .element-shape",
            new String[] {"mouseenter.default"}, null));
      
      SelectorEventListener<Event> unhighlightEventListener = new SelectorEventListener<Event>() {
         @Override
         public void onEvent(SceneNode sceneNode, Object data, int index, int groupIndex, Event event) {
            unhighlightAction.call(new Object[] { Rave.select(sceneNode), style });
            
            if (self.categoryIndMap != null) {
               String category = (String) self.categoryAccessor.getValue(data);
               int catIndex  = self.categoryIndMap.get(category);
               
               self._dialComponents[catIndex].setLabels(null);
            }
            else {
               self._dialComponents[0].setLabels(null);
            }
         }
      };
      
      unhighlightAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".dial-group .element-shape",
            new String[] {"mouseout.default"}, unhighlightEventListener));
      unhighlightAction.setUnbindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".dial-group .element-shape",
            new String[] {"mouseout.default"}, null));
      
      SelectorEventListener<Event> deselectAllEventListener = new SelectorEventListener<Event>() {
         @Override
         public void onEvent(SceneNode sceneNode, Object data, int index, int groupIndex, Event event) {
            ((Selector) self.context.node.selectAll(".element-shape").style(style)).style("opacity", 1).property("selected", null);
         }
      };
      
      deselectAllAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".backgrounds, .background",
            new String[] {"click.default", "touchstart.default"}, deselectAllEventListener));
      deselectAllAction.setUnbindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".backgrounds, .background",
            new String[] {"click.default", "touchstart.default"}, null));
   }
   
   /**
    * Splits the chart into a grid of equal cells. It starts from the square side chosen by
    * getTileSize, then drops a row or a column while the smaller grid still holds numDivisions
    * cells. Cells are produced row by row, left to right. With a 400x200 rectangle and 3
    * divisions, the side is 133, giving 3 columns and 1 row of 133.3x200 cells.
    */
   private RectStruct[] subdivideChartRect(RectStruct currentRect, int numDivisions) {
      
      double width = currentRect.width;
      double height = currentRect.height;
      
      int tileSize = getTileSize(width, height, numDivisions);
      
      // Whole tiles that fit along each axis; the casts truncate.
      int horizCount = (int) (width / tileSize);
      int vertCount = (int) (height  / tileSize);
      
      boolean adjustTiling = true;
      
      double subWidth = currentRect.width / horizCount;
      double subHeight = currentRect.height / vertCount;
      
      // Each pass trims along the axis whose cells are currently smaller: when cells are narrower
      // than they are tall, a row goes, otherwise a column. The loop ends at the first pass where
      // removing one would leave fewer than numDivisions cells.
      while (adjustTiling) {
         if (subWidth < subHeight) {
            if (horizCount * (vertCount - 1) >= numDivisions) {
               vertCount--;
               subHeight = currentRect.height / vertCount;
               continue;
            }
         }
         else {
            if ((horizCount - 1) * vertCount >= numDivisions) {
               horizCount--;
               subWidth = currentRect.width / horizCount;
               continue;
            }
         }
         
         adjustTiling = false;
      }
      
      ArrayEx<RectStruct> newChartRects = new ArrayEx<RectStruct>();
      
      double y = currentRect.y;
      for (int i = 0; i < vertCount; ++i) {
         double x = currentRect.x;
         for (int j = 0; j < horizCount; ++j) {
            RectStruct newRect = new RectStruct(x, y, subWidth, subHeight);
            newChartRects.add(newRect);
            
            x += subWidth;
         }
         
         y += subHeight;
      }
      
      RectStruct[] subRects = new RectStruct[numDivisions];
      return newChartRects.toArray(subRects);
   }
   
   /**
    * Picks an integer square side so that about tileCount squares fit in width by height. It
    * starts from the ideal grid xf by yf, whose product is tileCount at the rectangle's aspect,
    * floors each count to at least 1, and counts how many squares of the resulting side fit.
    * Example with 400x200 and 3 tiles: xf is about 2.45, so the counts are 2 and 1 and the side is
    * 200. That fits only 2 tiles, so the fallback below gives side 133.
    */
   private static int getTileSize(double width, double height, int tileCount) {
      double aspect = height / width;
      
      // Start with a guess
      double xf = Math.sqrt(tileCount / aspect);
      double yf = xf * aspect;
      
      int xCount = (int) Math.max(1, Math.floor(xf));
      int yCount = (int) Math.max(1, Math.floor(yf));
      
      int xSize = (int) Math.floor(width / xCount);
      int ySize = (int) Math.floor(height / yCount);
      
      int tileSize = Math.min(xSize, ySize);
      
      xCount = (int) Math.floor(width / tileSize);
      yCount = (int) Math.floor(height / tileSize);
      
      if (xCount * yCount >= tileCount) {
         // The guess was fine, nothing left to do
      }
      else {
         // We need  better guess
         if ((xCount + 1) * yCount < tileCount && xCount * (yCount + 1) < tileCount) {
            // Adding one tile on a single axis is not enough, so add one on both axes
            xSize = (int) Math.floor(width / (xCount + 1));
            ySize = (int) Math.floor(height / (yCount + 1));
            
            tileSize = Math.min(xSize, ySize);
         }
         else {
            // Fit as many as possible in either axis:
            // allocate the best fit for the tile size for each axis and then pick the bigger one
            
            int testX = (int) Math.ceil(((double) tileCount) / yCount);
            int testY = (int) Math.ceil (((double) tileCount) / xCount);
            
            // in either case take the minimum dimension ...
            xSize = (int) Math.min(Math.floor(width / testX), Math.floor(height / yCount));
            ySize = (int) Math.min(Math.floor(width / xCount), Math.floor(height / testY));
            
            // ... then take the maximum of those
            
            tileSize = Math.max(xSize, ySize);
         }
      }
      
      return tileSize;
   }
   
   @Override
   protected String[] getGroupStructure() {
      // Scene tree for the view, where entries between "(" and ")" nest under the entry before
      // them. draw selects g.element-group for the dials and g.legend for the legend.
      return new String[] {"defs", "g.vizlibrary vizlibrary-dial", 
                                  "(", 
                                  "rect.background chart", 
                                  "g.chart", 
                                  "(", 
                                  "g.content", 
                                  "(", 
                                  "g.gridlines", 
                                  "(", 
                                  "g.grid left", 
                                  "g.grid bottom", 
                                  ")", 
                                  "rect.background elements", 
                                  "g.elements", 
                                  "(", 
                                  "g.element-group", 
                                  ")", 
                                  ")", 
                                  ")", 
                                  "g.legends", 
                                  "(", 
                                  "g.legends-layout", 
                                  "g.legend", 
                                  ")", 
                                  ")"};
   }
}
