package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A value of a script: text with [expressions] in it. An expression is a reference and optional
 * formatters, [ref | formatter(param, ...) | ...]: the reference is an attribute of the current item
 * (looked for in its parents too), item.attr of a named item, attr#2 its second value, attr# the
 * number of values (or all of them, for the formatters), or a quoted literal ('text' or "text"). A
 * parameter is text or a quoted literal and may hold expressions of its own. \[ and \] stand for
 * brackets. An attribute that does not exist, or holds several values, can't be used as a value
 * (ArrayValueEvaluator), except through formatters, which get all its values (none when missing).
 */
public class KeywordParameter {
  private static final class Call {
    String name;
    List<KeywordParameter> params = new ArrayList<KeywordParameter>();
  }

  private static final class Expr {
    String ref;
    boolean literal;
    List<Call> calls = new ArrayList<Call>();
  }

  private final List<Object> parts = new ArrayList<Object>();
  private final XmlElement element;
  private final String source;
  private int pos;

  public KeywordParameter(String value, XmlElement element) throws TemplateException {
    this.element = element;
    this.source = value == null ? "" : value;
    this.pos = 0;
    parseTemplate(false);
    if (pos < source.length()) {
      throw error("Unexpected ']' in " + source);
    }
  }

  private TemplateException error(String message) {
    return new TemplateException("rsb:expression", message, element);
  }

  /** Whether the value holds expressions (its value depends on the items). */
  public boolean isDynamic() {
    for (Object p : parts) {
      if (p instanceof Expr) {
        return true;
      }
    }
    return false;
  }

  // text up to the end (or, inParam, up to the ',' or ')' that ends a parameter)
  private void parseTemplate(boolean inParam) throws TemplateException {
    StringBuilder text = new StringBuilder();
    while (pos < source.length()) {
      char c = source.charAt(pos);
      if (c == '\\' && pos + 1 < source.length() && (source.charAt(pos + 1) == '[' || source.charAt(pos + 1) == ']')) {
        text.append(source.charAt(pos + 1));
        pos += 2;
      } else if (c == '[') {
        if (text.length() > 0) {
          parts.add(text.toString());
          text.setLength(0);
        }
        pos++;
        parts.add(parseExpr());
      } else if (c == ']' || inParam && (c == ',' || c == ')')) {
        break;
      } else {
        text.append(c);
        pos++;
      }
    }
    if (text.length() > 0) {
      parts.add(inParam ? text.toString().trim() : text.toString());
    }
  }

  private void skipSpaces() {
    while (pos < source.length() && Character.isWhitespace(source.charAt(pos))) {
      pos++;
    }
  }

  private String quoted() throws TemplateException {
    char q = source.charAt(pos++);
    StringBuilder sb = new StringBuilder();
    while (true) {
      if (pos >= source.length()) {
        throw error("Unterminated string in " + source);
      }
      char c = source.charAt(pos++);
      if (c == '\\' && pos < source.length()) {
        sb.append(source.charAt(pos++));
      } else if (c == q) {
        return sb.toString();
      } else {
        sb.append(c);
      }
    }
  }

  private Expr parseExpr() throws TemplateException {
    Expr e = new Expr();
    skipSpaces();
    if (pos < source.length() && (source.charAt(pos) == '\'' || source.charAt(pos) == '"')) {
      e.literal = true;
      e.ref = quoted();
    } else {
      int start = pos;
      while (pos < source.length() && source.charAt(pos) != '|' && source.charAt(pos) != ']') {
        pos++;
      }
      e.ref = source.substring(start, pos).trim();
      if (e.ref.length() == 0) {
        throw error("Empty expression in " + source);
      }
    }
    skipSpaces();
    while (pos < source.length() && source.charAt(pos) == '|') {
      pos++;
      skipSpaces();
      Call call = new Call();
      int start = pos;
      while (pos < source.length() && source.charAt(pos) != '(' && source.charAt(pos) != '|' && source.charAt(pos) != ']') {
        pos++;
      }
      call.name = source.substring(start, pos).trim();
      if (call.name.length() == 0) {
        throw error("Missing formatter name in " + source);
      }
      if (pos < source.length() && source.charAt(pos) == '(') {
        pos++;
        skipSpaces();
        if (pos < source.length() && source.charAt(pos) == ')') {
          pos++;
        } else {
          while (true) {
            call.params.add(parseParam());
            if (pos >= source.length()) {
              throw error("Missing ')' in " + source);
            }
            char c = source.charAt(pos++);
            if (c == ')') {
              break;
            } else if (c != ',') {
              throw error("Unexpected '" + c + "' in " + source);
            }
          }
        }
      }
      e.calls.add(call);
      skipSpaces();
    }
    if (pos >= source.length() || source.charAt(pos) != ']') {
      throw error("Missing ']' in " + source);
    }
    pos++;
    return e;
  }

  private KeywordParameter parseParam() throws TemplateException {
    skipSpaces();
    KeywordParameter p = new KeywordParameter(element, source, pos);
    if (pos < source.length() && (source.charAt(pos) == '\'' || source.charAt(pos) == '"')) {
      p.parts.add(quoted());
      skipSpaces();
    } else {
      p.pos = pos;
      p.parseTemplate(true);
      pos = p.pos;
    }
    return p;
  }

  private KeywordParameter(XmlElement element, String source, int pos) {
    this.element = element;
    this.source = source;
    this.pos = pos;
  }

  /** The value in the context: the text with each expression replaced by its value. */
  public String evaluate(RenderContext context) throws ProviderException {
    StringBuilder sb = new StringBuilder();
    for (Object p : parts) {
      sb.append(p instanceof String ? (String) p : evaluate((Expr) p, context));
    }
    return sb.toString();
  }

  private String evaluate(Expr e, RenderContext context) throws ProviderException {
    Vector values;
    if (e.literal) {
      values = new Vector();
      values.add(e.ref);
    } else {
      values = context.getValues(e.ref);
    }
    boolean all = !e.literal && e.ref.endsWith("#");
    String[] current = values == null ? new String[0] : (String[]) values.toArray(new String[0]);
    if (e.calls.isEmpty()) {
      if (all) {
        return String.valueOf(current.length);
      }
      return new ArrayValueEvaluator().evaluate(current, new String[0]);
    }
    if (!all && current.length > 1) {
      new ArrayValueEvaluator().evaluate(current, new String[0]);
    }
    for (Call call : e.calls) {
      String[] params = new String[call.params.size()];
      for (int i = 0; i < params.length; i++) {
        params[i] = call.params.get(i).evaluate(context);
      }
      Function f = context.getFormatter(call.name);
      String result;
      try {
        result = f.evaluate(current, params);
      } catch (ProviderException ex) {
        throw ex;
      } catch (ConfigException ex) {
        throw new ProviderException(ex.getName(), ex.getMessage(), ex);
      }
      current = new String[] { result == null ? "" : result };
    }
    return current[0];
  }
}
