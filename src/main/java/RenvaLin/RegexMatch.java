package RenvaLin;

import java.util.regex.Matcher;

/** The first match of a pattern in a text, or no match. */
public class RegexMatch {
  private final String text;
  private final Matcher matcher;
  private final boolean found;

  public RegexMatch(String text, Matcher matcher) {
    this.text = text;
    this.matcher = matcher;
    this.found = matcher.find();
  }

  public boolean found() {
    return found;
  }

  /** The text of a group of the match, or null when there is no match or the group took no part. */
  public String group(int index) {
    if (!found || index > matcher.groupCount()) {
      return null;
    }
    return matcher.group(index);
  }

  public String getText() {
    return text;
  }
}
