/*
 * Returns the largest argument, compared with the context's comparer.
 */
package RenvaLin;

public class GreatestFunction extends BaseSqlFunction
   {	
   public GreatestFunction()
      {
      super("GREATEST", -99, 1, -1);
      }

   /** Return the largest value from the list. */
   @Override
   public Object evaluate(EvalContext2 context, Object args[]) throws Exception
      {
      checkArgs(args);

      // A single argument is returned as is, even when it is null.
      if (args.length == 1) return args[0];
      
      Object retVal = args[0];
      ValueComparer comparer = context.getComparer();

      for (int i = 1; i < args.length; i++)
         {
         Object arg = args[i];
         // Any null after the first argument makes the result null. Only a strictly bigger value
         // replaces retVal, so (3, 7, 5) gives 7.
         if (isNull(arg)) return null;
         else if (comparer.compare(arg, retVal, CompareOperator.BIGGER)) retVal = arg;
         }
      
      return retVal;
      }
   }
