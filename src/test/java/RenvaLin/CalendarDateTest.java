package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;
import java.util.Vector;
import org.junit.jupiter.api.Test;

public class CalendarDateTest {

    @Test
    public void arithmeticAndCalendarRules() {
        CalendarDate d = new CalendarDate(2024, 1, 31, 23, 58, 0);
        d.addMonths(1);
        assertEquals("2024-02-29 23:58:00", d.toString()); // clamped to the leap month's end
        assertEquals(29, d.getLastDayOfMonth());
        d.addMinutes(5).addYears(1);
        assertEquals("2025-03-01 00:03:00", d.toString());
        assertEquals(6, d.getDayOfWeek()); // Saturday; 0 is Sunday
        assertEquals(0, new CalendarDate(2024, 3, 3).getDayOfWeek());
        assertEquals(30, new CalendarDate(2023, 4, 10).getLastDayOfMonth());
        // MySQL TO_DAYS as ToDaysFunction computes it, and .NET ticks of the Unix epoch
        CalendarDate epoch = new CalendarDate(1582, 10, 15, 0, 0, 0);
        assertEquals(733321, new CalendarDate(2007, 10, 7, 18, 0, 0).daysBetween(epoch, 0) + 578101);
        assertEquals(621355968000000000L, new CalendarDate(1970, 1, 1).getTicks());
        assertTrue(CalendarDate.isValid(20240229));
        assertFalse(CalendarDate.isValid(20230229));
    }

    @Test
    public void parseAndFormat() {
        CalendarDate d = new CalendarDate(2024, 3, 5, 13, 4, 9, 250);
        assertEquals("3/5/2024 1:04:09 PM", d.format("G"));
        assertEquals("2024-03-05T13:04:09", d.format("s"));
        assertEquals("Tuesday, March 5, 2024 13:04:09.25", d.format("dddd, MMMM d, yyyy HH:mm:ss.FFF"));
        assertTrue(d.isSameAs(CalendarDate.parse(d.toString())));
        assertEquals("2024-03-05 13:04:09", CalendarDate.parse(d.format("G")).toString()); // "G" has no fraction

        CalendarDate utc = CalendarDate.parse("2024-03-05T10:20:30.5+02:00").toUtcDate();
        assertEquals("20240305T082030Z", utc.format("yyyyMMdd'T'HHmmssZ"));
        assertEquals("2024-03-05 08:20:30.5Z", utc.toString());
        assertEquals(1445412480000L, CalendarDate.parse("Wed, 21 Oct 2015 07:28:00 GMT").toMillis());
        assertEquals("Wed, 21 Oct 2015 07:28:00 GMT", CalendarDate.fromEpoch(1445412480L, true).format("r"));
        assertEquals(1700000000000L, CalendarDate.parse("/Date(1700000000000)/").toMillis());

        assertEquals("2024-02-29", CalendarDate.parse("2/29/2024", "M/d/yyyy").format("yyyy-MM-dd"));
        assertThrows(RuntimeException.class, () -> CalendarDate.parse("2/29/2023", "M/d/yyyy"));
        assertThrows(IllegalArgumentException.class, () -> CalendarDate.parse("not a date"));
        assertNull(CalendarDate.parse("2024-13-01", false, false));
        // Java patterns as ExcelUtils passes them, empty entries skipped
        CalendarDate j = CalendarDate.parse("Monday, January 01, 2024 1:00:00 PM",
                new String[] { "", "EEEE, MMMM dd, yyyy h:mm:ss a" }, false, false, true, Locale.US, true);
        assertEquals("2024-01-01 13:00:00", j.toString());
    }

    @Test
    public void sqlNameRules() {
        assertTrue(SqlNameRules.isAggregateFunction("count_big"));
        assertTrue(SqlNameRules.isAggregateFunction("[AVG]"));
        assertFalse(SqlNameRules.isAggregateFunction("ABS"));
        assertTrue(SqlNameRules.isReferenceFunction("Row_Number"));
        assertTrue(SqlNameRules.isSystemTable("dbo.sys_tables"));
        assertFalse(SqlNameRules.isSystemTable("Sheet1"));
        assertTrue(SqlNameRules.isSpecialName("@p1"));
        assertFalse(SqlNameRules.isSpecialName("Name"));
    }
}
