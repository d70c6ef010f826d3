/*
 * MONTHNAME SQL function: converts its argument to a date and returns the English month name;
 * null, empty or unconvertible input gives null.
 */
package RenvaLin;

public class MonthNameFunction extends BaseSqlFunction {
  private static String[] MONTH_NAMES = {
    "January", "February", "March", "April", "May", "June", "July", "August", "September",
    "October", "November", "December"
  };
  
  public MonthNameFunction() {
    super("MONTHNAME", java.sql.Types.VARCHAR, 1, 1);
  }
  
  @Override
  public Object evaluate(EvalContext2 context, Object[] args) throws Exception {
    if (isNull(args[0]) || converter.asString(args[0], null).length() <= 0) {
      return null;
    }
    
    CalendarDate date = null;

    if (args[0] instanceof CalendarDate) {
      date = (CalendarDate) args[0];
    } else {
      date = converter.toDate(args[0], null);
      if (date == null) {
        return null;
      }
    }
    
    int monthNum = date.getMonth();
    
    // getMonth is used as 1-based, so 1 gives "January" and 12 gives "December"; any other value
    // makes the array index throw.
    return MONTH_NAMES[monthNum - 1];
  }
}
