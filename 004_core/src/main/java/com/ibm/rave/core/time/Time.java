/*
 * Holds one shared set of time helpers: scale factories, a default-locale formatter, interval
 * singletons, range functions built on them, week intervals for each starting weekday, and
 * week-of-year counters. TimeRangeImpl pairs each interval with a UTC range whose interval is
 * wrapped in TimeIntervalUTC, so callers choose local or UTC through the utc field. WeekOfYear
 * calls back into getInstance for the year interval and dayOfYear.
 */
package com.ibm.rave.core.time;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.time.TimeUtil;
import com.ibm.rave.core.locale.Locale;
import com.ibm.rave.core.locale.TimeFormat;

public class Time{
	
	private Time() {
	};

	/**
	 * Double-checked locking: volatile makes the fully built instance visible to threads that skip
	 * the synchronized block.
	 */
	private static volatile Time INSTANCE;

	public static Time getInstance() {
		if (INSTANCE == null) {
			synchronized (Time.class) {
				if (INSTANCE == null)
					INSTANCE = new Time();
			}
		}
		return INSTANCE;
	}
	
	/**
	 * utc() and create() build a new DateTimeScale on each call, differing only in the UTC or
	 * local format and method tables.
	 */
	public final TimeScaleValueFunction scale = new TimeScaleValueFunction(){
		@Override
		public DateTimeScale utc(){
			return new DateTimeScale(null,null,null,null,DateTimeScale.utcFormat,DateTimeScale.utcMethods,DateTimeScale.utcMethodsYear);
		}

		@Override
		public DateTimeScale create(){
			return new DateTimeScale(null,null,null,null,DateTimeScale.localFormat,DateTimeScale.localMethods,DateTimeScale.localMethodsYear);
		}
	};
	public final TimeFormat format = new TimeFormat(Locale.DEFAULT_LOCALE);
	public final TimeInterval day = Day.INSTANCE;
	public final TimeInterval hour = Hour.INSTANCE;
	public final TimeInterval month = Month.INSTANCE;
	public final TimeInterval year = Year.INSTANCE;
	public final TimeInterval second = Second.INSTANCE;
	public final TimeInterval minute = Minute.INSTANCE;
	public final TimeInterval millisecond = Millisecond.INSTANCE;
	
	/**
	 * Field initializers run in declaration order, so these ranges must stay below the interval
	 * fields they read; placed above them, this.day would still be null.
	 */
	public final TimeRange days = new TimeRangeImpl(this.day);
	public final TimeRange years = new TimeRangeImpl(this.year);
	public final TimeRange months = new TimeRangeImpl(this.month);
	public final TimeRange hours = new TimeRangeImpl(this.hour);
	public final TimeRange minutes = new TimeRangeImpl(this.minute);
	public final TimeRange seconds = new TimeRangeImpl(this.second);

	/**
	 * Indexes 0 to 6 pick the week's first day, Sunday through Saturday; week and weeks alias the
	 * Sunday versions.
	 */
	public final TimeInterval sunday = new Week(0);
	public final TimeInterval week = sunday;
	public final TimeInterval monday = new Week(1);
	public final TimeInterval tuesday = new Week(2);
	public final TimeInterval wednesday = new Week(3);
	public final TimeInterval thursday = new Week(4);
	public final TimeInterval friday = new Week(5);
	public final TimeInterval saturday = new Week(6);
	
	public final TimeRange sundays = new TimeRangeImpl(this.sunday);
	public final TimeRange weeks = sundays;
	public final TimeRange mondays = new TimeRangeImpl(this.monday);
	public final TimeRange tuesdays = new TimeRangeImpl(this.tuesday);
	public final TimeRange wednesdays = new TimeRangeImpl(this.wednesday);
	public final TimeRange thursdays = new TimeRangeImpl(this.thursday);
	public final TimeRange fridays = new TimeRangeImpl(this.friday);
	public final TimeRange saturdays = new TimeRangeImpl(this.saturday);
	
	public final WeekOfYear sundayOfYear = new WeekOfYear(0);
	public final WeekOfYear weekOfYear = sundayOfYear;
	public final WeekOfYear mondayOfYear = new WeekOfYear(1);
	public final WeekOfYear tuesdayOfYear = new WeekOfYear(2);
	public final WeekOfYear wednesdayOfYear = new WeekOfYear(3);
	public final WeekOfYear thursdayOfYear = new WeekOfYear(4);
	public final WeekOfYear fridayOfYear = new WeekOfYear(5);
	public final WeekOfYear saturdayOfYear = new WeekOfYear(6);
	
	@FunctionClass(value="get")
	@SwiftClosure(value="get")
	private interface WeekOfYearValueFunction{
		 public int get(IDate date);
	}
	
	
	
	
	
	
	
	
	/**
	 * Range function that delegates to interval.range; hasRangeMethod reports false here, whereas
	 * TimeInterval reports true. utc holds the UTC variant for local ranges and stays null on
	 * TimeRangeUTC.
	 */
	public abstract class TimeRange implements TimeRangeValueFunction{
		protected ITimeInterval interval;
		public TimeRange utc;
		
		public TimeRange(ITimeInterval interval){
			this.interval = interval;
		}
		
		public ITimeInterval getInterval(){
			return this.interval;
		}
		
		@Override
		public ArrayEx<Object> getValue(IDate start, IDate stop, int step){
			return this.interval.range(start, stop, step);
		}
		
		public final boolean hasRangeMethod(){
			return false;
		}
		
		
	}
	
	private class TimeRangeImpl extends TimeRange{
		public TimeRangeImpl(TimeInterval interval){
			super(interval);
			this.utc = new TimeRangeUTC(interval);
		}
		
	}
	private class TimeRangeUTC extends TimeRange{
		public TimeRangeUTC(TimeInterval interval){
			super(interval);
			// Replaces the interval passed to super with a TimeIntervalUTC wrapper, so ranges are
			// computed on DateUTC values.
			this.interval = new TimeIntervalUTC(interval);
		}
		
	}
	

	public class WeekOfYear implements WeekOfYearValueFunction{
		
		private final int weekIndex;
		
		private WeekOfYear(int index){
			this.weekIndex = index;
		}
		
		
		 /**
		  * Example: with weekIndex 0, a year starting on weekday 3 and dayOfYear giving 10, the
		  * result is (10 + 10 % 7) / 7 = 13 / 7, floored to 1.
		  */
		 public int get(IDate date){
			int day = Time.getInstance().year.getValue(date).getDay();
			return (int) Math.floor((Time.getInstance().dayOfYear(date) + (day + (7 - this.weekIndex)) % 7) / 7);
		 }
	}
	
	public int dayOfYear(IDate date){
		 return TimeUtil.dayOfYear(date);
	}
	@FunctionClass(value="create")
	public interface TimeScaleValueFunction{
		public DateTimeScale utc();
		public DateTimeScale create();
	}
	
	
}
