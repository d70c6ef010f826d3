package RenvaLin;

import java.util.Calendar;
import java.util.Date;

/**
 * Makes java.sql.Date values: the day of a date, at midnight local time.
 */
final class SqlDateFactory {
    private SqlDateFactory() {
    }

    public static java.sql.Date toSqlDate(Date date) {
        if (date == null) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new java.sql.Date(cal.getTimeInMillis());
    }
}
