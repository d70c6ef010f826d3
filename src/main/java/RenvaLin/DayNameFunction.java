/*
 * Implements the SQL DAYNAME function: it takes exactly one argument, turns it into a CalendarDate
 * and returns the English weekday name. Null arguments, empty text and values that do not convert
 * to a date all give null.
 */
package RenvaLin;

import java.sql.Types;

public class DayNameFunction extends BaseSqlFunction {
  private static String[] DAY_NAMES = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };

  public DayNameFunction() {
    super("DAYNAME", Types.VARCHAR, 1,1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] parameters) throws Exception {
    if (isNull(parameters[0]))
      return null;
    if (converter.asString(parameters[0],(String)null).length() <= 0)
      return null;
    CalendarDate d;
    if (parameters[0] instanceof CalendarDate)
      d = (CalendarDate)parameters[0];
    else
      d = converter.toDate(parameters[0],(CalendarDate)null);
    if (d == null)
      return null;
    // Day numbers from 1 index the table starting at Monday, so 1 gives Monday and 7 gives Sunday;
    // a day number of 0 takes the else branch, index 6, which is Sunday.
    int firstChar = 1;
    int dayPos = d.getDayOfWeek();
    if (dayPos >= firstChar)
      return DAY_NAMES[dayPos - firstChar];
    else
      return DAY_NAMES[6 - dayPos];
  }
}
