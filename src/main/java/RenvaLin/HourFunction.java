package RenvaLin;

import java.util.Calendar;
import java.util.Date;

/**
 * HOUR(serial_number): the hour (0-23) of a date, a serial number or a date text.
 */
class HourFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "HOUR";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        Date[] dates = { null };
        if (!SpreadsheetUtils.convertToDate(args[0], dates, is1904, true) || dates[0] == null) {
            return ErrorValues.VALUE_ERROR;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dates[0]);
        return Integer.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
    }
}
