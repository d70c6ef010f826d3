/*
 * Converts strings to date, time or timestamp values for one column. create picks the converter
 * class and its formats from the column's SQL type and connection settings. convert then chooses a
 * parse path from the column type and the requested type. Empty input that reaches the empty check
 * yields a fallback: the year-1 date when MinimumDateTime is set or the column is not nullable,
 * otherwise null.
 */
package RenvaLin;

class DateTimeConverter extends BaseConverter
{
  /**
   * Single shared instance for 0001-01-01 00:00:00.000; every converter that falls back points at
   * this same object.
   */
  private static CalendarDate defaultDate = new CalendarDate(1, 1, 1, 0, 0, 0, 0);
  private CalendarDate fallbackDate;
  protected boolean keepRawStrings;

  public static DateTimeConverter create(Capabilities conn, ColumnInfo column)
    throws ConfigException
  {
    if (conn == null)
    {
      throw new IllegalArgumentException("Parameter conn is null");
    }
    DateFormatSpec dateFormat = buildPrimaryFormat(conn);
    DateFormatSpec timeFormat = buildSecondaryFormat(conn);
    boolean minimumDateTime = conn.getBoolean("MinimumDateTime", false);

    DateTimeConverter converter = null;
    // 91, 92 and 93 are the java.sql.Types codes for DATE, TIME and TIMESTAMP.
    switch (column.getType())
    {
    case 91:
      converter = new DateTimeConverter();
      // The format is copied before its patterns change, so other holders of the connection's
      // format keep the original.
      dateFormat = dateFormat.copy();
      dateFormat.setPattern("yyyy-MM-dd");
      dateFormat.setInputPattern("yyyy-MM-dd");
      break;
    case 92:
      converter = new TimeConverter();
      dateFormat = dateFormat.copy();
      dateFormat.setPattern("HH:mm:ss.fff");
      dateFormat.setOutputPattern("HH:mm:ss.fff");
      // Only TIME converters read the KeepRawStringDataTypes setting; for the others the flag
      // stays false.
      converter.keepRawStrings = isRawStringType(conn.getString("KeepRawStringDataTypes"), "TIME");
      break;
    case 93:
      converter = new DateTimeConverter();
      converter.setUseRsbTime(conn.getBoolean(Capability.UseRSBTime, false));
      // With the column attribute useIndependentTime set, the time format becomes a non-lenient
      // copy.
      if (StringUtil.toBoolean(column.getAttribute("useIndependentTime"), false))
      {
        timeFormat = timeFormat.copy();
        timeFormat.setLenient(false);
      }
      break;
    default:
      break;
    }
    converter.init(column, dateFormat, timeFormat);
    // MinimumDateTime takes priority; with it off and no column, the fallback keeps its default of
    // null.
    if (minimumDateTime)
    {
      converter.fallbackDate = defaultDate;
    }
    else if (column != null)
    {
      converter.fallbackDate = (column.isNullable() ? null : defaultDate);
    }
    return converter;
  }

  @Override
  public Object convert(String value, int type, int scale)
    throws ConfigException
  {
    int dateType = column.getType();
    // VARCHAR input is parsed as the column's own type and handed to the inner converter. This
    // runs before the empty check, so empty text also reaches the parser here.
    if (type == java.sql.Types.VARCHAR)
    {
      Object parsed = this.parser.parse(value, dateType, scale);
      return this.converter.convert(parsed);
    }
    // Keeps only the time of day: a parsed 13:45:10.250 on any day becomes 13:45:10.250 on day
    // 1-1-1, marked with format type 2.
    if ((dateType == java.sql.Types.TIMESTAMP) && (type == java.sql.Types.TIME))
    {
      CalendarDate d = (CalendarDate)this.parser.parse(value, java.sql.Types.TIMESTAMP, scale);

      int hours = d.getHour();

      CalendarDate result = new CalendarDate(1, 1, 1, hours, d.getMinute(), d.getSecond(), d.getMillisecond());
      result.setFormatType(2);
      return result;
    }
    if (StringUtil.isEmpty(value))
    {
      return this.fallbackDate;
    }
    if ((dateType == java.sql.Types.DATE) && (type == java.sql.Types.TIMESTAMP))
    {
      return this.parser.parse(value, java.sql.Types.DATE, scale);
    }

    // Time values are placed on 1900-01-01 whether the parser returns a CalendarDate or a
    // TimeValue; any other result is returned as parsed.
    if ((dateType == java.sql.Types.TIME) && (type == java.sql.Types.TIMESTAMP))
    {
      Object t = this.parser.parse(value, java.sql.Types.TIME, scale);
      if ((t instanceof CalendarDate))
      {
        CalendarDate ct = (CalendarDate)t;
        return new CalendarDate(1900, 1, 1, ct.getHour(), ct.getMinute(), ct.getSecond(), ct.getMillisecond());
      }
      if ((t instanceof TimeValue))
      {
        TimeValue tv = (TimeValue)t;
        return new CalendarDate(1900, 1, 1, tv.getHour(), tv.getMinute(), tv.getSecond(), tv.getMillisecond());
      }
      return t;
    }

    if ((dateType == java.sql.Types.TIME) && (type == java.sql.Types.DATE))
    {
      throw Messages.create("ParseException", "The conversion from time to DATE is unsupported.", new Object[0]);
    }

    // Every other type combination is parsed directly as the requested type.
    return this.parser.parse(value, type, scale);
  }
}
