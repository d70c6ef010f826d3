/*
 * SQL function JSON_AVG with a DOUBLE result: each argument is turned into a string, ValueListUtil
 * expands those strings into one list, and the non-null items are averaged.
 */
package RenvaLin;

import java.util.Vector;

public class AverageFunction2 extends BaseSqlFunction {
  public AverageFunction2() {
    super("JSON_AVG", java.sql.Types.DOUBLE, 1, 2);
  }
  
  @Override
  public Object evaluate(EvalContext2 context, Object[] args) throws Exception {
    checkArgs(args);
    String[] values = new String[args.length];

    for (int i = 0; i < args.length; i++) {
      values[i] = converter.asString(args[i], null);
    }

    Vector items = ValueListUtil.toVector(values);
    double sum = 0;
    int count = 0;
    
    // Null items are neither summed nor counted: "2", null, "4" gives 6 / 2 = 3.0.
    for (Object entry : items) {
      if (entry != null) {
        count++;
        String item = (String) entry;
      
        try {
          sum += StringUtil.toDouble(item, 0.0);
        } catch (Exception e) {
          throw ExceptionMessages.newException("Function",
            ExceptionMessages.formatMessage("The value {0} is not a numeric.", new Object[] {item}), new Object[0]);
        }
      }
    }
    
    // With no non-null items the result is SQL null, so no division by zero takes place.
    if (count == 0) {
      return null;
    }

    return new Double(sum / count);
  }
}
