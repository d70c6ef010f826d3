/*
 * Computes the arithmetic mean of its arguments, expanding range references into their cell values
 * and counting only values that convert to numbers. The first error value met, in argument order,
 * is returned at once. If nothing converts, the result is a division-by-zero error.
 */
package RenvaLin;

class AverageFunction extends ContextFreeFunction {
   @Override
   public int getMaxArgs() {
      return 255;
   }

   @Override
   public int getMinArgs() {
      return 1;
   }

   @Override
   public String getName() {
      return "AVERAGE";
   }

   @Override
   public Object evaluate(Object[] args, boolean is1904) {
      double dTotal = 0.0D;
      int dCount = 0;
      // One-element out parameter: convertToDouble writes the number here and reports success by
      // its return value.
      double[] dHolder = new double[1];

      for(int i = 0; i < args.length; ++i) {
         Object[] obj;
         int j;
         Object val;
         if(args[i] instanceof RangeReference) {
            obj = ((RangeReference)args[i]).getValues(true);

            for(j = 0; j < obj.length; ++j) {
               val = obj[j];
               if(val instanceof ErrorValues) {
                  return val;
               }

               if(SpreadsheetUtils.convertToDouble(val, dHolder, is1904)) {
                  dTotal += dHolder[0];
                  ++dCount;
               }
            }
         } else {
            if(args[i] instanceof ErrorValues) {
               return args[i];
            }

            if(SpreadsheetUtils.convertToDouble(args[i], dHolder, is1904)) {
               dTotal += dHolder[0];
               ++dCount;
            }
         }
      }

      // Example: a range holding 2 and 4 gives total 6 and count 2, so the result is 3; with no
      // convertible values the count stays 0.
      if(dCount == 0) {
         return ErrorValues.DIV_ZERO_ERROR;
      } else {
         return SpreadsheetUtils.numberOrError(dTotal / (double)dCount);
      }
   }
}
