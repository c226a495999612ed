/*
 * Shared base for calendar intervals: subclasses supply floor, step and number, and round, ceil,
 * offset and range are built from them.
 */
package com.ibm.rave.core.time;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.time.Date;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public abstract class TimeInterval implements TimeIntervalFunction, ITimeInterval{
	public final ITimeInterval utc = new TimeIntervalUTC(this);
	private static final TimeIntervalUTC utc_load_flag_unused = new TimeIntervalUTC(null);
	
	/*(non-Javadoc)
	 * @see com.ibm.rave.core.internal.time.ITimeRangeProvider#hasRangeMethod()
	 */
	@Override
	public final boolean hasRangeMethod(){
		return true;
	}
	
	TimeInterval(){};

	@Override
	public abstract IDate floor(IDate date);
	
	public abstract void step(IDate date, int offset);

	public abstract int number(IDate date);

	@Override
	public IDate round(IDate date) {
		// Ties go to the next boundary: 12:00 is 12 h from both day boundaries, so d1 wins.
		IDate d0 = getValue(date), d1 = offset(d0, 1);
		return (date.getTime() - d0.getTime() < d1.getTime() - date.getTime()) ? d0 : d1;
	}

	@Override
	public IDate ceil(IDate date) {
		// Backing off one millisecond first keeps a date already on a boundary unchanged:
		// 10:05:00.000 floors from 10:04:59.999 to 10:04, then steps to 10:05.
		IDate localDate = createDate(date,(date.getTime() - 1));
		localDate = getValue(localDate);
		step(localDate,1);
		return localDate;
	}

	@Override
	public IDate offset(IDate date, int k) {
		IDate newDate = createDate(date,date.getTime());
		step(newDate,k);
		return newDate;
	}

	@Override
	public ArrayEx<Object> range(IDate start, IDate stop, int step) {
		IDate time = ceil(start);
		ArrayEx<Object> times = new ArrayEx<Object>();
		// Stop is exclusive. Above 1, only times whose number() % step ObjectConverter.toBoolean
		// treats as false are kept, while smaller steps keep every boundary.
		if (step > 1) {
			while (time.getTime() < stop.getTime()) {
				if (!ObjectConverter.toBoolean(this.number(time) % step))
					times.push(new Date(time.getTime()));
				this.step(time,1);
			}
		} else {
			while (time.getTime() < stop.getTime()) {
				times.push(new Date(time.getTime()));
				this.step(time,1);
			}
		}
		return times;
	}

	@Override
	public IDate getValue(IDate start) {
		return floor(start);
	}
	

	protected IDate createDate(IDate date,long time){
		// Keeps the DateUTC kind so the UTC wrappers stay in UTC.
		IDate newdate = (date instanceof DateUTC) ? new DateUTC(time) : new Date(time); 
		return newdate;
	}
}
