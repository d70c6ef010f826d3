/*
 * Spreadsheet SERIESSUM: sums each coefficient times x raised to n plus i times m, where i counts
 * the coefficients from 0. It takes exactly four arguments: x, n, m, and either a range or a
 * single coefficient.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

class SeriesSumFunction extends ContextFreeFunction {
   @Override
   public Object evaluate(Object[] args, boolean strict) {
      // One-slot array used as the output of every convertToDouble call. Each value is read out
      // before the next conversion overwrites it.
      double[] result = new double[]{0.0D};
      if (!SpreadsheetUtils.convertToDouble(args[0], result, strict)) {
         return ErrorValues.VALUE_ERROR;
      } else {
         double x = result[0];
         if (!SpreadsheetUtils.convertToDouble(args[1], result, strict)) {
            return ErrorValues.VALUE_ERROR;
         } else {
            double n = result[0];
            if (!SpreadsheetUtils.convertToDouble(args[2], result, strict)) {
               return ErrorValues.VALUE_ERROR;
            } else {
               double m = result[0];
               ArrayList coefficients = new ArrayList();
               if (args[3] instanceof RangeReference) {
                  Object[] values = ((RangeReference)args[3]).getValues(true);

                  for(int i = 0; i < values.length; ++i) {
                     Object value = values[i];
                     // The first error value in the range is returned unchanged, ahead of any
                     // later conversion failure.
                     if (value instanceof ErrorValues) {
                        return value;
                     }

                     if (!SpreadsheetUtils.convertToDouble(value, result, strict)) {
                        return ErrorValues.VALUE_ERROR;
                     }

                     coefficients.add(new Double(result[0]));
                  }
               } else {
                  if (!SpreadsheetUtils.convertToDouble(args[3], result, strict)) {
                     return ErrorValues.VALUE_ERROR;
                  }

                  coefficients.add(new Double(result[0]));
               }

               double sum = 0.0D;

               // Example: x 2, n 1, m 2 with coefficients 1 and 3 gives 1*2^1 + 3*2^3 = 26. An
               // empty range gives 0.
               for(int i = 0; i < coefficients.size(); ++i) {
                  Double coefficient = (Double)coefficients.get(i);
                  sum += coefficient * Math.pow(x, n + (double)i * m);
               }

               return SpreadsheetUtils.numberOrError(sum);
            }
         }
      }
   }

   @Override
   public int getMaxArgs() {
      return 4;
   }

   @Override
   public int getMinArgs() {
      return 4;
   }

   @Override
   public String getName() {
      return "SERIESSUM";
   }
}
