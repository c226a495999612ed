/*
 * Turns rows of arbitrary data into IntervalData records for bar charts. Each record holds an
 * independent position, a dependent range from dep1 to dep2, a value, a color, a label, a callout
 * point and the row it came from. simpleBars, clusteredBars and stackedBars run the caller's
 * accessor functions over every row and drop rows whose required values are null or rejected by
 * the scale. They then fill in each record's share of its category and of its color as
 * percentages. The static accessors read fields back out of those records, and the two percent
 * accessors turn the stored shares into text.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.collections.OSet;
import com.ibm.rave.core.internal.nativeImpl.NumberFormatHelper;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility functions for generating {Interval} arrays from data returned by accessor functions.
 */
public class IntervalDataUtilities
{

    /**
     * One bar's geometry and labels; the builders below fill the fields, and the two percentage
     * fields stay NaN wherever no share was computed.
     */
    public static class IntervalData implements BundleDatum
    {
        /**
         * Index of the source row in the input array, not a value read from the row.
         */
        public Object key;
        /**
         * ind1 and ind2 hold the same independent value in every builder here, while dep1 and dep2
         * are the start and end of the bar along the dependent axis.
         */
        public Object ind1, ind2, dep1, dep2;
        // returned by the VALUE_ACCESSOR
        public Object value;
        // used by the PERCENT_OF_CATEGORY_ACCESSOR
        public double valueAsPercentOfCategory = Double.NaN;
        // used by the PERCENT_OF_COLOR_ACCESSOR
        public double valueAsPercentOfColor = Double.NaN;
        public Object color;
        public Object label;
        // returned by the CALLOUT_INDEPENDENT_ACCESSOR
        public Object cind;
        // returned by the CALLOUT_DEPENDENT_ACCESSOR
        public Object cdep;

        ////////////////////////////////////////////////////
        //
        //  BundleDatum implementation
        //
        ////////////////////////////////////////////////////

        public Object _originalData;

        /* override */ public Object originalData()
        {
            return _originalData;
        }

        /* override */ public List<Object> originalDataList()
        {
            // Wraps the single source row in a new one-element list on each call.
            ArrayEx<Object> a = new ArrayEx<Object>();
            a.add(_originalData);
            return a;
        }

    }

    /**
     * accessor function that returns the callout dependent value
     */
    public static final SingleValueFunction<Object, Object> CALLOUT_DEPENDENT_ACCESSOR = new SingleValueFunction<Object, Object>()
    {
        /* override */ public Object getValue(Object data)
        {
            // The cast throws ClassCastException for anything that is not an IntervalData; the
            // same holds for every accessor below.
            return ((IntervalData) data).cdep;
        }
    };

    /**
     * accessor function that returns the callout independent value
     */
    public static final SingleValueFunction<Object, Object> CALLOUT_INDEPENDENT_ACCESSOR = new SingleValueFunction<Object, Object>()
    {
        /* override */ public Object getValue(Object data)
        {
            return ((IntervalData) data).cind;
        }
    };

    /**
     * returns an accessor function that returns the value of the value property
     */
    public static final SingleValueFunction<Object, Object> VALUE_ACCESSOR = new SingleValueFunction<Object, Object>()
    {
        /* override */ public Object getValue(Object data)
        {
            return ((IntervalData) data).value;
        }
    };

    /**
     * returns an accessor function that returns "NN.M%"
     */
    public static final SingleValueFunction<Object, Object> PERCENT_OF_CATEGORY_ACCESSOR = new SingleValueFunction<Object, Object>()
    {
        /* override */ public Object getValue(Object data)
        {
            // NaN means no share was computed, which yields an empty string instead of a "NaN%"
            // text.
            double percent = ((IntervalData) data).valueAsPercentOfCategory;
            if (Double.isNaN(percent)) return "";
            // One decimal place, so a share of 41.66 reads as 41.7%.
            return NumberFormatHelper.toFixed(percent, 1) + "%";
        }
    };

