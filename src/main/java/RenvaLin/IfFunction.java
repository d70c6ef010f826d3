package RenvaLin;

class IfFunction extends ContextFreeFunction 
   {
   /** Return a value based on a condition. */
   @Override
   public Object evaluate(Object[] args, boolean caseSensitive)
      {
      boolean[] condition = new boolean[] {false};
      
      // An error value in the condition is returned unchanged.
      if (args[0] instanceof ErrorValues) return args[0];
      // A null condition skips conversion and stays false, so the else branch is chosen. A value
      // that cannot be converted gives VALUE_ERROR.
      if (args[0] != null && !SpreadsheetUtils.convertToBoolean(args[0], condition, caseSensitive)) return ErrorValues.VALUE_ERROR;
      else {
         // With only two arguments, a false condition yields Boolean.FALSE.
         Object retVal = condition[0] ? args[1] : (args.length > 2 ? args[2] : Boolean.FALSE);
         // An empty selected branch yields 0.0.
         if (retVal == null) return new Double(0.0);
         else return retVal;
         }
      }

   /** Any argument may be left empty: IF(A1,,1); an empty one counts as FALSE or 0. */
   @Override
   public boolean acceptsArgCount(int index)
      {
      return true;
      }

   /** Return the minimum expected number of arguments. */
   @Override
   public int getMinArgs()
      {
      return 2;
      }

   /** Return the maximum expected number of arguments. */
   @Override
   public int getMaxArgs()
      {
      return 3;
      }

   /** Return the name of the function. */
   @Override
   public String getName()
      {
      return "IF";
      }

   @Override
   public boolean isAggregate()
      {
      return true;
      }
   }
