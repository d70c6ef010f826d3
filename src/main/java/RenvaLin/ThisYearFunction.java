/*
 * THIS_YEAR date range running from midnight on January 1 of the current year to midnight on
 * January 1 of the next year, with both ends turned into DATETIME values by the capabilities' date
 * converter.
 */
package RenvaLin;

class ThisYearFunction extends DateRangeFunction {
	public ThisYearFunction(Capabilities capabilities) {
		super(capabilities);
	}

	@Override
	public String getName() {
		return "THIS_YEAR";
	}

	@Override
	public TypedValue getStart() {
		CalendarDate now = new CalendarDate();
		CalendarDate startOfYear = new CalendarDate(now.getYear(), 1, 1, 0, 0, 0);
		return new TypedValue(ValueType.DATETIME, capabilities.getDateConverter().toValue(startOfYear));
	}

	@Override
	public TypedValue getEnd() {
		CalendarDate now = new CalendarDate();
		// The current date is moved forward a year before being cut back to January 1, so the end
		// falls at the start of the following year, not at the last moment of this one.
		now.addYears(1);
		CalendarDate startOfNextYear = new CalendarDate(now.getYear(), 1, 1, 0, 0, 0);
		return new TypedValue(ValueType.DATETIME, capabilities.getDateConverter().toValue(startOfNextYear));
	}
}