    /**
     * returns an accessor function that returns "NN.M%"
     */
    public static final SingleValueFunction<Object, Object> PERCENT_OF_COLOR_ACCESSOR = new SingleValueFunction<Object, Object>()
    {
        /* override */ public Object getValue(Object data)
        {
            // Same formatting as the category accessor, applied to the row's share within its
            // color.
            double percent = ((IntervalData) data).valueAsPercentOfColor;
            if (Double.isNaN(percent)) return "";
            return NumberFormatHelper.toFixed(percent, 1) + "%";

        }
    };


    ////////////////////////////////////////////////////
    //
    //  Helper functions
    //
    ////////////////////////////////////////////////////


    /**
     * internal function
     */
    public static ArrayEx<IntervalData> simpleBars(ArrayEx<Object> data,
            final SingleValueFunction<Object, Object> x,
            final SingleValueFunction<Object, Object> xScale,
            final SingleValueFunction<Object, Object> y,
            final SingleValueFunction<Object, Object> yStart,
            final SingleValueFunction<Object, Object> color,
            final SingleValueFunction<Object, Object> label)
    {
        // A fresh list is returned even on the early exit, so callers never receive null.
        final ArrayEx<IntervalData> result = new ArrayEx<IntervalData>();
        // Only x and y are required; xScale, yStart, color and label may each be null.
        if (data == null || data.size() == 0 || x == null || y == null) return result;

        data.forEach(new ArrayEx.ArrayValueFunction<Object, Object>()
        {
            @Override
            public Object getValue(Object d, int i, ArrayEx<Object> array)
            {
                // A row is skipped when its x is null, or when a scale is given and maps that x to
                // null, so the scale acts as a filter.
                Object xv = x.getValue(d);
                if (xv == null || xScale != null && xScale.getValue(xv) == null) return null;
                Object yv = y.getValue(d);
                // Without a yStart accessor every bar starts at 0; a yStart that returns null
                // drops the row.
                Object yvStart = yStart == null ? 0 : yStart.getValue(d);
                if (yv == null || yvStart == null) return null;
                // count these as part of the category for percent purposes
                IntervalData r = new IntervalData();
                // key is the row's index in data, so skipped rows leave gaps in the keys.
                r.key = i;
                r.ind1 = xv;
                r.ind2 = r.ind1;
                r.cind = r.ind1;
                r.dep1 = yvStart;
                r.dep2 = yv;
                r.cdep = r.dep2;
                r.color = color != null ? color.getValue(d) : null;
                r.label = label != null ? label.getValue(d) : null;
                r.value = r.dep2;
                r._originalData = d;
                // The category share is fixed at 100 whatever the bar's value, since no category
                // grouping is done here.
                r.valueAsPercentOfCategory = 100.0;
                result.add(r);
                return null;
            }
        });
        // All kept bars count as one series, and each value is divided by the sum of absolute
        // values. For values 10, -30 and 60 the sum is 100 and the shares are 10, -30 and 60, so
        // negative values keep their sign.
        double sum = 0.0;
        for (int i = 0; i < result.size(); i++)
        {
            IntervalData iData = (IntervalData) result.get(i);
            double value = ObjectConverter.toDouble(iData.value);
            sum += Math.abs(value);
        }
        // When every value is zero the sum is 0, and the color shares stay NaN instead of being
        // divided by zero.
        if (sum != 0.0)
        {
            for (int i = 0; i < result.size(); i++)
            {
                IntervalData iData = (IntervalData) result.get(i);
                double value = ObjectConverter.toDouble(iData.value);
                iData.valueAsPercentOfColor = value / sum * 100.0;
            }
        }
        return result;
    }

