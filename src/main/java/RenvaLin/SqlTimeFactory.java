package RenvaLin;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

/**
 * Makes java.sql.Time values: the time of day of a date, on 1970-01-01 local time.
 */
final class SqlTimeFactory {
    private SqlTimeFactory() {
    }

    public static Time toSqlTime(Date time) {
        if (time == null) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(1970, Calendar.JANUARY, 1, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        day.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
        return new Time(day.getTimeInMillis());
    }
}
