package com.ibm.rave.core.time;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.scales.Nice;
import com.ibm.rave.core.internal.scales.NiceIdentity;
import com.ibm.rave.core.internal.time.ITimeRangeProvider;
import com.ibm.rave.core.interpolate.InterpolatorFactory;
import com.ibm.rave.core.locale.TimeFormat;
import com.ibm.rave.core.nativeImpl.time.Date;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.LinearScale;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

/**
 * A linear scale over dates: the domain holds dates (kept as milliseconds), invert returns dates,
 * and nice, ticks and the tick format follow calendar intervals, chosen from the span as seconds,
 * minutes, hours, days, weeks, months or years, in local time or UTC.
 */
public class DateTimeScale extends LinearScale {
	/**
	 * Tick spacings in ms, with the interval and step that give each.
	 */
	private static final double[] STEPS = { 1e3, 5e3, 15e3, 3e4, 6e4, 3e5, 9e5, 18e5, 36e5, 108e5, 216e5, 432e5, 864e5,
			1728e5, 6048e5, 2592e6, 7776e6, 31536e6 };
	private static final int[] STEP_COUNTS = { 1, 5, 15, 30, 1, 5, 15, 30, 1, 3, 6, 12, 1, 2, 1, 1, 3, 1 };
	public static final ITimeInterval[] localMethods = { Second.INSTANCE, Second.INSTANCE, Second.INSTANCE, Second.INSTANCE,
			Minute.INSTANCE, Minute.INSTANCE, Minute.INSTANCE, Minute.INSTANCE, Hour.INSTANCE, Hour.INSTANCE, Hour.INSTANCE,
			Hour.INSTANCE, Day.INSTANCE, Day.INSTANCE, new Week(0), Month.INSTANCE, Month.INSTANCE, Year.INSTANCE };
	public static final ITimeInterval[] utcMethods = new ITimeInterval[localMethods.length];
	static {
		for (int i = 0; i < localMethods.length; i++) utcMethods[i] = ((TimeInterval) localMethods[i]).utc;
	}
	public static final ITimeInterval localMethodsYear = Year.INSTANCE;
	public static final ITimeInterval utcMethodsYear = Year.INSTANCE.utc;
	public static final ValueFunction<Object, String> localFormat = multiFormat(false);
	public static final ValueFunction<Object, String> utcFormat = multiFormat(true);

	private final ValueFunction<Object, String> format;
	private final ITimeInterval[] methods;
	private final ITimeInterval methodsYear;

	public DateTimeScale(List<Object> domain, List<Object> range, InterpolatorFactory<Object> interpolate, Boolean clamp,
			ValueFunction<Object, String> format, ITimeInterval[] methods, ITimeInterval methodsYear) {
		super(domain, range, interpolate, clamp);
		this.format = format;
		this.methods = methods;
		this.methodsYear = methodsYear;
		final DateTimeScale self = this;
		setInvert(new InvertValueFunction<Object>() {
			public Object getValue(Object y) {
				return date(self.input.getValue(y));
			}
		});
		setTicks(new TicksValueFunction() {
			public ArrayEx<Object> getValue(Object... v) {
				return self.ticks(v.length > 0 ? v[0] : null, v.length > 1 ? v[1] : null);
			}
		});
		setTickFormat(new TickFormatValueFunction() {
			public ValueFunction<Object, String> getValue(Object... v) {
				return self.format;
			}
		});
	}

	/**
	 * The tick labels: the finest unit that is not zero, such as ".250", ":30", "09:15", "03 PM",
	 * "Tue 14", "Mar 14", "March" or "2015".
	 */
	private static ValueFunction<Object, String> multiFormat(final boolean utc) {
		TimeFormat tf = Time.getInstance().format;
		String[] specs = { ".%L", ":%S", "%I:%M", "%I %p", "%a %d", "%b %d", "%B", "%Y" };
		final ValueFunction<Object, String>[] formats = new TimeFormatter[specs.length];
		for (int i = 0; i < specs.length; i++) formats[i] = utc ? tf.utc(specs[i]) : tf.create(specs[i]);
		return new ValueFunction<Object, String>() {
			public String getValue(Object context, Object value, int index, int groupIndex) {
				IDate d = ObjectConverter.toDate(value), l = utc ? new DateUTC(d.getTime()) : d;
				int k = l.getMilliseconds() != 0 ? 0 : l.getSeconds() != 0 ? 1 : l.getMinutes() != 0 ? 2 : l.getHours() != 0 ? 3
						: l.getDay() != 0 && l.getDate() != 1 ? 4 : l.getDate() != 1 ? 5 : l.getMonth() != 0 ? 6 : 7;
				return formats[k].getValue(context, d, index, groupIndex);
			}
		};
	}

