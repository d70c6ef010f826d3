/*
 * Wraps each whole-word, case-insensitive match of the first option in a yellow-background HTML
 * span. The option's own spelling replaces each match, so "Cat" in the text becomes "cat" inside
 * the span when the option is "cat".
 */
package RenvaLin;

import java.util.regex.Matcher;

public class HighlightFunction extends AbstractFunction
  implements Function
{
  @Override
  public String evaluate(String input, String[] words)
    throws ConfigException
  {
    String text = input;
    if (words.length < 1)
    {
      throw new ConfigException(StringUtil.nameOf(this), "You must set one parameter.");
    }
    if (StringUtil.isEmpty(words[0]))
    {
      return text;
    }
    String replace = "<span style='background-color:#FFFF00'>" + words[0] + "</span>";

    // quoteReplacement keeps any $ or \ in the option literal in the output.
    text = text.replaceAll("\\b(?i)" + StringUtil.escapeRegex(words[0]) + "\\b", Matcher.quoteReplacement(replace));
    return text;
  }
}
