/*
 * SQL SIN of one argument: null yields null; otherwise the result is the sine, in radians, of the
 * argument converted to double.
 */
package RenvaLin;

public class SinFunction extends BaseSqlFunction {
   public SinFunction() {
      super("SIN", java.sql.Types.DOUBLE, 1, 1);
   }

   @Override
   public Object evaluate(EvalContext2 context, Object[] args) throws Exception {
      this.checkArgs(args);
      return !this.isNull(args[0]) ? new Double(Math.sin(converter.toDouble(args[0], 0.0D))) : null;
   }
}
