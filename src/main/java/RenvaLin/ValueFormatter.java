package RenvaLin;

/**
 * Formats values as text the way statements write them back: dates as yyyy-MM-dd (with the time
 * unless dates only), numbers without a trailing .0, others as their text.
 */
class ValueFormatter {
  private final boolean dateOnly;

  public ValueFormatter(boolean dateOnly) {
    this.dateOnly = dateOnly;
  }

  public String format(Object value) {
    if (value instanceof java.util.Date && !(value instanceof java.sql.Time)) {
      return ValueConverter.toText(value, dateOnly ? "yyyy-MM-dd" : null);
    }
    return new Converter().asString(value, "");
  }
}
