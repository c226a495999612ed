/*
 * Turns flat data rows into per-group line series and works out percentage values for point
 * labels. buildLines groups rows by the group accessor into LineDatum objects, then fills each
 * point's share of its x category and of its own line. buildLinesForStacking instead nests rows by
 * x and then by group, so every group gets exactly one point per x value and gaps are filled with
 * zero. sortLines reorders each line's points by scale position, and the two static collectors
 * gather subsets of points across all lines. Each LineDatum keeps three lists that must stay
 * index-aligned, so points should only be added through addPoint and reordered through sort.
 */
package com.ibm.rave.bundles.data;

import com.ibm.rave.bundles.data.PointDataUtilities.PointDatum;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.arrays.Entry;
import com.ibm.rave.core.arrays.Nest;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.collections.OSet;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.util.Comparator;
import com.ibm.rave.library.framework.internal.BundleDatum;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;

import java.util.List;

/* Data structures and utilities for the LineBundle */
public class LineDataUtilities {
	
	/**
	 * One series of points that share a group value; the series with a null group holds the rows
	 * that have no group.
	 */
	public static class LineDatum implements BundleDatum {
	
	    /**
	     * Null for the shared series of ungrouped rows.
	     */
	    public final String group;
	    /**
	     * Each entry is a two-element [x, y] list, at the same index as the matching entries in
	     * _pointData and _originalData.
	     */
	    public final ArrayEx<ArrayEx<Object>> points;
	
	    
	    /**
	     * Package-private, so lines are only created by the builders in this package.
	     */
	    LineDatum(String group) {
	
	        this.group = group;
	
	        points = new ArrayEx<ArrayEx<Object>>();
	        _pointData = new ArrayEx<PointDatum>();
	        _originalData = new ArrayEx<Object>();
	    }
	    
	   /**
	    * Returns the list of source rows behind every point of the line, not a single row.
	    */
	   public Object originalData(){
		   return _originalData;
	   }
	   public List<Object> originalDataList(){
		   return _originalData;
	   }
	
	    /**
	     * Appends one entry to each of the three parallel lists, so the new point has the same
	     * index in all of them; y is stored as given and may be null.
	     */
	    void addPoint(Object originalData, Object x, Object y) {
	    	PointDatum point = new PointDatum();
	    	point._x=x;
	    	point._y=y;
	    	point._originalData=originalData;
	    	points.add(new ArrayEx<Object>(new Object[] { x, y }));
	    	_pointData.add(point);
	    	_originalData.add(originalData);
	    }
	         
	  
	
	    /**
	     * Sorts _pointData, then copies x, y and the source row back by index into the existing
	     * pair lists and _originalData. Without the copy-back, points and _originalData would stay
	     * in insertion order while _pointData is sorted. The pair objects are reused rather than
	     * replaced.
	     */
	    void sort(Comparator<PointDatum> comp) {
	         _pointData.sort(comp);
	         int N=_pointData.size();
	         for (int i=0;i<N;i++){
	        	 PointDatum d = _pointData.get(i);
	        	 
	        	 ArrayEx<Object> p = points.get(i);
	        	 p.set(0,d._x);
	        	 p.set(1, d._y);
	        	 
	        	 _originalData.set(i, d._originalData);
	         }
	        
	    }
	    
	   
	    /**
	     * Appends every point with a non-null y to the caller's list, so one list can gather
	     * points from many lines.
	     */
	    void getLineWithPoints(ArrayEx<PointDatum> result){
	    	for (PointDatum point : _pointData) {
	    		if (point._y!=null){
	    			result.add(point);
	    		}
	    	}
	    }
	    /**
	     * Appends each point with a non-null y whose previous and next points both have a null y;
	     * the first point counts as having a null before it, and the last as having a null after
	     * it. Example: y values 4, null, 7, null add 4 and 7, while 4, 5 add nothing.
	     */
	    void getNPNPoints(ArrayEx<PointDatum> result){
	    	Object lastY = null;
	    	int N=_pointData.size();
	    	for (int i=0;i<N;i++){
	    		PointDatum point = _pointData.get(i);
	    		if (point._y!=null){
	    			Object nextY=(i<N-1)?_pointData.get(i+1)._y:null;
	        		if (lastY==null && nextY==null){
	        			result.add(point);
	        		}
	    		}
	    		// Updated for every point, null or not, so it always holds the y of the point just
	    		// before the next one.
	    		lastY=point._y;
	    		
	    	}
	    	
	    	
	    }
	
	 
	    // used to sort points
	    private final ArrayEx<PointDatum> _pointData;

