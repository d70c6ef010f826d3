package RenvaLin;

/**
 * Splits a number format string into tokens.
 */
final class NumberFormatTokenizer {
  public static final String[] AM_PM_TOKENS = { "AM/PM", "am/pm", "A/P", "a/p" };
  public static final String[] EXPONENT_TOKENS = { "E+", "E-", "e+", "e-", "E", "e" };
  private String text;
  private int pos;
  private TypeTag token;
  public NumberFormatTokenizer(String text) {
    this.text = text;
    pos = 0;
    token = TypeTag.EMPTY;
  }
  public TypeTag next() throws Exception {
    if (atEnd()) {
      token = TypeTag.EMPTY;

      return TypeTag.EMPTY;
    }

    char ch = peekChar();

    token = TypeTag.EMPTY;

    if (ch == '\\') {
      if (atEnd()) {
        // Ignore.
      } else {
        ch = readChar();
        token = new TypeTag(2, readChar() + "");
      }
    } else if (ch == '"') {
      ch = readChar();
      token = readQuoted();
    } else if (ch == '[') {
      ch = readChar();
      token = readBracketed();
    } else if (ch == '_') {
      ch = readChar();

      if (atEnd()) {
        // Ignore.
      } else {
        ch = readChar();
        token = new TypeTag(2, " ");
      }
    } else if (ch == '*') {
      ch = readChar();

      if (atEnd()) {
        // Ignore.
      } else {
        token = new TypeTag(3, ch + "" + readChar());
      }
    } else if (Character.isDigit(ch)) {
      token = readDigits();
    } else {
      TypeTag fstLetter = matchLiteral();

      if (fstLetter.type == 3) {
        pos += fstLetter.text.length();
        token = fstLetter;
      } else {
        ch = readChar();
        token = new TypeTag(3, ch + "");
      }
    }

    return token;
  }

  public TypeTag matchLiteral() {
    String matched;

    for (int i = 0; i < AM_PM_TOKENS.length; i++) {
      matched = AM_PM_TOKENS[i];

      if ((pos < text.length()) && text.substring(pos).startsWith(matched)) {
        return new TypeTag(3, matched);
      }
    }
    for (int i = 0; i < EXPONENT_TOKENS.length; i++) {
      matched = EXPONENT_TOKENS[i];

      if ((pos < text.length()) && text.substring(pos).startsWith(matched)) {
        return new TypeTag(3, matched);
      }
    }
    return TypeTag.EMPTY;
  }

  public TypeTag readQuoted() throws Exception {
    char ch;

    StringBuilder quoted = new StringBuilder();

    while (!atEnd()) {
      ch = readChar();

      if (ch == '"') {
        break;
      }
      quoted.append(ch);
    }

    return ((quoted.length() > 0) ? (new TypeTag(2, quoted.toString())) : TypeTag.EMPTY);
  }
  public TypeTag readBracketed() throws Exception {
    char ch;

    StringBuilder quoted = new StringBuilder();

    while (!atEnd()) {
      ch = readChar();

      if (ch == ']') {
        break;
      }
      quoted.append(ch);
    }

    return quoted.length() > 0 ? new TypeTag(1, quoted.toString()) : TypeTag.EMPTY;
  }
  public TypeTag readDigits() throws Exception {
    char ch;

    StringBuilder digits = new StringBuilder();

    while (!atEnd()) {
      ch = readChar();

      if (!Character.isDigit(ch)) {
        back();

        break;
      }
      digits.append(ch);
    }

    return ((digits.length() > 0) ? (new TypeTag(3, digits.toString())) : TypeTag.EMPTY);
  }

  private char readChar() throws Exception {
    if (atEnd()) {
      throw new Exception("End of input text was reached.");
    }

    char ch = text.charAt(pos);

    pos++;

    return ch;
  }

  private char peekChar() throws Exception {
    return text.charAt(pos);
  }

  public boolean atEnd() {
    return (pos >= text.length());
  }

  public void back() {
    pos--;
  }
}
