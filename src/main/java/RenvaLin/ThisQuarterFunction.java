/*
 * Reports the current calendar quarter as a date range from midnight on the first day of the
 * quarter's first month to midnight on the first day of the next quarter. Both dates are converted
 * through the capabilities' date converter.
 */
package RenvaLin;

class ThisQuarterFunction extends DateRangeFunction {
    public ThisQuarterFunction(Capabilities capabilities) {
        super(capabilities);
    }

    @Override
    public String getName() {
        return "THIS_QUARTER";
    }

    @Override
    public TypedValue getStart() {
        CalendarDate dateContext = new CalendarDate();
        // With month 5, (5 - 1) % 3 = 1 moves back one month to month 4, where the quarter starts.
        dateContext.addMonths(-1 * ((dateContext.getMonth() - 1) % 3));

        CalendarDate quarterStart = new CalendarDate(dateContext.getYear(),
                dateContext.getMonth(), 1, 0, 0, 0);
        return new TypedValue(ValueType.DATETIME,
            capabilities.getDateConverter().toValue(quarterStart));
    }

    @Override
    public TypedValue getEnd() {
        CalendarDate dateContext = new CalendarDate();
        // With month 5, this moves forward 3 - 1 = 2 months to month 7, the first month of the
        // next quarter.
        dateContext.addMonths(3 - ((dateContext.getMonth() - 1) % 3));

        CalendarDate quarterEnd = new CalendarDate(dateContext.getYear(),
                dateContext.getMonth(), 1, 0, 0, 0);
        return new TypedValue(ValueType.DATETIME,
            capabilities.getDateConverter().toValue(quarterEnd));
    }
}