	    /**
	     * Source row of each point, index-aligned with points and _pointData; this list is also
	     * what originalData returns.
	     */
	    private final ArrayEx<Object> _originalData;
	    
	    
	}

	
	
    /**
     * Casts its input to LineDatum, so passing any other type throws ClassCastException.
     */
    public static final SingleValueFunction<Object, Object> GROUP_ACCESSOR = new SingleValueFunction<Object, Object>() {
        public Object getValue(Object d) {
            return ((LineDatum) d).group;
        }
    };
    /**
     * Returns the line's own list of [x, y] pairs, the same object that sort updates in place.
     */
    public static final SingleValueFunction<Object, Object> POINTS_ACCESSOR = new SingleValueFunction<Object, Object>() {
        public Object getValue(Object d) {
            return ((LineDatum) d).points;
        }
    };

    /**
     * Builds one line per distinct group value, in order of first appearance, then fills the two
     * percentage fields of every point.
     */
    public static ArrayEx<LineDatum> buildLines(ArrayEx<Object> data,
            SingleValueFunction<Object, Object> xAccessor,
            SingleValueFunction<Object, Object> xScale, SingleValueFunction<Object, Object> yAccessor,
            SingleValueFunction<Object, Object> groupAccessor) {

        ArrayEx<LineDatum> result = new ArrayEx<LineDatum>();
        
        
        // Null or empty input gives a new empty list.
        if (data == null || data.size() == 0) {
            return result;
        }

    	 // Collects the string form of every kept x value; these strings later match points across
    	 // lines for the category percentages.
    	 OSet<String> categories = new OSet<String>();
       
        // Created lazily, so no empty series appears when every row has a group.
        LineDatum noGroup = null;
        OMap<String, LineDatum> lines = new OMap<String, LineDatum>();
        for (Object datum : data) {

            if (datum == null) {
                continue;
            }

            Object xValue = xAccessor.getValue(datum);

            // Rows whose x is null, or whose x the scale maps to null, are dropped entirely and
            // count toward no percentage; with no scale, only the null check applies.
            if (xValue == null || xScale != null && xScale.getValue(xValue) == null) {
                continue;
            }
            
            if (!categories.contains(xValue)){
            	categories.add(ObjectConverter.toString(xValue));
            }

            // A null group accessor puts every row into the single ungrouped line.
            String group = groupAccessor != null ? ObjectConverter.asString(groupAccessor.getValue(datum)) : null;
            LineDatum line;
            
            if (group==null){
        	   if (noGroup==null){
        		   noGroup = new LineDatum(null);
        		   result.add(noGroup);
        	   }
        	   line=noGroup;
           }
           else {
                line = lines.get(group);
				if (line == null) {
					line = new LineDatum(group);
					lines.put(group, line);
					result.add(line);
				}
            }

			// y is stored as the accessor returns it, without a null check.
			line.addPoint(datum, xValue, yAccessor.getValue(datum));
        }
        
        
        /* 
         *for each category x axis
         * --calculate the sum of the y values, taking into account if they're positive or negative
         * -- go through all of the lines, and calculate what percent this point is of the whole 
         */
        Object[] x= categories.toArray();
        for (Object o: x){ //we use the return value of the accessor because its those that show up in the x cooredinate
        	String s = ObjectConverter.toString(o);
        	
        	// Sums absolute y values of matching points across all lines, so negative values add
        	// to the total while each percentage keeps its sign. Example: 30 and -10 give a sum of
        	// 40, so 75 and -25.
        	double sum = 0.0;
        	for (int i=0;i<result.size();i++){
        		LineDatum lineDatum = result.get(i);
        		for (int j=0;j<lineDatum._pointData.size();j++){
        			PointDatum pointDatum = lineDatum._pointData.get(j);
        			// Points match a category by the string form of their x, not by object
        			// equality.
        			if (s.equals(ObjectConverter.toString(pointDatum._x))){
        				// Reset to NaN first, so if the sum is zero the value stays NaN and
        				// PERCENT_OF_CATEGORY_ACCESSOR shows an empty string.
        				pointDatum._yAsPercentOfCategory=Double.NaN;
        				double value=ObjectConverter.toDouble(pointDatum._y);
        				sum += Math.abs(value);
        			}
        		}
        	}
        	
        	// Skips the division when every matching y is zero.
        	if (sum!=0.0){
        		for (int i=0;i<result.size();i++){
            		LineDatum lineDatum = result.get(i);
            		for (int j=0;j<lineDatum._pointData.size();j++){
            			PointDatum pointDatum = lineDatum._pointData.get(j);
            			if (s.equals(ObjectConverter.toString(pointDatum._x))){
            				double value=ObjectConverter.toDouble(pointDatum._y);
            				pointDatum._yAsPercentOfCategory = 100*(value/sum);
            			}
            		}
            	}
        	}
        }
        
        
        /* 
         *for each line
         * --calculate the sum of the y values of that line, taking into account if they're positive or negative
         * -- go through all of the points of that line and calculate what percent this point is of the whole 
         */
        for (int i=0;i<result.size();i++){
        	// Same scheme per line, summing over all of that line's points whatever their x.
        	// Example: y values 2 and 6 give 25 and 75.
        	double sum = 0.0;
    		LineDatum lineDatum = result.get(i);
    		for (int j=0;j<lineDatum._pointData.size();j++){
    			PointDatum pointDatum = lineDatum._pointData.get(j);
    			// Stays NaN when the line's sum is zero.
    			pointDatum._yAsPercentOfColor=Double.NaN;
				double value=ObjectConverter.toDouble(pointDatum._y);
				sum += Math.abs(value);
    		}
    		
    		if (sum!=0.0){
    			for (int j=0;j<lineDatum._pointData.size();j++){
	    			PointDatum pointDatum = lineDatum._pointData.get(j);
	    			double value=ObjectConverter.toDouble(pointDatum._y);
	    			pointDatum._yAsPercentOfColor = 100*(value/sum);
    			}
    		}
    		
        }

        return result;
    }
    
