package RenvaLin;

import java.util.Calendar;
import java.util.Date;

/**
 * WEEKDAY(serial_number, [return_type]): the day of the week. Type 1 (default) counts
 * Sunday = 1 .. Saturday = 7, type 2 Monday = 1 .. Sunday = 7, type 3 Monday = 0 ..
 * Sunday = 6, types 11-17 count from Monday .. Sunday = 1; others give #NUM!.
 */
class WeekdayFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "WEEKDAY";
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
        // 0 = Sunday .. 6 = Saturday
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int first;
        int base = 1;
        if (type[0] == 1) {
            first = 0;
        } else if (type[0] == 2) {
            first = 1;
        } else if (type[0] == 3) {
            first = 1;
            base = 0;
        } else if (type[0] >= 11 && type[0] <= 17) {
            first = (type[0] - 10) % 7;
        } else {
            return ErrorValues.NUM_ERROR;
        }
        return Integer.valueOf((day - first + 7) % 7 + base);
    }
}
