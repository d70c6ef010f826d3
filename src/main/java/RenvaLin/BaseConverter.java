package RenvaLin;

/**
 * Converts the text of a column's values to the values of a SQL type asked for (convert), with the
 * date and time formats of the connection: the parser reads text as dates and times, the converter
 * writes parsed values back as text.
 */
abstract class BaseConverter {
  /** Reads text as a date (CalendarDate), a time (TimeValue) or a date-time of a SQL type. */
  final class Parser {
    /**
     * The text as a value of the type: DATE and TIMESTAMP give a CalendarDate, TIME a TimeValue;
     * scale is the number of digits of the seconds' fraction kept (-1 all).
     */
    public Object parse(String value, int type, int scale) throws ConfigException {
      if (StringUtil.isEmpty(value)) {
        return null;
      }
      DateFormatSpec spec = type == java.sql.Types.TIME && timeFormat != null ? timeFormat : dateFormat;
      CalendarDate d = null;
      try {
        if (spec != null && !StringUtil.isEmpty(spec.getInputPattern())) {
          d = CalendarDate.parse(value.trim(), new String[] { spec.getInputPattern() }, spec.isLenient(), false, true,
              java.util.Locale.US, false);
        }
        if (d == null) {
          d = CalendarDate.parse(value.trim());
        }
      } catch (RuntimeException e) {
        throw new ConfigException("ParseException", Messages.format("The value {0} is not a valid date or time.", value));
      }
      int millis = scale < 0 || scale >= 3 ? d.getMillisecond() : d.getMillisecond() / (int) Math.pow(10, 3 - scale) * (int) Math.pow(10, 3 - scale);
      if (type == java.sql.Types.TIME) {
        return new TimeValue(d.getHour(), d.getMinute(), d.getSecond(), millis);
      }
      if (useRsbTime) {
        d.setFormatType(type == java.sql.Types.DATE ? CalendarDate.FORMAT_DATE : CalendarDate.FORMAT_DATETIME);
      }
      return d;
    }
  }

  /** Writes parsed values back as text with the output pattern. */
  final class Output {
    public Object convert(Object parsed) {
      if (parsed instanceof CalendarDate) {
        String p = dateFormat == null ? null : dateFormat.getOutputPattern();
        return p == null ? parsed.toString() : ((CalendarDate) parsed).format(p);
      }
      return parsed == null ? null : parsed.toString();
    }
  }

  protected ColumnInfo column;
  protected DateFormatSpec dateFormat;
  protected DateFormatSpec timeFormat;
  protected final Parser parser = new Parser();
  protected final Output converter = new Output();
  private boolean useRsbTime;

  /** The value of the text as the SQL type. */
  public abstract Object convert(String value, int type, int scale) throws ConfigException;

  public void init(ColumnInfo column, DateFormatSpec dateFormat, DateFormatSpec timeFormat) {
    this.column = column;
    this.dateFormat = dateFormat;
    this.timeFormat = timeFormat;
  }

  /** Whether dates keep the format type of their SQL type (UseRSBTime). */
  public void setUseRsbTime(boolean useRsbTime) {
    this.useRsbTime = useRsbTime;
  }

  /** The date format of the connection: DateTimeFormat, else the built-in forms. */
  protected static DateFormatSpec buildPrimaryFormat(Capabilities conn) {
    return new DateFormatSpec(conn.getString("DateTimeFormat"));
  }

  /** The time format of the connection: TimeFormat, else the built-in forms. */
  protected static DateFormatSpec buildSecondaryFormat(Capabilities conn) {
    return new DateFormatSpec(conn.getString("TimeFormat"));
  }

  /** Whether the type is one of a comma-separated list of type names (any case). */
  protected static boolean isRawStringType(String list, String type) {
    if (StringUtil.isEmpty(list)) {
      return false;
    }
    for (String t : StringUtil.split(list, ',')) {
      if (t.trim().equalsIgnoreCase(type)) {
        return true;
      }
    }
    return false;
  }
}
