package RenvaLin;

/**
 * How date and time text is read and written for a column: the pattern (CalendarDate's pattern
 * language), the pattern text is read with (the pattern when null), the pattern it is written with
 * (the pattern when null), and whether text that does not match is read leniently.
 */
class DateFormatSpec {
  private String pattern;
  private String inputPattern;
  private String outputPattern;
  private boolean lenient = true;

  public DateFormatSpec(String pattern) {
    this.pattern = pattern;
  }

  public DateFormatSpec copy() {
    DateFormatSpec c = new DateFormatSpec(pattern);
    c.inputPattern = inputPattern;
    c.outputPattern = outputPattern;
    c.lenient = lenient;
    return c;
  }

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  public String getInputPattern() {
    return inputPattern == null ? pattern : inputPattern;
  }

  public void setInputPattern(String inputPattern) {
    this.inputPattern = inputPattern;
  }

  public String getOutputPattern() {
    return outputPattern == null ? pattern : outputPattern;
  }

  public void setOutputPattern(String outputPattern) {
    this.outputPattern = outputPattern;
  }

  public boolean isLenient() {
    return lenient;
  }

  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }
}
