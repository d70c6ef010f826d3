package RenvaLin;

import java.util.Calendar;
import java.util.Date;

/**
 * WEEKNUM(serial_number, [return_type]): the week of the year, week 1 holding January 1.
 * Weeks start on Sunday for type 1 (default), Monday for type 2, the day of types 11-17
 * as in WEEKDAY; type 21 gives the ISO 8601 week.
 */
class WeekNumFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "WEEKNUM";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        Date[] dates = { null };
        int[] type = { 1 };
        if (!SpreadsheetUtils.convertToDate(args[0], dates, is1904, true) || dates[0] == null
                || (args.length > 1 && !SpreadsheetUtils.convertToInt(args[1], type, is1904))) {
            return ErrorValues.VALUE_ERROR;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dates[0]);
        if (type[0] == 21) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.setMinimalDaysInFirstWeek(4);
            return Integer.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));
        }
        // first day of the week, 0 = Sunday .. 6 = Saturday
        int first;
        if (type[0] == 1) {
            first = 0;
        } else if (type[0] == 2) {
            first = 1;
        } else if (type[0] >= 11 && type[0] <= 17) {
            first = (type[0] - 10) % 7;
        } else {
            return ErrorValues.NUM_ERROR;
        }
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR) - 1;
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - 1 - first + 7) % 7;
        return Integer.valueOf((dayOfYear + offset) / 7 + 1);
    }
}
