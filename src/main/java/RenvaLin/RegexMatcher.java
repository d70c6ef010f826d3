package RenvaLin;

import java.util.regex.Pattern;

/** A compiled regular expression: match() finds it in a text, matches() tells whether the whole text fits. */
public class RegexMatcher {
  private final Pattern pattern;

  public RegexMatcher(String regex) {
    this.pattern = Pattern.compile(regex);
  }

  public RegexMatch match(String text) {
    return new RegexMatch(text, pattern.matcher(text == null ? "" : text));
  }

  public boolean matches(String text) {
    return text != null && pattern.matcher(text).matches();
  }
}