    /**
     * internal function
     */
    public static ArrayEx<IntervalData> clusteredBars(ArrayEx<Object> data,
            final ArrayEx<SingleValueFunction<Object, Object>> x,
            final ArrayEx<SingleValueFunction<Object, Object>> xScale,
            final SingleValueFunction<Object, Object> y,
            final SingleValueFunction<Object, Object> yStart,
            final SingleValueFunction<Object, Object> color,
            final SingleValueFunction<Object, Object> label)
    {
        final ArrayEx<IntervalData> result = new ArrayEx<IntervalData>();
        // Needs at least one x accessor; xScale is read at the same index as each x accessor,
        // where a null entry means no scale filter for that level.
        if (data == null || data.size() == 0 || x == null || x.size() == 0 || y == null)
            return result;
        final int len = x.size();
        // Hold the string forms of values from the first x accessor (categories) and from the
        // later ones (colors), gathered while rows are read and used afterwards to group rows for
        // percentages.
        final OSet<String> categories = new OSet<String>();
        final OSet<String> colors = new OSet<String>();
        data.forEach(new ArrayEx.ArrayValueFunction<Object, Object>()
        {
            @Override
            public Object getValue(Object d, int i, ArrayEx<Object> array)
            {
                boolean OK = true;
                List<Object> ind = new ArrayList<Object>();
                // Builds the row's compound independent value, one entry per accessor. The first
                // failure ends the loop, but values already read have been added to the category
                // or color sets.
                for (int j = 0; j < len; j++)
                {
                    Object xv = x.get(j).getValue(d);
                    if (xv == null || xScale.get(j) != null && xScale.get(j).getValue(xv) == null)
                    {
                        OK = false;
                        break;
                    }
                    ind.add(xv);
                    if (j == 0)
                    {
                        if (!categories.contains(xv)) categories.add(ObjectConverter.toString(xv));
                    } else
                    {
                        if (!colors.contains(xv)) colors.add(ObjectConverter.toString(xv));
                    }
                }
                // y and yStart are read even for a row already rejected above; the row is only
                // dropped here.
                Object dep = y.getValue(d);
                Object depStart = yStart == null ? 0 : yStart.getValue(d);
                if (!OK || dep == null || depStart == null) return null;
                IntervalData r = new IntervalData();
                r.key = i;
                // The same list object is shared by ind1, ind2 and cind, so changing one changes
                // all three.
                r.ind1 = ind;
                r.ind2 = ind;
                r.cind = ind;
                r.dep1 = depStart;
                r.dep2 = dep;
                r.cdep = r.dep2;
                r.color = color != null ? color.getValue(d) : null;
                r.label = label != null ? label.getValue(d) : null;
                r.value = r.dep2;
                r._originalData = d;
                result.add(r);
                return null;
            }
        });
        // For each category, sums the absolute values of rows whose first compound entry has the
        // same string form, then sets each such row's share. Two rows of 30 and -10 in category A
        // give a sum of 40 and shares of 75 and -25.
        for (Object _s: categories.toArray())
        {
            String s = ObjectConverter.toString(_s);
            double sum = 0.0;
            for (int i = 0; i < result.size(); i++)
            {
                IntervalData iData = (IntervalData) result.get(i);
                if (s.equals(ObjectConverter.toString(((ArrayList<Object>) iData.ind1).get(0))))
                {
                    double value = ObjectConverter.toDouble(iData.value);
                    sum += Math.abs(value);
                }
            }
            // A category whose rows are all zero, or which kept no rows, is skipped, and those
            // rows keep NaN.
            if (sum != 0.0)
            {
                for (int i = 0; i < result.size(); i++)
                {
                    IntervalData iData = (IntervalData) result.get(i);
                    if (s.equals(ObjectConverter.toString(((ArrayList<Object>) iData.ind1).get(0))))
                    {
                        double value = ObjectConverter.toDouble(iData.value);
                        iData.valueAsPercentOfCategory = value / sum * 100.0;
                    }
                }
            }
        }
        // Rows are grouped by the string form of their color field and compared against the
        // strings collected from the second and later x accessors. A row whose color string
        // matches none of them keeps NaN as its color share.
        for (Object _s: colors.toArray())
        {
            String s = ObjectConverter.toString(_s);
            double sum = 0.0;
            for (int i = 0; i < result.size(); i++)
            {
                IntervalData iData = result.get(i);
                if (s.equals(ObjectConverter.toString(iData.color)))
                {
                    double value = ObjectConverter.toDouble(iData.value);
                    sum += Math.abs(value);
                }
            }
            if (sum != 0.0)
            {
                for (int i = 0; i < result.size(); i++)
                {
                    IntervalData iData = result.get(i);
                    if (s.equals(ObjectConverter.toString(iData.color)))
                    {
                        double value = ObjectConverter.toDouble(iData.value);
                        iData.valueAsPercentOfColor = value / sum * 100.0;
                    }
                }
            }
        }
        return result;
    }

