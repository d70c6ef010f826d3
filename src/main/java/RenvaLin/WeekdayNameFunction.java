/*
 * Returns the weekday name for a date string, parsed with an optional locale taken from the first
 * optional parameter and with the current date passed alongside. Any failure, including a parse
 * failure, is rethrown as ConfigException carrying the class name and the message.
 */
package RenvaLin;

public class WeekdayNameFunction extends AbstractFunction implements Function  {

        @Override
        public String evaluate(String date, String[] optionalParams) throws ConfigException {
            try {
                String loc = null;
                if (optionalParams != null && optionalParams.length > 0)
                    loc = optionalParams[0];
                CalendarDate d = StringUtil.parseDate(date,CalendarDate.now(),loc);
                // Day numbers shift down by one to a zero-based index, and a day number of 0 wraps
                // to 6.
                int weekDay = d.getDayOfWeek() - 1;
                // Work with 0
                if (weekDay < 0)
                    weekDay = 6;
                return StringUtil.dayName(weekDay);
            }
            catch (Exception e)
            {
                throw new ConfigException(StringUtil.nameOf(this),StringUtil.getMessage(e));
            }
        }
}
