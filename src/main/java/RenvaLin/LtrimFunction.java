package RenvaLin;

/** 
 * Function prototypes:
 * <pre>
 * String LTRIM(String)
 * </pre>
 */
public class LtrimFunction extends BaseSqlFunction
   {	
   public LtrimFunction()
      {
      // Declared to return VARCHAR.
      super("LTRIM", java.sql.Types.VARCHAR, 1, 1);
      }

   /** Remove whitespace from the left of a string. */
   @Override
   public Object evaluate(EvalContext2 context, Object args[]) throws Exception
      {
      checkArgs(args);

      return StringUtil.ltrim(converter.asString(args[0], (String)null));
      }
   }
