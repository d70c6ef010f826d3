/*
 * Spreadsheet TIMEVALUE: turns text into a date and returns its time as an Excel serial value, or
 * VALUE_ERROR for empty or unparseable text.
 */
package RenvaLin;

import java.util.Date;

class TimeValueFunction extends ContextFreeFunction {
   @Override
   public Object evaluate(Object[] args, boolean strict) {
      String text = SpreadsheetUtils.toText(args[0]);
      Date[] dates = new Date[]{new Date()};
      if (SpreadsheetUtils.isNullOrEmpty(text)) {
         return ErrorValues.VALUE_ERROR;
      } else if (!SpreadsheetUtils.convertToDate(text, dates, strict, true)) {
         return ErrorValues.VALUE_ERROR;
      } else {
         // copyDate loads the shared DateUtil.INSTANCE, so it must run right before getTimeTicks
         // reads from it.
         DateUtil.INSTANCE.copyDate(dates[0]);
         long ticks = DateUtil.INSTANCE.getTimeTicks();
         return new Double(DateUtil.ticksToExcel(ticks));
      }
   }

   @Override
   public int getMaxArgs() {
      return 1;
   }

   @Override
   public int getMinArgs() {
      return 1;
   }

   @Override
   public String getName() {
      return "TIMEVALUE";
   }
}