    /**
     * Linear scan that returns the first entry whose key equals val, or null when none does.
     */
    private static Entry get(String val, ArrayEx<Entry> data){
        for (int i =0; i< data.size(); i++){
        	Entry entry = data.get(i);
        	if (Lang.isEqual(entry.key,val)){
        		return entry;
        	}
        }
        return null;
    }

    /**
     * Returns one line per group, each with one point per distinct x string. The group accessor is
     * called without a null check here.
     */
    public static ArrayEx<LineDatum> buildLinesForStacking(final ArrayEx<Object> data,
            final SingleValueFunction<Object, Object> xAccessor,
             final SingleValueFunction<Object, Object> yAccessor, final SingleValueFunction<Object, Object> groupAccessor) {

        
        if (data == null || data.size() == 0) {
            return new ArrayEx<LineDatum>();
        }
        // Maps each x key string back to an x value; when several values share one string, the
        // last one seen wins, and that value becomes the point's x.
        final OMap<Object, Object> keyToOriginalValue=new OMap<Object,Object>();

        // Group names in order of first appearance; filled only as a side effect of the key
        // function while nest.entries runs, so entries must be called before stacks.map.
        final ArrayEx<String> stacks= new ArrayEx<String>();
        
        // First nest level keys rows by x string, second by group string.
        Nest nest = Rave.nest();
        nest.key(new Nest.KeyFunction() {
            public Object getKey(Object d) {
            	Object keyValue=xAccessor.getValue(d);
                String strKeyValue = ObjectConverter.asString(keyValue);
                keyToOriginalValue.put(strKeyValue, keyValue);
            	return strKeyValue;
            }
        });
 
  
        nest.key(new Nest.KeyFunction() {
            public Object getKey(Object d) {
                String stack=ObjectConverter.asString(groupAccessor.getValue(d));
                if (!stacks.contains(stack)){
                    stacks.add(stack);
                }
                return stack;
            }

        });
        
        
      
        /*
         * one entry per x value, each holding the entries of its groups
         */
        final ArrayEx<Entry> result = nest.entries(data);
        // Used as y when a group has no row at an x or its y is null, so every stacked line has a
        // value at every x.
        final Integer missingValue = new Integer(0);
        // One line per group name, in the order held in stacks.
        ArrayEx<LineDatum> stackData = stacks.map(new ArrayEx.ArrayValueFunction<String, LineDatum>() {

			public LineDatum getValue(final String name, int index, ArrayEx<String> array) {
			    
					final LineDatum line =new LineDatum(name);
					

					// Visits every x entry, so all lines get the same number of points in the same
					// x order, which keeps them aligned for stacking.
					result.forEach( new ArrayEx.ArrayValueFunction<Entry, Object>() {

								public Object getValue(Entry currentValue,
										int index, ArrayEx<Entry> array) {

									ArrayEx<Entry> values=(ArrayEx<Entry>)currentValue.values;
									// Finds this group's entry within the current x value.
									Entry currentElement=get(line.group, values);
							       Object datum=null;
							       Object yValue=null;
									// For a missing group the datum stays null, so that point's
									// source row in the line is null.
									if  (currentElement==null){ 
										yValue=missingValue;
									  }
									  else {
										
										  // Only the first row of a group and x pair is used; any
										  // others are ignored.
										  datum=((ArrayEx<?>)currentElement.values).get(0);
										  yValue=yAccessor.getValue(datum);
										  if (yValue==null){
											  yValue=missingValue;
										  }
								          
									  }
									// Uses the original x value from the map rather than the
									// string key.
									line.addPoint(datum, keyToOriginalValue.get(currentValue.key), yValue);
							       
									return null;
								}


						});
                    return line;
            	}
            
        });
    
    	return stackData;
    }