    /**
     * internal function
     */
    private static class Stack
    {
        /**
         * Running totals for one x value: the sums of non-negative and of negative values, how
         * many non-negative values were seen, and how far the percent stack has grown on each
         * side.
         */
        int positiveCount = 0;
        double positiveSum = 0.0;
        double negativeSum = 0.0;
        double positivePercent = 0.0;
        double negativePercent = 0.0;
    }

    /**
     * internal function
     */
    public static ArrayEx<IntervalData> stackedBars(ArrayEx<Object> data,
            final SingleValueFunction<Object, Object> x,
            final SingleValueFunction<Object, Object> xScale,
            final SingleValueFunction<Object, Object> y,
            final SingleValueFunction<Object, Object> color,
            final SingleValueFunction<Object, Object> label, final boolean percent)
    {

        final ArrayEx<IntervalData> result = new ArrayEx<IntervalData>();
        if (data == null || data.size() == 0 || x == null || y == null) return result;
        // One Stack per x value, keyed by the x object itself; categories and colors collect
        // string forms for the percentage passes at the end.
        final OMap<Object, Stack> stacks = new OMap<Object, Stack>();
        final OSet<String> categories = new OSet<String>();
        final OSet<String> colors = new OSet<String>();

        data.forEach(new ArrayEx.ArrayValueFunction<Object, Object>()
        {
            @Override
            public Object getValue(Object d, int i, ArrayEx<Object> array)
            {
                Object xv = x.getValue(d);
                if (xv == null || xScale != null && xScale.getValue(xv) == null) return null;
                Object yv = y.getValue(d);
                if (yv == null) return null;
                // The first row at this x creates its stack, and later rows at the same x stack on
                // top of it.
                Stack stack = stacks.get(xv);
                if (stack == null)
                {
                    stack = new Stack();
                    stacks.put(xv, stack);
                }
                double dVal = ObjectConverter.toDouble(yv);
                // In value mode the bar is built now, from the running totals as they stood before
                // this row is added.
                if (!percent)
                {
                    IntervalData r = new IntervalData();
                    r.key = i;
                    r.ind1 = xv;
                    r.ind2 = xv;
                    r.cind = xv;
                    // Negatives grow downward from 0 and non-negatives upward, each side
                    // separately. Values 3, -2 and 5 at one x give bars from 0 to 3, 0 to -2 and 3
                    // to 8.
                    double sum = dVal < 0.0 ? stack.negativeSum : stack.positiveSum;
                    r.dep1 = sum;
                    r.dep2 = sum + dVal;
                    r.cdep = r.dep2;
                    r.color = color != null ? color.getValue(d) : null;
                    r.label = label != null ? label.getValue(d) : null;
                    r.value = dVal;
                    r._originalData = d;
                    result.add(r);
                }
                // Zero counts on the positive side, which feeds the equal-split case of the
                // percent pass.
                if (dVal < 0.0) stack.negativeSum += dVal;
                else
                {
                    stack.positiveCount++;
                    stack.positiveSum += dVal;
                }
                if (!categories.contains(xv)) categories.add(ObjectConverter.toString(xv));
                // Colors are collected only when a color accessor is given; null colors are left
                // out.
                if (color != null)
                {
                    Object o = color.getValue(d);
                    if (o != null && !colors.contains(o)) colors.add(ObjectConverter.toString(o));
                }
                return null;
            }
        });
        // Percent mode needs each stack's final totals before any bar can be placed, so it walks
        // the data a second time with the first pass's filters. If the accessors return the same
        // results on both passes, every kept x already has a stack.
        if (percent)
        {
            data.forEach(new ArrayEx.ArrayValueFunction<Object, Object>()
            {
                @Override
                public Object getValue(Object d, int i, ArrayEx<Object> array)
                {
                    Object xv = x.getValue(d);
                    if (xv == null || xScale != null && xScale.getValue(xv) == null) return null;
                    Object yv = y.getValue(d);
                    if (yv == null) return null;
                    Stack stack = stacks.get(xv);
                    double dVal = ObjectConverter.toDouble(yv);
                    double percent;
                    // Both dVal and negativeSum are negative, so the share comes out negative. A
                    // value of -2 against a negative total of -5 gives -40, and the negative side
                    // stacks down to -100.
                    if (dVal < 0.0) percent = -100.0 * dVal / stack.negativeSum;
                    else
                    {
                        // When all non-negative values at this x are zero, they split 100 evenly.
                        // Three zeros get 33.3 each, stacking up to 100; when the sum is positive,
                        // a zero gets 0.
                        if (stack.positiveSum > 0.0)
                            percent = 100.0 * dVal / stack.positiveSum;
                        else
                            percent = 100.0 / stack.positiveCount;
                    }
                    // Bars sit on the percent scale, each starting where the previous bar on the
                    // same side ended, while value still holds the raw number.
                    IntervalData r = new IntervalData();
                    r.key = i;
                    r.ind1 = xv;
                    r.ind2 = xv;
                    r.cind = xv;
                    double sum = dVal < 0.0 ? stack.negativePercent : stack.positivePercent;
                    r.dep1 = sum;
                    r.dep2 = sum + percent;
                    r.cdep = r.dep2;
                    r.color = color != null ? color.getValue(d) : null;
                    r.label = label != null ? label.getValue(d) : null;
                    r.value = dVal;
                    // In percent mode the category share is the bar's own percent, so the category
                    // pass below runs only in value mode.
                    r.valueAsPercentOfCategory = percent;
                    r._originalData = d;
                    result.add(r);
                    if (dVal < 0.0) stack.negativePercent += percent;
                    else stack.positivePercent += percent;
                    return null;
                }
            });
        } else
        {
            // not a percent stack...
            // compute category percentages
            for (Object _s: categories.toArray())
            {
                String s = ObjectConverter.toString(_s);
                // Shares use absolute values: bars of 3, -2 and 5 at one x sum to 10 and get
                // shares of 30, -20 and 50.
                double sum = 0.0;
                for (int i = 0; i < result.size(); i++)
                {
                    IntervalData iData = (IntervalData) result.get(i);
                    // A category is matched with String.equals against the string form of ind1,
                    // which holds the raw x value.
                    if (s.equals(ObjectConverter.toString(iData.ind1)))
                    {
                        double v = ObjectConverter.toDouble(iData.value);
                        sum += Math.abs(v);
                    }
                }
                // Categories whose values are all zero keep NaN shares.
                if (sum != 0.0)
                {
                    for (int i = 0; i < result.size(); i++)
                    {
                        IntervalData iData = (IntervalData) result.get(i);
                        if (s.equals(ObjectConverter.toString(iData.ind1)))
                        {
                            double value = ObjectConverter.toDouble(iData.value);
                            iData.valueAsPercentOfCategory = value / sum * 100.0;
                        }
                    }
                }
            }
        }
        // compute series (color) percentages
        for (Object _s: colors.toArray())
        {
            // Runs in both modes, grouping rows by the string form of their color. It divides raw
            // values, not percents, so values 4 and 6 of one color get 40 and 60 even in percent
            // mode.
            String s = ObjectConverter.toString(_s);
            double sum = 0.0;
            for (int i = 0; i < result.size(); i++)
            {
                IntervalData iData = result.get(i);
                if (s.equals(ObjectConverter.toString(iData.color)))
                {
                    double value = ObjectConverter.toDouble(iData.value);
                    sum += Math.abs(value);
                }
            }
            if (sum != 0.0)
            {
                for (int i = 0; i < result.size(); i++)
                {
                    IntervalData iData = result.get(i);
                    if (s.equals(ObjectConverter.toString(iData.color)))
                    {
                        double value = ObjectConverter.toDouble(iData.value);
                        iData.valueAsPercentOfColor = value / sum * 100.0;
                    }
                }
            }
        }
        return result;
    }

}
