package RenvaLin;

/**
 * One item of the IncludeFiles/ExcludeFiles lists: a file name pattern (*.xlsx), or a
 * date condition on CreatedDate or ModifiedDate (ModifiedDate>='2020-01-01').
 */
public class DateFilter {
  public boolean isDateFilter;
  /** CreatedDate or ModifiedDate. */
  public String fieldName;
  public CompareOperator operator;
  /** The pattern of a name filter, or the date (Date, CalendarDate, millis or text) of a date filter. */
  public Object value;

  /** Whether the entry passes this filter. */
  public boolean accepts(FileEntry2 entry) {
    if (!isDateFilter) {
      return FileList.matchesPattern(entry.getName(), String.valueOf(value));
    }
    long date = "CreatedDate".equalsIgnoreCase(fieldName) ? entry.getCreated() : entry.getLastModified();
    long bound = toMillis(value);
    if (date < 0 || bound == Long.MIN_VALUE) {
      return true;
    }
    if (operator == CompareOperator.BIGGER) {
      return date > bound;
    } else if (operator == CompareOperator.BIGGER_EQUAL) {
      return date >= bound;
    } else if (operator == CompareOperator.SMALLER) {
      return date < bound;
    } else if (operator == CompareOperator.SMALLER_EQUAL) {
      return date <= bound;
    }
    return true;
  }

  static long toMillis(Object v) {
    if (v instanceof java.util.Date) {
      return ((java.util.Date) v).getTime();
    } else if (v instanceof CalendarDate) {
      return ((CalendarDate) v).toMillis();
    } else if (v instanceof Number) {
      return ((Number) v).longValue();
    } else if (v != null) {
      try {
        return CalendarDate.parse(v.toString()).toMillis();
      } catch (Exception e) {
        return Long.MIN_VALUE;
      }
    }
    return Long.MIN_VALUE;
  }
}
