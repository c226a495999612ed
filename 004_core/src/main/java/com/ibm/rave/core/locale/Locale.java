/*
 * Keeps one shared en-US LocaleObject, filled once in the static block, and a single Locale
 * instance. getDefault() caches one LocaleFormatter for those settings, while locale() builds a
 * new formatter on every call.
 */
package com.ibm.rave.core.locale;

/**
 * Builds number, time and bidi formatters from locale settings; DEFAULT_LOCALE is en-US.
 */
public final class Locale implements LocaleValueFunction {
	public static final LocaleObject DEFAULT_LOCALE = new LocaleObject();
	static {
		LocaleObject l = DEFAULT_LOCALE;
		l.decimal = ".";
		l.thousands = ",";
		// Digit group sizes counted from the right and reused cyclically by NumberFormat.group, so
		// {3} turns "1234567" into "1,234,567".
		l.grouping = new double[] { 3 };
		// NumberFormat writes index 0 before and index 1 after a number formatted with the "$"
		// symbol.
		l.currency = new String[] { "$", "" };
		l.dateTime = "%a %b %e %X %Y";
		l.date = "%m/%d/%Y";
		l.time = "%H:%M:%S";
		l.periods = new String[] { "AM", "PM" };
		l.days = new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		l.shortDays = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
		l.months = new String[] { "January", "February", "March", "April", "May", "June", "July", "August", "September",
				"October", "November", "December" };
		l.shortMonths = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	}

	private static final Locale INSTANCE = new Locale();
	private LocaleFormatter defaultFormatter;

	private Locale() {
	}

	public static Locale getInstance() {
		return INSTANCE;
	}

	/**
	 * The formatters for DEFAULT_LOCALE, built on first use and then shared.
	 */
	public synchronized LocaleFormatter getDefault() {
		// Because the method is synchronized, concurrent first calls still build only one
		// formatter.
		if (defaultFormatter == null) defaultFormatter = locale(DEFAULT_LOCALE);
		return defaultFormatter;
	}

	@Override
	public LocaleFormatter locale(LocaleObject locale) {
		// Nothing is cached here; each call returns a new formatter.
		return new LocaleFormatter(locale);
	}
}
