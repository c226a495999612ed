/*
 * Plain data holder for locale settings: separators, digit grouping, currency, date and time
 * patterns, and the names of periods, days and months.
 */
package com.ibm.rave.core.locale;

import com.ibm.rave.codegenerator.annotations.JsonObject;

@JsonObject
public final class LocaleObject {
    public String decimal;
    public String thousands;
    public double[] grouping;
    public String[] currency;
    public String dateTime;
    public String date;
    public String time;
    public String[] periods;
    public String[] days;
    public String[] shortDays;
    
    public String[] months;
    public String[] shortMonths;
}
