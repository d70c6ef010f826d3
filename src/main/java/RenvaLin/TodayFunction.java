/*
 * TODAY as a date range: getStart gives midnight at the start of the current date, and getEnd
 * gives midnight of the following date. Both are turned into DATETIME values by the capabilities'
 * date converter, so the range spans one day.
 */
package RenvaLin;

class TodayFunction extends DateRangeFunction {
   public TodayFunction(Capabilities capabilities) {
      super(capabilities);
   }

   @Override
   public String getName() {
      return "TODAY";
   }

   @Override
   public TypedValue getStart() {
      CalendarDate now = new CalendarDate();
      CalendarDate today = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
      return new TypedValue(ValueType.DATETIME, capabilities.getDateConverter().toValue(today));
   }

   @Override
   public TypedValue getEnd() {
      CalendarDate now = new CalendarDate();
      now.addDays(1);
      // The date is moved forward a day before the time is cut to midnight.
      CalendarDate tomorrow = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
      return new TypedValue(ValueType.DATETIME, capabilities.getDateConverter().toValue(tomorrow));
   }
}
