/*
 * QUOTENAME function for one or two arguments: it wraps a string of 1 to 128 characters in a
 * delimiter pair and doubles each occurrence of the closing delimiter inside it. The second
 * argument picks the delimiter by its first character and defaults to square brackets. An unknown
 * delimiter, a null input or a length out of range gives null.
 */
package RenvaLin;

public class QuoteNameFunction extends BaseSqlFunction {
  public QuoteNameFunction() {
    super("QUOTENAME", java.sql.Types.VARCHAR, 1, 2);
  }
  
  @Override
  public Object evaluate(EvalContext2 context, Object[] args) throws Exception {
    checkArgs(args);
    // The length is checked on the string form, so a 129-character input returns null rather than
    // being cut.
    if (isNull(args[0]) || converter.asString(args[0], (String)null).length() <= 0 || converter.asString(args[0], (String)null).length() > 128)
      return null; 
    String input = converter.asString(args[0], (String)null);
    char left;
    // A null or empty second argument counts as absent.
    if (args.length > 1 && !isNull(args[1]) && converter.asString(args[1], (String)null).length() > 0) {
      left = converter.asString(args[1], (String)null).charAt(0);
    } else {
      left = ']';
    } 
    StringBuffer result = new StringBuffer();
    // Emit the opening delimiter; for bracket pairs 'left' becomes the closing one
    switch (left) {
      case '[':
      case ']':
        if (left == '[')
          left = ']'; 
        if (left == ']') {
          result.append('[');
          break;
        } 
        result.append(left);
        break;
      case '<':
      case '>':
        if (left == '<')
          left = '>'; 
        if (left == '>') {
          result.append('<');
          break;
        } 
        result.append(left);
        break;
      case '(':
      case ')':
        if (left == '(')
          left = ')'; 
        if (left == ')') {
          result.append('(');
          break;
        } 
        result.append(left);
        break;
      case '{':
      case '}':
        if (left == '{')
          left = '}'; 
        if (left == '}') {
          result.append('{');
          break;
        } 
        result.append(left);
        break;
      // Quote characters serve as both the opening and the closing delimiter, so left stays
      // unchanged.
      case '\'':
        result.append('\'');
        break;
      case '"':
        result.append('"');
        break;
      case '`':
        result.append('`');
        break;
      default:
        return null;
    } 
    // Only the closing delimiter is doubled; for example, a]b with brackets gives [a]]b], while a
    // [ inside the string stays single.
    for (int i = 0; i < input.length(); i++) {
      char c = input.charAt(i);
      if (c == left) {
        result.append(c).append(c);
      } else {
        result.append(c);
      } 
    } 
    result.append(left);
    return result.toString();
  }
}
