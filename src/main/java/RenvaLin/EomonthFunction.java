package RenvaLin;

import java.util.Calendar;
import java.util.Date;

/**
 * EOMONTH(start_date, months): the last day of the month months after (before, when
 * negative) the month of start_date.
 */
class EomonthFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "EOMONTH";
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        Date[] dates = { null };
        double[] months = { 0 };
        if (!SpreadsheetUtils.convertToDate(args[0], dates, is1904, true) || dates[0] == null
                || !SpreadsheetUtils.convertToDouble(args[1], months, is1904)) {
            return ErrorValues.VALUE_ERROR;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dates[0]);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, (int) months[0]);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }
}
