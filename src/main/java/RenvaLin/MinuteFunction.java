package RenvaLin;

import java.util.Calendar;
import java.util.Date;

/**
 * MINUTE(serial_number): the minute (0-59) of a date, a serial number or a date text.
 */
class MinuteFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "MINUTE";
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
        return Integer.valueOf(calendar.get(Calendar.MINUTE));
    }
}
