/*
 * Parses the input as a date, taking an optional pattern from the first option, and returns the
 * English weekday name. Any failure, including a parse error or the default case, is rethrown as a
 * ConfigException that carries this function's name and the cause's message.
 */
package RenvaLin;

public class DayOfWeekFunction2 extends AbstractFunction
  implements Function
{
  @Override
  public String evaluate(String value, String[] options)
    throws ConfigException
  {
    try
    {
      String pattern = null;
      if (options != null && options.length > 0)
      {
        pattern = options[0];
      }
      CalendarDate date = StringUtil.parseDate(value, CalendarDate.defaultDate(), pattern);
      // Subtracting one maps a getDayOfWeek of 1 to Monday and 7 to Sunday. A value of 0 becomes
      // -1 and wraps to 6, which is also Sunday.
      int week = date.getDayOfWeek() - 1;
      if (week < 0)
      {
        week = 6;
      }
      switch (week)
      {
      case 0:
        value = "Monday";
        break;
      case 1:
        value = "Tuesday";
        break;
      case 2:
        value = "Wednesday";
        break;
      case 3:
        value = "Thursday";
        break;
      case 4:
        value = "Friday";
        break;
      case 5:
        value = "Saturday";
        break;
      case 6:
        value = "Sunday";
        break;
      default:
        // Reached for results above 6; the catch below rewraps this exception with only its
        // message kept.
        throw new ConfigException(StringUtil.nameOf(this), "Unknown day of week.");
      }
    }
    catch (Exception e)
    {
      throw new ConfigException(StringUtil.nameOf(this), StringUtil.getMessage(e));
    }
    return value;
  }
}
