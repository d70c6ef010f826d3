/*
 * TIMEFROMPARTS function taking hour, minute, second, fraction and precision, and returning a
 * CalendarDate on a fixed calendar day with that time of day. Each argument is converted to an int
 * with its own error message. Hour, minute, second and precision are then range-checked. The
 * fraction becomes milliseconds according to the precision, and digits finer than milliseconds are
 * dropped.
 */
package RenvaLin;

public class TimeFromPartsFunction extends BaseSqlFunction {
  public TimeFromPartsFunction() {
    super("TIMEFROMPARTS", java.sql.Types.TIME, 5, 5);
  }

  @Override
  public Object evaluate(EvalContext2 context, Object[] args) throws Exception {
    checkArgs(args);
    int hour = 0;
    try {
      hour = converter.asInt(args[0], 0);
    } catch (Exception e) {
      throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("Hour is not a valid value."), new Object[0]);
    }
    int minutes = 0;
    try {
      minutes = converter.asInt(args[1], 0);
    } catch (Exception e) {
      throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("Minutes is not a valid value."), new Object[0]);
    }
    int seconds = 0;
    try {
      seconds = converter.asInt(args[2], 0);
    } catch (Exception e) {
      throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("Seconds is not a valid value."), new Object[0]);
    }
    int fractionalSeconds = 0;
    try {
      fractionalSeconds = converter.asInt(args[3], 0);
    } catch (Exception e) {
      throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("Fraction is not valid."), new Object[0]);
    }
    int precision = 0;
    try {
      precision = converter.asInt(args[4], 0);
    } catch (Exception e) {
      throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("Precision parameter is not valid."), new Object[0]);
    }
    // The fraction itself is not range-checked; only its digits, taken as text, are used below.
    if (hour < 0 || hour > 23)
      throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("Value of hour does not fall into the valid range."), new Object[0]); 
    if (minutes < 0 || minutes > 59)
      throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("Value of minute does not fall into the valid range."), new Object[0]); 
    if (seconds < 0 || seconds > 59)
      throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("Value of seconds does not fall into the valid range."), new Object[0]); 
    if (precision < 0 || precision > 7)
      throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("Value of precision does not fall into the valid range."), new Object[0]); 
    int nanoseconds = 0;
    // Pad or cut the fraction digits to exactly 'precision' digits
    String nanoString = "" + fractionalSeconds;
    // The fraction is read as digits after the decimal point: fraction 5 with precision 3 becomes
    // 500, while 12345 with precision 2 keeps 12.
    if (precision > nanoString.length()) {
      for (int i = precision - nanoString.length(); i > 0; i--)
        nanoString = nanoString + "0"; 
    } else if (precision <= 0) {
      // Precision 0 ignores the fraction entirely and gives 0 ms.
      nanoString = "";
    } else {
      nanoString = nanoString.substring(0, precision);
    } 
    if (!StringUtil.isEmpty(nanoString))
      nanoseconds = Integer.parseInt(nanoString); 
    // the fraction digits stand after the decimal point: milliseconds of a second
    int millis = nanoString.length() == 0 ? 0 : (int) ((long) nanoseconds * 1000 / (long) Math.pow(10, nanoString.length()));
    return new CalendarDate(1970, 1, 1, hour, minutes, seconds, millis);
  }
}
