/*
 * Builds PointDatum records from data rows and provides accessors for reading them back.
 * buildPoints filters rows by accessor and scale, while the two percentage fields are filled by
 * LineDataUtilities.buildLines. The percent accessors turn those numbers into label text.
 */
package com.ibm.rave.bundles.data;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.nativeImpl.NumberFormatHelper;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.util.List;

public class PointDataUtilities {

	
	/**
	 * One plotted point: its x, its y and the row it came from.
	 */
	public static class PointDatum implements BundleDatum {
		
	    public Object _x;
	    public Object _y;
	 
	    //percent of the category total
	    public Object _yAsPercentOfCategory;
	    //percent of the line total
	    public Object _yAsPercentOfColor;
	    

	    /**
	     * The source row; originalData returns it and originalDataList wraps it in a new
	     * one-element list.
	     */
	    public Object _originalData;
	    
	    public Object originalData(){
			   return _originalData;
		   }
		   public List<Object> originalDataList(){
			   ArrayEx<Object> list = new  ArrayEx<Object>();
			   list.add(_originalData);
			   return list;
		   }
	}
	

    /**
     * Casts its input to PointDatum, so other types throw ClassCastException.
     */
    public static final SingleValueFunction<Object, Object> X_ACCESSOR = new SingleValueFunction<Object, Object>() {
        public Object getValue(Object d) {
            return ((PointDatum) d)._x;
        }
    };
    public static final SingleValueFunction<Object, Object> Y_ACCESSOR = new SingleValueFunction<Object, Object>() {
        public Object getValue(Object d) {
            return ((PointDatum) d)._y;
        }
    };
    
    /**
     * NaN, which is set when the category sum was zero, becomes an empty string; any other value
     * is shown with one decimal and a percent sign, so 75 becomes "75.0%".
     */
    public static final SingleValueFunction<Object, Object> PERCENT_OF_CATEGORY_ACCESSOR = new SingleValueFunction<Object, Object>() {
        public Object getValue(Object d) {
        	double percent = ObjectConverter.toDouble(((PointDatum) d)._yAsPercentOfCategory);
        	return Double.isNaN(percent)?"":NumberFormatHelper.toFixed(percent, 1)+"%";
        }
    };
    
    /**
     * Same formatting for the point's share of its own line.
     */
    public static final SingleValueFunction<Object, Object> PERCENT_OF_COLOR_ACCESSOR = new SingleValueFunction<Object, Object>() {
        public Object getValue(Object d) {
        	double percent = ObjectConverter.toDouble(((PointDatum) d)._yAsPercentOfColor);
        	return Double.isNaN(percent)?"":NumberFormatHelper.toFixed(percent, 1)+"%";
        }
    };
    
    
    /**
     * Makes one PointDatum per row that passes the filters; a null data list gives an empty list.
     */
    public static List<PointDatum> buildPoints(List<Object> data, SingleValueFunction<Object, Object> xAccessor, SingleValueFunction<Object, Object> xScale, SingleValueFunction<Object, Object> yAccessor,
    		SingleValueFunction<Object, Object> yScale){
    	ArrayEx<PointDatum> result=new ArrayEx<PointDatum> ();
    	if(data != null) {
    		for (Object o : data) {
        		// Null rows are skipped.
        		if(o != null) {
        			Object xv = null;
        			// With no x accessor, x stays null and no filtering on x happens; the y block
        			// below follows the same rule.
        			if(xAccessor!=null) {
        				xv = xAccessor.getValue(o);
        				// Drops the row when x is null or the scale maps it to null.
        				if(xv == null || (xScale != null && xScale.getValue(xv) == null)) {
        					continue;
        				}
        			}
        			Object yv = null;
        			if(yAccessor!=null) {
        				yv = yAccessor.getValue(o);
        				if(yv == null || (yScale != null && yScale.getValue(yv) == null)) {
            				continue;
            			}
        			}
        			
        			PointDatum datum = new PointDatum();
        			datum._x = xv;
        			datum._y = yv;
        			datum._originalData = o;
        			result.add(datum);
        		}
        	}
    	}
    	
    	return result;
    }
}
