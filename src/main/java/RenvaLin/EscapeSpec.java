package RenvaLin;

/**
 * Finds, in a string, the next character to escape (ESCAPE_SPEC) or the next backslash escape to
 * undo (UNESCAPE_SPEC), and gives what replaces it: the escape letter, or the character it stands for.
 */
class EscapeSpec
{
  /** Each character that is escaped, then the letter that follows the backslash for it. */
  public static final char[][] ESCAPE_SPEC = {
    { '\\', '\\' }, { '"', '"' }, { '\n', 'n' }, { '\r', 'r' }, { '\t', 't' }, { '\b', 'b' }, { '\f', 'f' } };

  /** Each letter that follows a backslash, then the character the escape stands for. */
  public static final char[][] UNESCAPE_SPEC = {
    { '\\', '\\' }, { '"', '"' }, { 'n', '\n' }, { 'r', '\r' }, { 't', '\t' }, { 'b', '\b' }, { 'f', '\f' } };

  private final String s;
  private final char[][] spec;
  private char replacement;

  public EscapeSpec(String s, char[][] spec)
  {
    this.s = s;
    this.spec = spec;
  }

  /**
   * The index, from begin on, of the next character of the spec; with escaped, the index of the
   * next backslash followed by a letter of the spec. -1 when there is none.
   */
  public int find(int begin, boolean escaped)
  {
    for (int i = begin; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (escaped)
      {
        if (c != '\\' || i + 1 >= s.length()) continue;
        int k = indexOf(s.charAt(i + 1));
        if (k < 0) { i++; continue; }
        replacement = spec[k][1];
        return i;
      }
      int k = indexOf(c);
      if (k >= 0)
      {
        replacement = spec[k][1];
        return i;
      }
    }
    return -1;
  }

  /** What replaces the character (or escape) that find found last. */
  public char getReplacement()
  {
    return replacement;
  }

  private int indexOf(char c)
  {
    for (int k = 0; k < spec.length; k++)
      if (spec[k][0] == c) return k;
    return -1;
  }
}
