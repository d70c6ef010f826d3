package RenvaLin;

/**
 * Formats names by a pattern: {0} in the pattern stands for the name (Col_{0} makes Col_name); a
 * pattern without {0} is put before the name.
 */
class NameFormatter {
  private final String pattern;

  public NameFormatter(String pattern) {
    this.pattern = pattern == null ? "" : pattern;
  }

  public String format(String name) {
    if (pattern.indexOf("{0}") < 0) {
      return pattern + name;
    }
    return Localizer.formatText(pattern, name);
  }
}
