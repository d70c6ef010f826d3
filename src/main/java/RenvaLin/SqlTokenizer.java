package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tokens of a SQL statement one by one. Built from the statement
 * text, it splits it into tokens: names (plain, [quoted], "quoted" or
 * `quoted`), 'strings', numbers, parameters (? and @name), operators,
 * parentheses, commas, dots and the {escape} braces; comments (-- and
 * /* *&#47;) are skipped.
 */
public class SqlTokenizer {
  private final List<SqlToken> tokens;
  private final List<Integer> offsets = new ArrayList<Integer>();
  private int index;
  private String line = "";
  private int parameterCount;

  public SqlTokenizer(String sql) throws ProviderException {
    this.tokens = new ArrayList<SqlToken>();
    this.line = sql == null ? "" : sql;
    tokenize(line);
  }

  public SqlTokenizer(List<SqlToken> tokens) {
    this.tokens = tokens;
    for (int i = 0; i < tokens.size(); i++) {
      offsets.add(i);
    }
  }

  /** The next token, or SqlToken.EMPTY at the end of the statement. */
  public SqlToken next() {
    if (index >= tokens.size()) {
      index = tokens.size() + 1;
      return SqlToken.EMPTY;
    }
    return tokens.get(index++);
  }

  /** The token next() will return, without reading it. */
  public SqlToken peek() {
    return index < tokens.size() ? tokens.get(index) : SqlToken.EMPTY;
  }

  /** The token read last (EMPTY before the first). */
  public SqlToken current() {
    return index > 0 && index <= tokens.size() ? tokens.get(index - 1) : SqlToken.EMPTY;
  }

  public boolean isAtEnd() {
    return index >= tokens.size();
  }

  /** Whether the token read last is a token of the statement (not past its end). */
  public boolean isValid() {
    return index > 0 && index <= tokens.size();
  }

  /** Steps back one token: next() reads the token read last again. */
  public void back() {
    if (index > 0) {
      index = Math.min(index - 1, tokens.size());
    }
  }

  /** The statement text (empty when built from tokens). */
  public String getLine() {
    return line;
  }

  /** Where the token next() will return starts in the statement text (its length at the end). */
  public int getOffset() {
    if (index < offsets.size() && line.length() > 0) {
      return offsets.get(index);
    }
    return line.length();
  }

  /** The position of the next ? parameter of the statement: 1 for the first. */
  public int nextParameterIndex() {
    return ++parameterCount;
  }

  /** Where the token read last starts in the statement (its index when built from tokens). */
  public int position() {
    if (index == 0) {
      return 0;
    }
    return index <= offsets.size() ? offsets.get(index - 1) : (offsets.isEmpty() ? 0 : offsets.get(offsets.size() - 1));
  }

  /** Reads the next token, which must be the given text. */
  public SqlToken expect(String text) throws ProviderException {
    SqlToken t = next();
    if (!t.equalsText(text) || t.quoted) {
      throw error(Messages.format("Expected {0} but found {1} at position {2}.", text, t.isEmpty() ? "the end of the statement" : t.text, position()));
    }
    return t;
  }

  /** Reads the next token, which must be the given unquoted keyword. */
  public SqlToken expectKeyword(String keyword) throws ProviderException {
    SqlToken t = next();
    if (!t.isKeyword(keyword)) {
      throw error(Messages.format("Expected {0} but found {1} at position {2}.", keyword, t.isEmpty() ? "the end of the statement" : t.text, position()));
    }
    return t;
  }

  /** The parse error to throw. */
  public ProviderException error(String message) {
    return new ProviderException("ParseError", message);
  }

  private void add(SqlToken token, int offset) {
    tokens.add(token);
    offsets.add(offset);
  }

  private void tokenize(String s) throws ProviderException {
    int n = s.length();
    int i = 0;
    while (i < n) {
      char c = s.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
        while (i < n && s.charAt(i) != '\n') {
          i++;
        }
      } else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
        int end = s.indexOf("*/", i + 2);
        i = end < 0 ? n : end + 2;
      } else if (c == '[' || c == '"' || c == '`' || c == '\'') {
        char close = c == '[' ? ']' : c;
        StringBuilder sb = new StringBuilder();
        i++;
        while (true) {
          if (i >= n) {
            throw error(Messages.format("Unclosed quote {0} at position {1}.", String.valueOf(c), start));
          }
          char d = s.charAt(i++);
          if (d == close) {
            if (i < n && s.charAt(i) == close) {
              sb.append(close);
              i++;
              continue;
            }
            break;
          }
          sb.append(d);
        }
        TokenType type = c == '\'' ? TokenType.String : TokenType.Identifier;
        add(new SqlToken(sb.toString(), true, String.valueOf(c), String.valueOf(close), type), start);
      } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
        while (i < n && Character.isDigit(s.charAt(i))) {
          i++;
        }
        if (i < n && s.charAt(i) == '.') {
          i++;
          while (i < n && Character.isDigit(s.charAt(i))) {
            i++;
          }
        }
        if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
          int j = i + 1;
          if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-')) {
            j++;
          }
          if (j < n && Character.isDigit(s.charAt(j))) {
            i = j;
            while (i < n && Character.isDigit(s.charAt(i))) {
              i++;
            }
          }
        }
        add(new SqlToken(s.substring(start, i), TokenType.Number), start);
      } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '#' || c == '$') {
        i++;
        while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || "_@#$".indexOf(s.charAt(i)) >= 0)) {
          i++;
        }
        String word = s.substring(start, i);
        add(new SqlToken(word, word.equalsIgnoreCase("NULL") ? TokenType.Null : TokenType.Identifier), start);
      } else {
        i++;
        TokenType type;
        switch (c) {
          case '?': type = TokenType.Parameter; break;
          case '(': type = TokenType.Open; break;
          case ')': type = TokenType.Close; break;
          case '.': type = TokenType.Dot; break;
          case ',': type = TokenType.Comma; break;
          case '{': type = TokenType.ESCInitiator; break;
          case '}': type = TokenType.ESCTerminator; break;
          default:
            type = TokenType.Operator;
            if (i < n && ("<>".equals(s.substring(start, i + 1)) || "<=".equals(s.substring(start, i + 1))
                || ">=".equals(s.substring(start, i + 1)) || "!=".equals(s.substring(start, i + 1))
                || "||".equals(s.substring(start, i + 1)))) {
              i++;
            }
        }
        add(new SqlToken(s.substring(start, i), type), start);
      }
    }
  }
}
