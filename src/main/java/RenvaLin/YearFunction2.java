/*
 * Returns the calendar year of its single argument as an Integer, or ErrorValues.VALUE_ERROR when
 * the argument cannot be converted to a date under the is1904 flag.
 */
package RenvaLin;

import java.util.Calendar;
import java.util.Date;

class YearFunction2
  extends ContextFreeFunction
{
  @Override
  public Object evaluate(Object[] args, boolean is1904)
  {
    // The one-element array is an out-parameter that convertToDate fills.
    Date[] date = { new Date() };
    if (!SpreadsheetUtils.convertToDate(args[0], date, is1904, true)) {
      return ErrorValues.VALUE_ERROR;
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date[0]);
    return new Integer(calendar.get(Calendar.YEAR));
  }

  @Override
  public int getMaxArgs()
  {
    return 1;
  }

  @Override
  public int getMinArgs()
  {
    return 1;
  }

  @Override
  public String getName()
  {
    return "ANNEE";
  }
}
