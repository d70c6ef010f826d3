/*
 * SQL ISDATE of one or two arguments: returns 1 when the first argument parses as a CalendarDate,
 * using the second as the pattern when it is given and non-empty, and 0 when parsing throws.
 */
package RenvaLin;

public class IsDateFunction extends BaseSqlFunction {
  public IsDateFunction() {
    super("ISDATE", java.sql.Types.INTEGER, 1, 2);
  }

  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]))
      return 0;

    String dateInput = converter.asString(args[0], (String) null);
    String pattern = "";
    if (args.length > 1)
      pattern = converter.asString(args[1], (String) null);

    if (dateInput == null || dateInput.length() <= 0)
      return "0";

    boolean result = false;
    try {
      if (pattern == null || pattern.length() <= 0)
        CalendarDate.parse(dateInput);
      else
        CalendarDate.parse(dateInput, pattern);

      result = true;
    } catch (Exception e) {
    }

    return result ? 1 : 0;
  }
}