	private static IDate date(Object ms) {
		return new Date((long) ObjectConverter.toDouble(ms));
	}

	/**
	 * The domain as dates.
	 */
	@Override
	public ArrayEx<Object> domain() {
		ArrayEx<Object> dates = new ArrayEx<Object>();
		for (Object o : super.domain()) dates.add(date(o));
		return dates;
	}

	/**
	 * The interval and step for about count ticks over the extent: milliseconds below one second,
	 * whole years beyond one year.
	 */
	private Object[] tickMethod(List<Object> extent, double count) {
		double e0 = ObjectConverter.toDouble(extent.get(0)), e1 = ObjectConverter.toDouble(extent.get(1));
		double target = (e1 - e0) / count;
		int i = 0;
		while (i < STEPS.length && STEPS[i] <= target) i++;
		if (i == STEPS.length) {
			Object step = linearTickRange(new ArrayEx<Object>(e0 / 31536e6, e1 / 31536e6), count).get(2);
			return new Object[] { methodsYear, step };
		}
		if (i == 0) return new Object[] { Millisecond.INSTANCE, linearTickRange(extent, count).get(2) };
		if (target / STEPS[i - 1] < STEPS[i] / target) i--;
		return new Object[] { methods[i], STEP_COUNTS[i] };
	}

	/**
	 * Dates from the start to the end of the domain, inclusive: by a chosen interval for a tick
	 * count (default 10), or by the given interval or range function every skip steps.
	 */
	private ArrayEx<Object> ticks(Object interval, Object skip) {
		List<Object> extent = scaleExtent(super.domain());
		if (interval == null || interval instanceof Number) {
			Object[] method = tickMethod(extent, interval == null ? DEFAULT_TICKS : ObjectConverter.toDouble(interval));
			interval = method[0];
			skip = method[1];
		}
		int step = Math.max(1, (int) ObjectConverter.toDouble(skip));
		IDate start = date(extent.get(0)), stop = date(ObjectConverter.toDouble(extent.get(1)) + 1);
		return ((ITimeRangeProvider) interval).hasRangeMethod() ? ((ITimeInterval) interval).range(start, stop, step)
				: ((TimeRangeValueFunction) interval).getValue(start, stop, step);
	}

	@Override
	public DateTimeScale nice() {
		return nice(DEFAULT_TICKS);
	}

	@Override
	public DateTimeScale nice(Number count) {
		Object[] method = tickMethod(scaleExtent(super.domain()), ObjectConverter.toDouble(count));
		return nice((ITimeInterval) method[0], (Number) method[1]);
	}

	@Override
	public DateTimeScale nice(ITimeInterval interval) {
		return nice(interval, 1);
	}

	/**
	 * Extends the domain ends to the interval's boundaries; with skip above 1, to boundaries whose
	 * number is a multiple of skip.
	 */
	@Override
	public DateTimeScale nice(final ITimeInterval interval, Number skip) {
		final int k = skip == null ? 1 : (int) ObjectConverter.toDouble(skip);
		NiceIdentity nice = new NiceIdentity(new Nice.ValueFunction() {
			public Number getValue(Number x) {
				IDate d = interval.floor(date(x));
				while (skipped(interval, d, k)) d = interval.floor(date(d.getTime() - 1));
				return d.getTime();
			}
		}, new Nice.ValueFunction() {
			public Number getValue(Number x) {
				IDate d = interval.ceil(date(x));
				while (skipped(interval, d, k)) d = interval.ceil(date(d.getTime() + 1));
				return d.getTime();
			}
		});
		super.domain(Nice.scaleNice(super.domain().slice(), nice));
		return this;
	}

	private static boolean skipped(ITimeInterval interval, IDate d, int k) {
		return k > 1 && interval.range(d, date(d.getTime() + 1), k).isEmpty();
	}

	@Override
	public DateTimeScale copy() {
		return new DateTimeScale(super.domain(), range(), _interpolate, _clamp, format, methods, methodsYear);
	}
}
