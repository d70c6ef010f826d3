package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a multi-part name such as CData.Excel.[Sheet 1] at the dots that are
 * not inside quotes ([..], "..", `..`; a doubled closing quote stands for itself).
 */
public class NameTokenizer {
  private final String fullName;
  private final NameToken[] tokens;

  public NameTokenizer(String name) {
    fullName = name == null ? "" : name.trim();
    List<NameToken> parts = new ArrayList<NameToken>();
    int n = fullName.length();
    int start = 0;
    int i = 0;
    while (i <= n) {
      if (i == n || fullName.charAt(i) == '.') {
        String part = fullName.substring(start, i).trim();
        parts.add(new NameToken(part, isQuoted(part)));
        start = ++i;
        continue;
      }
      char c = fullName.charAt(i);
      char close = c == '[' ? ']' : (c == '"' || c == '`' ? c : 0);
      i++;
      if (close != 0) {
        while (i < n) {
          if (fullName.charAt(i) == close) {
            if (i + 1 < n && fullName.charAt(i + 1) == close) {
              i += 2;
              continue;
            }
            i++;
            break;
          }
          i++;
        }
      }
    }
    tokens = fullName.length() == 0 ? new NameToken[0] : parts.toArray(new NameToken[0]);
  }

  private static boolean isQuoted(String part) {
    if (part.length() < 2) {
      return false;
    }
    char first = part.charAt(0);
    char last = part.charAt(part.length() - 1);
    return (first == '[' && last == ']') || ((first == '"' || first == '`') && last == first);
  }

  public NameToken[] getTokens() {
    return tokens;
  }

  /** The name as given, trimmed. */
  public String getFullName() {
    return fullName;
  }
}
