package RenvaLin;

/**
 * Calculates the range from midnight tomorrow to midnight the day after.
 */
class TomorrowFunction extends DateRangeFunction {
	public TomorrowFunction(Capabilities capabilities) {
		super(capabilities);
	}

	@Override
	public String getName() {
		return "TOMORROW";
	}

	@Override
	public TypedValue getStart() {
		CalendarDate nextDate = new CalendarDate();
		nextDate.addDays(1);
		CalendarDate tomorrowDate = new CalendarDate(nextDate.getYear(),
				nextDate.getMonth(), nextDate.getDay(), 0, 0, 0);

		return new TypedValue(ValueType.DATETIME, 
				capabilities.getDateConverter().toValue(tomorrowDate));
	}

	@Override
	public TypedValue getEnd() {
		CalendarDate nextDate = new CalendarDate();
		nextDate.addDays(2);
		CalendarDate tomorrowDate = new CalendarDate(nextDate.getYear(),
				nextDate.getMonth(), nextDate.getDay(), 0, 0, 0);

		return new TypedValue(ValueType.DATETIME, 
				capabilities.getDateConverter().toValue(tomorrowDate));
	}
}