    /**
     * Sorts the points of each line on its own by the scale center of its x; lines are not
     * reordered relative to each other.
     */
    public static void sortLines(ArrayEx<LineDatum> lines, final CoordinateScaleImpl scale) {
        // sort points by their center on the scale so lines are drawn in order
        Comparator<PointDatum> comp = new Comparator<PointDatum>() {
            public int compare(PointDatum a, PointDatum b) {

                Number av = scale.center(a._x);
                Number bv = scale.center(b._x);
                // A null a sorts after b, and two null centers compare equal.
                if (av == null) {
                    return bv == null ? 0 : 1;
                }

                if (bv == null) {
                    return -1;
                }

                // Uses the sign of the difference rather than casting it to int, so fractional
                // gaps such as 0.4 still order correctly.
                double v = av.doubleValue() - bv.doubleValue();
                return v < 0 ? -1 : v > 0 ? 1 : 0;
            }
        };

        for (LineDatum line : lines) {
            line.sort(comp);
        }
    }
    
    /**
     * Concatenates, line by line, every point with a non-null y.
     */
    public static ArrayEx<PointDatum> getLineWithPoints(ArrayEx<LineDatum> lines){
    	ArrayEx<PointDatum> result = new ArrayEx<PointDatum>();
    	for (LineDatum line : lines){
    		line.getLineWithPoints(result);
    	}
    	return result;
    }
    
    /**
     * Concatenates, line by line, the points whose neighbours both have a null y.
     */
    public static ArrayEx<PointDatum> getNPNPoints(ArrayEx<LineDatum> lines){
    	ArrayEx<PointDatum> result = new ArrayEx<PointDatum>();
    	for (LineDatum line : lines){
    		line.getNPNPoints(result);
    	}
    	return result;
    }
    

}
