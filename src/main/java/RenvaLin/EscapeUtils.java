package RenvaLin;

import java.nio.file.Paths;

class EscapeUtils
{
  /**
   * Null, empty or escape-free input comes back as the same instance; a builder is made only on
   * the first match.
   */
  public static String escape(String s)
  {
    if (s == null || s.length() == 0) return s;
    EscapeSpec espec = new EscapeSpec(s, EscapeSpec.ESCAPE_SPEC);
    StringBuilder sb = null;
    int beginIdx = 0;
    int escIdx;
    while ((escIdx = espec.find(beginIdx, false)) > -1)
    {
      if (sb == null)
      {
        // Begin constructing the string builder.
        sb = new StringBuilder(s.length()*2);
      }
      // Append up to the replacement char(s).
      sb.append(s, beginIdx, escIdx);

      // Append the escape char.
      sb.append('\\');
      // Append the replacement char(s).
      sb.append(espec.getReplacement());
      // Resume just past the single character that was escaped.
      beginIdx = escIdx + 1;
    }
    // If we've done some escaping then we'll need to append the rest of the string.
    if (sb != null)
    {
      sb.append(s, beginIdx, s.length());
      return sb.toString();
    }
    else
    {
      // We didn't do any escaping at all, so return original string.
      return s;
    }
  }

  /**
   * Inverse of escape, with the same null, empty and no-match behaviour.
   */
  public static String unescape(String s)
  {
    if (s == null || s.length() == 0) return s;
    int beginIdx = 0;
    EscapeSpec espec = new EscapeSpec(s, EscapeSpec.UNESCAPE_SPEC);
    StringBuilder sb = null;
    int unescIdx;
    while ((unescIdx = espec.find(beginIdx, true)) > -1)
    {
      if (sb == null)
      {
        // Begin constructing the string builder.
        sb = new StringBuilder(s.length()*2);
      }
      // Append up to the replacement char(s).
      sb.append(s, beginIdx, unescIdx);

      // Append the replacement char(s).
      sb.append(espec.getReplacement());
      // Each match consumes two input characters, so skip both.
      beginIdx = unescIdx + 2;
    }
    // If we've done some escaping then we'll need to append the rest of the string.
    if (sb != null)
    {
      sb.append(s, beginIdx, s.length());
      return sb.toString();
    }
    else
    {
      // We didn't do any escaping at all, so return original string.
      return s;
    }
  }

  /**
   * Only on Windows can a path that Paths.get rejects be reported invalid; elsewhere the result is
   * always true.
   */
  public static boolean isValidPath(String path)
  {
    boolean isValid = false;
    try
    {
      Paths.get(path);
      isValid = true;
    }
    catch(Exception e)
    {
      isValid = false;
    }
    String osName = StringUtil.getOsName();
    if(StringUtil.contains(osName, "Windows", true) && !isValid)
      isValid = false;
    else
      isValid = true;
    return isValid;
  }
}
