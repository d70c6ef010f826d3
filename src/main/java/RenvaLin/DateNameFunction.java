package RenvaLin;

/**
 * SQL DATENAME(datepart, date): a part of the date as text; the month and the weekday by their
 * English names, the other parts as their numbers (see DATEPART).
 */
public class DateNameFunction extends BaseSqlFunction {
  static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July", "August",
    "September", "October", "November", "December" };
  static final String[] WEEKDAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

  public DateNameFunction() {
    super("DATENAME", java.sql.Types.VARCHAR, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    int part = DatePartFunction.parsePart(args[0]);
    if (isNull(args[1])) {
      return null;
    }
    CalendarDate date = asDate(args[1]);
    if (part == DatePartFunction.MONTH) {
      return MONTHS[date.getMonth() - 1];
    }
    if (part == DatePartFunction.WEEKDAY) {
      return WEEKDAYS[date.getDayOfWeek()];
    }
    return String.valueOf(DatePartFunction.partOf(part, date));
  }
}
