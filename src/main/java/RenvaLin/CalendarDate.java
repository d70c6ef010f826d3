package RenvaLin;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.format.SignStyle;
import java.time.format.TextStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A mutable date-time value: wall-clock fields (proleptic Gregorian calendar, nanosecond precision)
 * with an optional UTC offset. A value without offset is local time of this machine.
 *
 * Months are 1-12, days 1-31, getDayOfWeek() is 0 (Sunday) to 6 (Saturday). The add methods change
 * this value. Format patterns follow .NET: the standard formats ("d", "G", "s", "o", "r", "u", ...) and
 * custom patterns ("yyyy-MM-dd'T'HH:mm:ss.fffzzz", "dddd, MMMM d", "h:mm tt"); the Java letters
 * E (day name), a (AM/PM), S (fraction), Z and X (offset, "Z" for UTC) are accepted as well.
 */
public class CalendarDate implements Comparable<CalendarDate> {
    public static final int FORMAT_DATETIME = 0;
    public static final int FORMAT_DATE = 1;
    public static final int FORMAT_TIME = 2;

    private static final long DAY_ZERO = LocalDate.of(1, 1, 1).toEpochDay();
    private static final long TICKS_PER_DAY = 864000000000L;

    private LocalDateTime value;
    private ZoneOffset offset;
    private int formatType = FORMAT_DATETIME;

    /** The current local date and time. */
    public CalendarDate() {
        this(LocalDateTime.now(), null);
    }

    public CalendarDate(int year, int month, int day) {
        this(year, month, day, 0, 0, 0, 0);
    }

    public CalendarDate(int year, int month, int day, int hour, int minute, int second) {
        this(year, month, day, hour, minute, second, 0);
    }

    public CalendarDate(int year, int month, int day, int hour, int minute, int second, int millis) {
        this(LocalDateTime.of(year, month, day, hour, minute, second).plusNanos(millis * 1000000L), null);
    }

