/*
 * Splits a path into tokens once and hands them out through a cursor; setPath must come first,
 * since before it hasNext is false and next returns null.
 */
package RenvaLin;

import java.util.Vector;

class PathTokenizer
{
  private Vector<String> tokens = null;
  private int index = 0;

  public void setPath(String path)
  {
    this.tokens = parsePath(path);
    // Rewinds so the new path is read from its first token.
    this.index = 0;
  }

  public String next()
  {
    if ((this.tokens != null) && (hasNext())) {
      return this.tokens.get(this.index++);
    }
    return null;
  }

  public boolean hasNext()
  {
    return (this.tokens != null) && (this.index < this.tokens.size());
  }

  // Splits a path on '.' separators and bracketed segments; ".." is kept as its own token
  // and a quoted bracket segment ['name'] yields just the name.
  private static Vector<String> parsePath(String path)
  {
    Vector parts = new Vector();
    int i = 0;
    int j = path.length();
    // Previous character; its starting value matches neither '.' nor a quote.
    char c1 = '0';
    if (j <= 0) {
      return parts;
    }
    for (int k = 0; k < j; k++) {
      char c2 = path.charAt(k);
      switch (c2)
      {
      case '.':
        if (c1 == '.') {
          parts.add("..");
        }
        else if (k - i > 0) {
          parts.add(StringUtil2.substring(path, i, k));
        }
        i = k + 1;
        break;
      case '[':
        if (k - i > 0) {
          parts.add(StringUtil2.substring(path, i, k));
        }
        i = k;
        break;
      // Example: a.b['c'][0]..d gives a, b, c, [0], .., d; an unquoted bracket segment keeps its
      // brackets.
      case ']':
        if (c1 == '\'')
          parts.add(StringUtil2.substring(path, i + 2, k - 1));
        else {
          parts.add(StringUtil2.substring(path, i, k + 1));
        }
        i = k + 1;
      }
      c1 = c2;
    }
    // Text after the last separator, such as d above, becomes the final token.
    if (i < j) {
      parts.add(StringUtil2.substring(path, i));
    }
    return parts;
  }
}
