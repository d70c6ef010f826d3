package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes statements of the engine as the SQL of a dialect: the statement's text (names in
 * brackets, @name and ? parameters, '' strings) with the names quoted by the dialect's quoter
 * and the parameters as its marker ("?": in the order written, their names kept in
 * getParameterNames()). A null marker keeps the parameters as they are.
 */
public class SqlWriter {
  private IdentifierQuoter quoter = SqlDialect.ANSI;
  private TypeMapper typeMapper;
  private String marker = "?";
  private String sql;
  private final List<String> parameterNames = new ArrayList<String>();
  private String lastWord;
  private int depth;
  private int castDepth;
  private final List<Integer> castParens = new ArrayList<Integer>();
  /** The words of the engine's SQL that are not names. */
  private static final java.util.Set<String> KEYWORDS = new java.util.HashSet<String>(java.util.Arrays.asList(
      "SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "NULL", "IS", "IN", "LIKE", "BETWEEN", "AS", "ON", "JOIN", "LEFT",
      "RIGHT", "INNER", "OUTER", "CROSS", "FULL", "GROUP", "BY", "ORDER", "HAVING", "LIMIT", "OFFSET", "TOP", "DISTINCT",
      "ALL", "UNION", "EXCEPT", "INTERSECT", "CASE", "WHEN", "THEN", "ELSE", "END", "ASC", "DESC", "TRUE", "FALSE",
      "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "CREATE", "TABLE", "DROP", "EXISTS", "IF", "COLLATE",
      "ESCAPE", "DEFAULT", "PRIMARY", "KEY", "UNIQUE", "REPLACE", "WITH", "USING", "NULLS", "FIRST", "LAST", "ANY", "SOME"));

  public static SqlWriter getInstance() {
    return new SqlWriter();
  }

  public static SqlWriter create(TypeMapper typeMapper) {
    SqlWriter writer = new SqlWriter();
    writer.typeMapper = typeMapper;
    return writer;
  }

  public static SqlWriter create(SqlDialect dialect) {
    SqlWriter writer = new SqlWriter();
    writer.setDialect(dialect == null ? SqlDialect.ANSI : dialect);
    return writer;
  }

  public void setDialect(SqlDialect dialect) {
    this.quoter = dialect.getIdentifierQuoter();
    this.marker = dialect.getParameterMarker();
    if (typeMapper == null) {
      typeMapper = dialect.getTypeMapper();
    }
  }

  public void setQuoter(IdentifierQuoter quoter) {
    this.quoter = quoter;
  }

  public TypeMapper getTypeMapper() {
    return typeMapper;
  }

  /** The statement node as SQL of the dialect. */
  public String write(Node node) {
    if (node instanceof AbstractBlockState && quoter instanceof SqlDialect && !((SqlDialect) quoter).supportsLimitClause()) {
      // the dialect pages in its own way (OracleDialect: ROWNUM): the query is written without LIMIT/OFFSET
      AbstractBlockState copy = (AbstractBlockState) node.clone();
      copy.setLimit(-1);
      copy.setOffset(-1);
      node = copy;
    }
    return write(String.valueOf(node));
  }

  /** SQL text of the engine as SQL of the dialect. */
  public String write(String text) {
    parameterNames.clear();
    lastWord = null;
    depth = 0;
    castDepth = 0;
    castParens.clear();
    StringBuilder out = new StringBuilder();
    int n = text.length();
    int i = 0;
    while (i < n) {
      char c = text.charAt(i);
      if (c == '\'') {
        int end = endOfQuoted(text, i, '\'');
        out.append(text, i, end);
        i = end;
      } else if (c == '[' || c == '"' || c == '`') {
        char close = c == '[' ? ']' : c;
        int end = endOfQuoted(text, i, close);
        String name = text.substring(i + 1, Math.max(i + 1, end - 1)).replace("" + close + close, "" + close);
        out.append(quoter.quoteIdentifier(name));
        i = end;
      } else if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
        int end = text.indexOf('\n', i);
        end = end < 0 ? n : end;
        out.append(text, i, end);
        i = end;
      } else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
        int end = text.indexOf("*/", i + 2);
        end = end < 0 ? n : end + 2;
        out.append(text, i, end);
        i = end;
      } else if (c == '@' && i + 1 < n && text.charAt(i + 1) == '@') {
        int end = i + 2;
        while (end < n && Character.isJavaIdentifierPart(text.charAt(end))) {
          end++;
        }
        out.append(text, i, end);
        i = end;
      } else if (c == '@' || c == '?') {
        int end = i + 1;
        if (c != '?') {
          while (end < n && Character.isJavaIdentifierPart(text.charAt(end))) {
            end++;
          }
        }
        parameterNames.add(c == '?' ? String.valueOf(parameterNames.size() + 1) : text.substring(i + 1, end));
        out.append(marker == null ? text.substring(i, end) : marker);
        i = end;
      } else if (Character.isDigit(c)) {
        int end = i + 1;
        while (end < n && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '.'
            || ((text.charAt(end) == '+' || text.charAt(end) == '-') && Character.toLowerCase(text.charAt(end - 1)) == 'e'))) {
          end++;
        }
        out.append(text, i, end);
        i = end;
      } else if (Character.isJavaIdentifierStart(c)) {
        int end = i + 1;
        while (end < n && Character.isJavaIdentifierPart(text.charAt(end))) {
          end++;
        }
        String word = text.substring(i, end);
        int next = end;
        while (next < n && text.charAt(next) == ' ') {
          next++;
        }
        boolean call = next < n && text.charAt(next) == '(';
        String upper = word.toUpperCase();
        if (call || KEYWORDS.contains(upper) || "COLLATE".equals(lastWord) || ("AS".equals(lastWord) && castDepth > 0)) {
          out.append(word);
        } else {
          // a name the engine wrote without quotes: quoted, so that the database keeps its case
          out.append(quoter.quoteIdentifier(word));
        }
        if (call && "CAST".equals(upper)) {
          castDepth++;
          castParens.add(depth + 1);
        }
        lastWord = upper;
        i = end;
      } else {
        if (c == '(') {
          depth++;
        } else if (c == ')') {
          if (!castParens.isEmpty() && castParens.get(castParens.size() - 1) == depth) {
            castParens.remove(castParens.size() - 1);
            castDepth--;
          }
          depth--;
        }
        if (c != ' ') {
          lastWord = null;
        }
        out.append(c);
        i++;
      }
    }
    sql = out.toString();
    return sql;
  }

  private static int endOfQuoted(String text, int start, char close) {
    int i = start + 1;
    while (i < text.length()) {
      if (text.charAt(i) == close) {
        if (i + 1 < text.length() && text.charAt(i + 1) == close) {
          i += 2;
          continue;
        }
        return i + 1;
      }
      i++;
    }
    return text.length();
  }

  /** The SQL last written. */
  public String getSql() {
    return sql;
  }

  /** The names of the parameters of the SQL last written, in order (a ? as its position). */
  public List<String> getParameterNames() {
    return parameterNames;
  }
}
