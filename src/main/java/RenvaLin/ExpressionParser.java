package RenvaLin;

/**
 * Parses the expression text of EXPR('...'): numbers, 'quoted text' ('' for a quote), parentheses,
 * unary minus and the operators * / % (first), then + - & || (left to right). A syntax error is a
 * CodedException whose code is the 1-based position of the error in the text.
 */
class ExpressionParser {
  private final String text;
  private int pos;

  private ExpressionParser(String text) {
    this.text = text;
  }

  /** The parsed expression. */
  public static Term parse(String text) throws CodedException {
    ExpressionParser p = new ExpressionParser(text == null ? "" : text);
    Term t = p.sum();
    p.skipSpaces();
    if (p.pos < p.text.length()) {
      throw p.syntaxError();
    }
    return t;
  }

  /** A parsed expression or a part of one. */
  abstract static class Term {
    /** The value of the expression (row: what names would be resolved against; none are supported). */
    public abstract Object evaluate(Object row) throws CodedException;
  }

  private static final class Literal extends Term {
    private final TypedValue value;

    Literal(TypedValue value) {
      this.value = value;
    }

    @Override
    public Object evaluate(Object row) {
      return TypedValueConverter.toValue(value);
    }
  }

  private static final class Binary extends Term {
    private final Term left;
    private final ArithmeticOperator op;
    private final Term right;
    private final int position;

    Binary(Term left, ArithmeticOperator op, Term right, int position) {
      this.left = left;
      this.op = op;
      this.right = right;
      this.position = position;
    }

    @Override
    public Object evaluate(Object row) throws CodedException {
      try {
        TypedValue v = OperatorEvaluator.apply(op, TypedValueConverter.toValue(left.evaluate(row)),
            TypedValueConverter.toValue(right.evaluate(row)));
        return TypedValueConverter.toValue(v);
      } catch (ProviderException e) {
        throw new CodedException(position, e.getMessage(), e);
      }
    }
  }

  private Term sum() throws CodedException {
    Term t = product();
    while (true) {
      skipSpaces();
      int at = pos + 1;
      ArithmeticOperator op;
      if (text.startsWith("||", pos)) {
        op = ArithmeticOperator.CONCAT;
        pos += 2;
      } else if (peek('+')) {
        op = ArithmeticOperator.PLUS;
        pos++;
      } else if (peek('-')) {
        op = ArithmeticOperator.MINUS;
        pos++;
      } else if (peek('&')) {
        op = ArithmeticOperator.BitwiseAND;
        pos++;
      } else {
        return t;
      }
      t = new Binary(t, op, product(), at);
    }
  }

  private Term product() throws CodedException {
    Term t = unary();
    while (true) {
      skipSpaces();
      int at = pos + 1;
      ArithmeticOperator op;
      if (peek('*')) {
        op = ArithmeticOperator.MULTIPLY;
      } else if (peek('/')) {
        op = ArithmeticOperator.DIVIDE;
      } else if (peek('%')) {
        op = ArithmeticOperator.MODULO;
      } else {
        return t;
      }
      pos++;
      t = new Binary(t, op, unary(), at);
    }
  }

  private Term unary() throws CodedException {
    skipSpaces();
    if (peek('-')) {
      int at = ++pos;
      return new Binary(new Literal(new TypedValue(ValueType.NUMBER, Integer.valueOf(0))), ArithmeticOperator.MINUS, unary(), at);
    }
    if (peek('+')) {
      pos++;
      return unary();
    }
    return primary();
  }

  private Term primary() throws CodedException {
    skipSpaces();
    if (peek('(')) {
      pos++;
      Term t = sum();
      skipSpaces();
      if (!peek(')')) {
        throw syntaxError();
      }
      pos++;
      return t;
    }
    if (peek('\'')) {
      StringBuilder sb = new StringBuilder();
      pos++;
      while (true) {
        if (pos >= text.length()) {
          throw syntaxError();
        }
        char c = text.charAt(pos++);
        if (c == '\'') {
          if (peek('\'')) {
            sb.append('\'');
            pos++;
            continue;
          }
          return new Literal(new TypedValue(ValueType.STRING, sb.toString()));
        }
        sb.append(c);
      }
    }
    int start = pos;
    while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
      pos++;
    }
    if (pos < text.length() && start < pos && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
      pos++;
      if (peek('+') || peek('-')) {
        pos++;
      }
      while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
        pos++;
      }
    }
    if (start == pos) {
      throw syntaxError();
    }
    Object n = TypedValueConverter.toNumber(text.substring(start, pos));
    if (!(n instanceof Number)) {
      pos = start;
      throw syntaxError();
    }
    return new Literal(new TypedValue(ValueType.NUMBER, n));
  }

  private boolean peek(char c) {
    return pos < text.length() && text.charAt(pos) == c;
  }

  private void skipSpaces() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
      pos++;
    }
  }

  private CodedException syntaxError() {
    return new CodedException(pos + 1, "Invalid expression syntax at position " + (pos + 1) + ".");
  }
}