    /** The local date and time of the given milliseconds since 1970-01-01 UTC. */
    public CalendarDate(long millis) {
        this(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()), null);
    }

    /** The local date and time of a Date; a Timestamp keeps its nanoseconds. */
    public CalendarDate(Date date) {
        this(date instanceof Timestamp ? ((Timestamp) date).toLocalDateTime()
                : LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault()), null);
    }

    private CalendarDate(LocalDateTime value, ZoneOffset offset) {
        this.value = value;
        this.offset = offset;
    }

    /** The current date and time in UTC (as AWS signing and x-amz-date need). */
    public static CalendarDate now() {
        return new CalendarDate(LocalDateTime.now(ZoneOffset.UTC), ZoneOffset.UTC);
    }

    /** 0001-01-01 00:00:00, the value of an unset date; a new instance each call. */
    public static CalendarDate defaultDate() {
        return new CalendarDate(1, 1, 1);
    }

    /** The UTC date and time of a Unix time given in seconds (or milliseconds when inSeconds is false). */
    public static CalendarDate fromEpoch(long value, boolean inSeconds) {
        Instant i = inSeconds ? Instant.ofEpochSecond(value) : Instant.ofEpochMilli(value);
        return new CalendarDate(LocalDateTime.ofInstant(i, ZoneOffset.UTC), ZoneOffset.UTC);
    }

    /** Tells whether a number written as yyyyMMdd is a real calendar date. */
    public static boolean isValid(int yyyymmdd) {
        int year = yyyymmdd / 10000, month = yyyymmdd / 100 % 100, day = yyyymmdd % 100;
        if (year < 1 || year > 9999 || month < 1 || month > 12 || day < 1)
            return false;
        return day <= LocalDate.of(year, month, 1).lengthOfMonth();
    }

    public int getYear() { return value.getYear(); }
    public int getMonth() { return value.getMonthValue(); }
    public int getDay() { return value.getDayOfMonth(); }
    public int getHour() { return value.getHour(); }
    public int getMinute() { return value.getMinute(); }
    public int getSecond() { return value.getSecond(); }
    public int getMillisecond() { return value.getNano() / 1000000; }
    /** Microseconds within the second, 0-999999. */
    public int getMicros() { return value.getNano() / 1000; }
    public int getNanos() { return value.getNano(); }

    /** 0 for Sunday to 6 for Saturday. */
    public int getDayOfWeek() {
        return value.getDayOfWeek().getValue() % 7;
    }

    /** The number of the last day of this month (28-31). */
    public int getLastDayOfMonth() {
        return value.toLocalDate().lengthOfMonth();
    }

    /** Days since 0001-01-01 (which is day 0). */
    public int getDayNumber() {
        return (int) (value.toLocalDate().toEpochDay() - DAY_ZERO);
    }

    /** 100-nanosecond ticks since 0001-01-01 00:00:00 of the wall-clock fields (as .NET DateTime.Ticks). */
    public long getTicks() {
        return getDayNumber() * TICKS_PER_DAY + value.toLocalTime().toNanoOfDay() / 100;
    }

    /**
     * The days from other to this value. Mode 0 counts calendar days and ignores the time of day;
     * any other mode counts whole elapsed 24-hour days.
     */
    public long daysBetween(CalendarDate other, int mode) {
        if (mode == 0)
            return getDayNumber() - other.getDayNumber();
        return Duration.between(other.toInstant(), toInstant()).toDays();
    }

    public CalendarDate addYears(int years) {
        value = value.plusYears(years);
        return this;
    }

    /** Adds months; a day past the end of the new month becomes its last day (Jan 31 + 1 = Feb 28/29). */
    public CalendarDate addMonths(int months) {
        value = value.plusMonths(months);
        return this;
    }

    public CalendarDate addDays(int days) {
        value = value.plusDays(days);
        return this;
    }

    public CalendarDate addHours(int hours) {
        value = value.plusHours(hours);
        return this;
    }

    public CalendarDate addMinutes(int minutes) {
        value = value.plusMinutes(minutes);
        return this;
    }

    public CalendarDate addSeconds(int seconds) {
        value = value.plusSeconds(seconds);
        return this;
    }

    /** A new value with the same fields, offset and format type. */
    public CalendarDate copy() {
        CalendarDate d = new CalendarDate(value, offset);
        d.formatType = formatType;
        return d;
    }

    /** FORMAT_DATETIME, FORMAT_DATE or FORMAT_TIME: which parts toString() shows. */
    public void setFormatType(int formatType) {
        this.formatType = formatType;
    }

    public int getFormatType() {
        return formatType;
    }

    public Instant toInstant() {
        return offset != null ? value.toInstant(offset) : value.atZone(ZoneId.systemDefault()).toInstant();
    }

    /** Milliseconds since 1970-01-01 UTC. */
    public long toMillis() {
        return toInstant().toEpochMilli();
    }

    public Date toJavaDate() {
        return Date.from(toInstant());
    }

    /** This instant as a new UTC value. */
    public CalendarDate toUtcDate() {
        CalendarDate d = new CalendarDate(LocalDateTime.ofInstant(toInstant(), ZoneOffset.UTC), ZoneOffset.UTC);
        d.formatType = formatType;
        return d;
    }

    /** Seconds from now until this instant; negative once it is past. */
    public long secondsRemaining() {
        return Duration.between(Instant.now(), toInstant()).getSeconds();
    }

    /** Tells whether both values stand for the same instant. */
    public boolean isSameAs(CalendarDate other) {
        return other != null && toInstant().equals(other.toInstant());
    }

    @Override
    public int compareTo(CalendarDate other) {
        return toInstant().compareTo(other.toInstant());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDate && isSameAs((CalendarDate) o);
    }

    @Override
    public int hashCode() {
        return toInstant().hashCode();
    }

    /** "yyyy-MM-dd HH:mm:ss[.fraction][offset]", or only the date or time part by the format type. */
    @Override
    public String toString() {
        if (formatType == FORMAT_DATE)
            return format("yyyy-MM-dd");
        if (formatType == FORMAT_TIME)
            return format("HH:mm:ss.FFFFFFFFF");
        return format("yyyy-MM-dd HH:mm:ss.FFFFFFFFFK");
    }

    /** The date as MySQL writes a DATE: "yyyy-MM-dd". */
    public String toDateString() {
        return format("yyyy-MM-dd");
    }

    /** The date and time as MySQL writes a DATETIME: "yyyy-MM-dd HH:mm:ss". */
    public String toDateTimeString() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    //***************************************************************
    // Formatting
    //***************************************************************

    /** Formats with a .NET standard ("G", "s", ...) or custom pattern; null or "" means "G". */
    public String format(String pattern) {
        return format(pattern, Locale.US);
    }

    public String format(String pattern, Locale locale) {
        if (pattern == null || pattern.length() == 0)
            pattern = "G";
        CalendarDate d = this;
        if (pattern.length() == 1) {
            char c = pattern.charAt(0);
            if (c == 'r' || c == 'R' || c == 'u' || c == 'U')
                d = toUtcDate();
            String std = standardPattern(c);
            if (std != null)
                pattern = std;
        }
        StringBuilder sb = new StringBuilder();
        for (Token t : tokenize(pattern))
            d.append(sb, t, locale);
        return sb.toString();
    }

    private void append(StringBuilder sb, Token t, Locale locale) {
        int n = t.count;
        switch (t.letter) {
            case 0:
                sb.append(t.literal);
                break;
            case 'y':
                if (n <= 2)
                    pad(sb, getYear() % 100, n);
                else
                    pad(sb, getYear(), n);
                break;
            case 'M':
                if (n <= 2)
                    pad(sb, getMonth(), n);
                else
                    sb.append(value.getMonth().getDisplayName(n == 3 ? TextStyle.SHORT : TextStyle.FULL, locale));
                break;
            case 'd':
            case 'E':
                if (t.letter == 'd' && n <= 2)
                    pad(sb, getDay(), n);
                else
                    sb.append(value.getDayOfWeek().getDisplayName(n <= 3 ? TextStyle.SHORT : TextStyle.FULL, locale));
                break;
            case 'H':
                pad(sb, getHour(), Math.min(n, 2));
                break;
            case 'h':
                pad(sb, getHour() % 12 == 0 ? 12 : getHour() % 12, Math.min(n, 2));
                break;
            case 'm':
                pad(sb, getMinute(), Math.min(n, 2));
                break;
            case 's':
                pad(sb, getSecond(), Math.min(n, 2));
                break;
            case 'f':
            case 'S':
            case 'F':
                String digits = String.format("%09d", value.getNano()).substring(0, Math.min(n, 9));
                if (t.letter == 'F') {
                    int end = digits.length();
                    while (end > 0 && digits.charAt(end - 1) == '0')
                        end--;
                    digits = digits.substring(0, end);
                    if (digits.length() == 0 && sb.length() > 0 && sb.charAt(sb.length() - 1) == '.')
                        sb.setLength(sb.length() - 1);
                }
                sb.append(digits);
                break;
            case 't':
            case 'a':
                String ampm = getHour() < 12 ? "AM" : "PM";
                sb.append(t.letter == 't' && n == 1 ? ampm.substring(0, 1) : ampm);
                break;
            case 'g':
                sb.append(getYear() > 0 ? "A.D." : "B.C.");
                break;
            case 'K':
                if (offset != null)
                    appendOffset(sb, offset, true, true);
                break;
            case 'Z':
            case 'X':
                appendOffset(sb, effectiveOffset(), true, t.letter == 'X' && n >= 3);
                if (t.letter == 'X' && n == 1 && sb.length() >= 2 && sb.charAt(sb.length() - 1) != 'Z')
                    sb.setLength(sb.length() - 2);
                break;
            case 'z':
                int secs = effectiveOffset().getTotalSeconds();
                sb.append(secs < 0 ? '-' : '+');
                secs = Math.abs(secs);
                pad(sb, secs / 3600, n == 1 ? 1 : 2);
                if (n >= 3) {
                    sb.append(':');
                    pad(sb, secs / 60 % 60, 2);
                }
                break;
            default:
                break;
        }
    }

    private ZoneOffset effectiveOffset() {
        return offset != null ? offset : ZoneId.systemDefault().getRules().getOffset(value);
    }

    private static void appendOffset(StringBuilder sb, ZoneOffset off, boolean zForUtc, boolean colon) {
        int secs = off.getTotalSeconds();
        if (secs == 0 && zForUtc) {
            sb.append('Z');
            return;
        }
        sb.append(secs < 0 ? '-' : '+');
        secs = Math.abs(secs);
        pad(sb, secs / 3600, 2);
        if (colon)
            sb.append(':');
        pad(sb, secs / 60 % 60, 2);
    }

    private static void pad(StringBuilder sb, int v, int width) {
        String s = Integer.toString(v);
        for (int i = s.length(); i < width; i++)
            sb.append('0');
        sb.append(s);
    }

    /** The custom pattern of a .NET standard date format letter (en-US), or null. */
    private static String standardPattern(char c) {
        switch (c) {
            case 'd': return "M/d/yyyy";
            case 'D': return "dddd, MMMM d, yyyy";
            case 'f': return "dddd, MMMM d, yyyy h:mm tt";
            case 'F':
            case 'U': return "dddd, MMMM d, yyyy h:mm:ss tt";
            case 'g': return "M/d/yyyy h:mm tt";
            case 'G': return "M/d/yyyy h:mm:ss tt";
            case 'm':
            case 'M': return "MMMM d";
            case 'o':
            case 'O': return "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'fffffffK";
            case 'r':
            case 'R': return "ddd, dd MMM yyyy HH':'mm':'ss 'GMT'";
            case 's': return "yyyy'-'MM'-'dd'T'HH':'mm':'ss";
            case 't': return "h:mm tt";
            case 'T': return "h:mm:ss tt";
            case 'u': return "yyyy'-'MM'-'dd HH':'mm':'ss'Z'";
            case 'y':
            case 'Y': return "MMMM yyyy";
            default: return null;
        }
    }

    private static final class Token {
        final char letter; // 0 for a literal
        final int count;
        final String literal;

        Token(char letter, int count, String literal) {
            this.letter = letter;
            this.count = count;
            this.literal = literal;
        }
    }

    private static final String PATTERN_LETTERS = "yMdEHhmsfFStagKZXz";

    private static List<Token> tokenize(String pattern) {
        List<Token> tokens = new ArrayList<Token>();
        StringBuilder lit = new StringBuilder();
        int i = 0, len = pattern.length();
        while (i < len) {
            char c = pattern.charAt(i);
            if (c == '\'' || c == '"') {
                int j = i + 1;
                while (j < len) {
                    if (pattern.charAt(j) == c) {
                        if (c == '\'' && j + 1 < len && pattern.charAt(j + 1) == '\'') {
                            lit.append('\'');
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    if (pattern.charAt(j) == '\\' && j + 1 < len)
                        j++;
                    lit.append(pattern.charAt(j++));
                }
                if (j == i + 1 && c == '\'' && j < len)
                    lit.append('\''); // '' outside quotes is one quote
                i = j + 1;
            } else if (c == '\\' && i + 1 < len) {
                lit.append(pattern.charAt(i + 1));
                i += 2;
            } else if (c == '%' && i + 1 < len) {
                i++;
            } else if (PATTERN_LETTERS.indexOf(c) >= 0) {
                int j = i;
                while (j < len && pattern.charAt(j) == c)
                    j++;
                if (lit.length() > 0) {
                    tokens.add(new Token((char) 0, 0, lit.toString()));
                    lit.setLength(0);
                }
                tokens.add(new Token(c, j - i, null));
                i = j;
            } else {
                lit.append(c);
                i++;
            }
        }
        if (lit.length() > 0)
            tokens.add(new Token((char) 0, 0, lit.toString()));
        return tokens;
    }

    //***************************************************************
    // Parsing
    //***************************************************************

    private static final Map<String, DateTimeFormatter> FORMATTERS = new ConcurrentHashMap<String, DateTimeFormatter>();

    private static DateTimeFormatter formatterFor(String pattern, Locale locale, boolean lenient) {
        String key = pattern + '\u0000' + locale + '\u0000' + lenient;
        DateTimeFormatter f = FORMATTERS.get(key);
        if (f != null)
            return f;
        DateTimeFormatterBuilder b = new DateTimeFormatterBuilder().parseCaseInsensitive();
        for (Token t : tokenize(pattern)) {
            int n = t.count;
            switch (t.letter) {
                case 0:
                    b.appendLiteral(t.literal);
                    break;
                case 'y':
                    if (n <= 2)
                        b.appendValueReduced(ChronoField.YEAR, n, 2, 1930);
                    else
                        b.appendValue(ChronoField.YEAR, Math.min(n, 4), 9, SignStyle.NORMAL);
                    break;
                case 'M':
                    if (n <= 2)
                        number(b, ChronoField.MONTH_OF_YEAR, n);
                    else
                        b.appendText(ChronoField.MONTH_OF_YEAR, n == 3 ? TextStyle.SHORT : TextStyle.FULL);
                    break;
                case 'd':
                case 'E':
                    if (t.letter == 'd' && n <= 2)
                        number(b, ChronoField.DAY_OF_MONTH, n);
                    else
                        b.appendText(ChronoField.DAY_OF_WEEK, n <= 3 ? TextStyle.SHORT : TextStyle.FULL);
                    break;
                case 'H':
                    number(b, ChronoField.HOUR_OF_DAY, n);
                    break;
                case 'h':
                    number(b, ChronoField.CLOCK_HOUR_OF_AMPM, n);
                    break;
                case 'm':
                    number(b, ChronoField.MINUTE_OF_HOUR, n);
                    break;
                case 's':
                    number(b, ChronoField.SECOND_OF_MINUTE, n);
                    break;
                case 'f':
                case 'S':
                case 'F':
                    b.appendFraction(ChronoField.NANO_OF_SECOND, t.letter == 'F' ? 0 : Math.min(n, 9), Math.min(n, 9), false);
                    break;
                case 't':
                case 'a':
                    if (t.letter == 't' && n == 1) {
                        Map<Long, String> ap = new HashMap<Long, String>();
                        ap.put(0L, "A");
                        ap.put(1L, "P");
                        b.appendText(ChronoField.AMPM_OF_DAY, ap);
                    } else {
                        b.appendText(ChronoField.AMPM_OF_DAY, TextStyle.SHORT);
                    }
                    break;
                case 'g':
                    b.optionalStart().appendLiteral("A.D.").optionalEnd();
                    break;
                case 'K':
                case 'Z':
                case 'X':
                case 'z':
                    if (t.letter == 'K')
                        b.optionalStart();
                    b.parseLenient().appendOffset("+HH", "Z").parseStrict();
                    if (t.letter == 'K')
                        b.optionalEnd();
                    break;
                default:
                    break;
            }
        }
        f = b.toFormatter(locale).withResolverStyle(lenient ? ResolverStyle.LENIENT : ResolverStyle.STRICT);
        FORMATTERS.put(key, f);
        return f;
    }

    private static void number(DateTimeFormatterBuilder b, ChronoField field, int count) {
        if (count == 1)
            b.appendValue(field, 1, 2, SignStyle.NOT_NEGATIVE);
        else
            b.appendValue(field, 2);
    }

    /** Parses text that must match the pattern exactly (same pattern language as format); throws if not. */
    public static CalendarDate parse(String text, String pattern) {
        return parseExact(text, pattern, Locale.US, false, false);
    }

    private static CalendarDate parseExact(String text, String pattern, Locale locale, boolean lenient, boolean assumeUtc) {
        if (text == null)
            throw new IllegalArgumentException("The date value is null.");
        if (pattern.length() == 1 && standardPattern(pattern.charAt(0)) != null) {
            char c = pattern.charAt(0);
            assumeUtc |= c == 'r' || c == 'R' || c == 'u' || c == 'U';
            pattern = standardPattern(c);
        }
        TemporalAccessor p = formatterFor(pattern, locale == null ? Locale.US : locale, lenient).parse(text.trim());
        LocalDate date = p.query(TemporalQueries.localDate());
        if (date == null)
            date = LocalDate.of(field(p, ChronoField.YEAR, 1900), field(p, ChronoField.MONTH_OF_YEAR, 1),
                    field(p, ChronoField.DAY_OF_MONTH, 1));
        LocalTime time = p.query(TemporalQueries.localTime());
        if (time == null)
            time = LocalTime.MIDNIGHT;
        ZoneOffset off = p.isSupported(ChronoField.OFFSET_SECONDS)
                ? ZoneOffset.ofTotalSeconds(p.get(ChronoField.OFFSET_SECONDS)) : (assumeUtc ? ZoneOffset.UTC : null);
        return new CalendarDate(LocalDateTime.of(date, time), off);
    }

    private static int field(TemporalAccessor p, ChronoField f, int def) {
        return p.isSupported(f) ? p.get(f) : def;
    }

    /** Parses ISO 8601, RFC 1123, US and long English date/time forms; throws IllegalArgumentException if none fits. */
    public static CalendarDate parse(String text) {
        return parse(text, false, true);
    }

    private static final Pattern ISO = Pattern.compile(
            "(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?|GMT|UTC)?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern ISO_BASIC = Pattern.compile(
            "(\\d{4})(\\d{2})(\\d{2})(?:T(\\d{2})(\\d{2})(\\d{2})?(?:[.,](\\d{1,9}))?)?(Z|[+-]\\d{2}(?::?\\d{2})?)?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern TIME_ONLY = Pattern.compile(
            "(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?\\s*([AP]M)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern ODATA = Pattern.compile("\\\\?/?Date\\((-?\\d+)([+-]\\d{4})?\\)\\\\?/?");
    private static final Pattern UTC_SUFFIX = Pattern.compile("(.*?)\\s*(GMT|UTC|Z)", Pattern.CASE_INSENSITIVE);

    private static final String[] BUILTIN_PATTERNS = {
        "M/d/yyyy h:mm:ss tt", "M/d/yyyy h:mm tt", "M/d/yyyy H:mm:ss", "M/d/yyyy H:mm:ss.FFFFFFF", "M/d/yyyy H:mm",
        "M/d/yyyy", "M/d/yy",
        "ddd, d MMM yyyy H:mm:ss", "ddd, d-MMM-yyyy H:mm:ss", "ddd, d MMM yyyy H:mm:ss Z", "d MMM yyyy H:mm:ss Z",
        "d MMM yyyy H:mm:ss", "d MMM yy H:mm:ss Z", "dddd, MMMM d, yyyy h:mm:ss tt", "dddd, MMMM d, yyyy h:mm tt", "dddd, MMMM d, yyyy",
        "MMMM d, yyyy h:mm:ss tt", "MMMM d, yyyy", "MMM d, yyyy", "d MMMM yyyy", "d MMM yyyy",
        "d-MMM-yyyy H:mm:ss", "d-MMM-yyyy", "d-MMM-yy", "MMMM yyyy"
    };

    /**
     * Parses the built-in forms (see parse(String)). A value without offset is UTC when assumeUtc is set,
     * else local. Returns null on failure unless throwOnError.
     */
    public static CalendarDate parse(String text, boolean assumeUtc, boolean throwOnError) {
        CalendarDate d = text == null ? null : parseBuiltIn(text.trim(), assumeUtc);
        if (d == null && throwOnError)
            throw new IllegalArgumentException("The string '" + text + "' is not a valid date.");
        return d;
    }

    /**
     * Tries each non-empty pattern (format pattern language, Java SimpleDateFormat patterns fit too) in
     * order, then the built-in forms when tryBuiltIn. Returns null on failure unless throwOnError.
     */
    public static CalendarDate parse(String text, String[] patterns, boolean lenient, boolean assumeUtc,
            boolean tryBuiltIn, Locale locale, boolean throwOnError) {
        if (text != null && patterns != null) {
            for (String pattern : patterns) {
                if (pattern == null || pattern.length() == 0)
                    continue;
                try {
                    return parseExact(text, pattern, locale, lenient, assumeUtc);
                } catch (RuntimeException e) {
                    // try the next pattern
                }
            }
        }
        CalendarDate d = tryBuiltIn ? parse(text, assumeUtc, false) : null;
        if (d == null && throwOnError)
            throw new IllegalArgumentException("The string '" + text + "' is not a valid date.");
        return d;
    }

    private static CalendarDate parseBuiltIn(String s, boolean assumeUtc) {
        if (s.length() == 0)
            return null;
        try {
            Matcher m = ISO.matcher(s);
            if (!m.matches()) {
                m = ISO_BASIC.matcher(s);
                if (!m.matches())
                    m = null;
            }
            if (m != null)
                return new CalendarDate(LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                        Integer.parseInt(m.group(3)), num(m.group(4)), num(m.group(5)), num(m.group(6)),
                        fraction(m.group(7))), offsetOf(m.group(8), assumeUtc));
            m = TIME_ONLY.matcher(s);
            if (m.matches()) {
                int hour = Integer.parseInt(m.group(1));
                if (m.group(5) != null) {
                    if (hour < 1 || hour > 12)
                        return null;
                    hour = hour % 12 + (m.group(5).equalsIgnoreCase("PM") ? 12 : 0);
                }
                return new CalendarDate(LocalDateTime.of(1900, 1, 1, hour, num(m.group(2)), num(m.group(3)),
                        fraction(m.group(4))), assumeUtc ? ZoneOffset.UTC : null);
            }
            m = ODATA.matcher(s);
            if (m.matches()) {
                CalendarDate d = fromEpoch(Long.parseLong(m.group(1)), false);
                if (m.group(2) != null) {
                    ZoneOffset off = ZoneOffset.of(m.group(2));
                    d = new CalendarDate(LocalDateTime.ofInstant(d.toInstant(), off), off);
                }
                return d;
            }
        } catch (RuntimeException e) {
            return null;
        }
        String body = s;
        Matcher utc = UTC_SUFFIX.matcher(s);
        if (utc.matches() && utc.group(1).length() > 0 && !Character.isLetter(utc.group(1).charAt(utc.group(1).length() - 1))) {
            body = utc.group(1);
            assumeUtc = true;
        }
        for (String pattern : BUILTIN_PATTERNS) {
            try {
                return parseExact(body, pattern, Locale.US, false, assumeUtc);
            } catch (RuntimeException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static int num(String s) {
        return s == null ? 0 : Integer.parseInt(s);
    }

    private static int fraction(String s) {
        if (s == null)
            return 0;
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < 9)
            sb.append('0');
        return Integer.parseInt(sb.toString());
    }

    private static ZoneOffset offsetOf(String s, boolean assumeUtc) {
        if (s == null)
            return assumeUtc ? ZoneOffset.UTC : null;
        if (s.equalsIgnoreCase("Z") || s.equalsIgnoreCase("GMT") || s.equalsIgnoreCase("UTC"))
            return ZoneOffset.UTC;
        if (s.length() == 5 && s.indexOf(':') < 0)
            s = s.substring(0, 3) + ":" + s.substring(3);
        return ZoneOffset.of(s);
    }
}
