/*
 * Evaluates a date expression relative to the current calendar date and formats the result,
 * wrapping any failure in a ProviderException named after this function.
 */
package RenvaLin;

public class ExpressionFunction extends AbstractFunction implements Function {
   @Override
   public String evaluate(String expression, String[] fields) throws ProviderException {
      try {
         CalendarDate cal = CalendarDate.now();
         // A format is passed only when at least one field is given; null or empty fields lead to
         // format(null).
         boolean zeroFormat = fields != null && fields.length > 0;
         return StringUtil.parseDate(expression, cal, null).format(zeroFormat?fields[0]:null);
      } catch (Exception e) {
         throw new ProviderException(StringUtil.nameOf(this), StringUtil.getMessage(e));
      }
   }
}
