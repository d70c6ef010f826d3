/*
 * SYSDATETIME as a TIMESTAMP-typed SQL function; after checkArgs, it evaluates a new NowFunction2
 * with the same context and arguments.
 */
package RenvaLin;

public class SysDateTimeFunction extends BaseSqlFunction {
   public SysDateTimeFunction() {
      super("SYSDATETIME", java.sql.Types.TIMESTAMP, 0, 0);
   }

   @Override
   public Object evaluate(EvalContext2 context, Object[] args) throws Exception {
      this.checkArgs(args);
      return (new NowFunction2()).evaluate(context, args);
   }
}
