package RenvaLin;

public class YearFunction extends FunctionBase {
   public YearFunction() {
      super("YEAR", 4, 1, 1);
   }

   @Override
   public Object evaluate(EvalContext2 context, Object[] args) throws Exception {
      this.checkArguments(args);
      return !this.isNull(args[0]) ? new Integer(converter.toDate(args[0], new CalendarDate()).getYear()) : null;
   }
}
