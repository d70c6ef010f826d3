package RenvaLin;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Rules for names and parameters in SQL statements, and the reading of the
 * parts statements share: table names (catalog.schema.table, [quoted],
 * "quoted", `quoted`, 'Sheet 1$', Sheet1#A1:B9), aliases and expressions.
 *
 * Expressions, loosest first: OR; AND; NOT; comparisons (= <> != < <= > >=,
 * [NOT] LIKE, [NOT] IN (list), [NOT] BETWEEN .. AND .., IS [NOT] NULL); + - ||;
 * * / %; unary minus; then literals, parameters (? and @name), column
 * references, function calls, CASE, CAST, {fn ..}/{d ..} escapes and
 * parentheses. Unary minus gives NEGATE(x), CASE gives
 * CASE(operand or NULL, when, then, ..., [else]) and CAST(x AS type) gives
 * CAST(x, 'type'), as the rewriters of the engine expect them.
 */
final class NameResolver2 {
  private NameResolver2() {
  }

  private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(new String[] {
      "ALL", "AND", "AS", "ASC", "BETWEEN", "BY", "CASE", "CREATE", "CROSS", "DELETE", "DESC", "DISTINCT",
      "DROP", "ELSE", "END", "ESCAPE", "EXCEPT", "EXISTS", "FETCH", "FROM", "FULL", "GROUP", "HAVING", "IN",
      "INNER", "INSERT", "INTERSECT", "INTO", "IS", "JOIN", "LEFT", "LIKE", "LIMIT", "NOT", "NULL", "OFFSET",
      "ON", "OR", "ORDER", "OUTER", "RIGHT", "SELECT", "SET", "THEN", "UNION", "UPDATE", "USING", "VALUES",
      "WHEN", "WHERE", "WITH" }));

  /** Whether the expression is a parameter (@name or ?) rather than a value. */
  public static boolean isParameter(Expression2 expr) {
    return expr instanceof FormulaValue2 && ((FormulaValue2) expr).isParameter();
  }

  /** Whether the name can name a table or column: not blank and free of control characters. */
  public static boolean isValid(String name) {
    if (StringUtil.isBlank(name)) {
      return false;
    }
    for (int i = 0; i < name.length(); i++) {
      if (Character.isISOControl(name.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /** Whether the word is a keyword of the statements that cannot stand unquoted as a name. */
  public static boolean isReserved(String word) {
    return word != null && RESERVED.contains(word.toUpperCase());
  }

  /** The name as SQL: as it is when it is a plain identifier, else in brackets. */
  public static String quote(String name) {
    if (name == null) {
      return "";
    }
    boolean plain = name.length() > 0 && (Character.isLetter(name.charAt(0)) || name.charAt(0) == '_') && !isReserved(name);
    for (int i = 1; plain && i < name.length(); i++) {
      char c = name.charAt(i);
      plain = Character.isLetterOrDigit(c) || c == '_';
    }
    return plain ? name : "[" + StringUtil.replace(name, "]", "]]") + "]";
  }

  /** Whether the expression is a name (a column reference) rather than a value. */
  public static boolean isIdentifier(Expression2 e) {
    return e instanceof ColumnDef;
  }

  /** A table name as SQL, with its alias. */
  public static String tableText(QualifiedName name) {
    if (name == null) {
      return "";
    }
    String text = name.getQuery() != null ? "(" + name.getQuery() + ")" : name.getNestedTable() != null ? "(" + tableText(name.getNestedTable()) + ")" : name.toString();
    if (name.hasAlias()) {
      text += " AS " + quote(name.getAlias());
    }
    for (TableRef f = name.getCrossApply(); f != null; f = f.getNext()) {
      text += " CROSS APPLY " + Dialect.getInstance().toSql(f);
    }
    for (QualifiedName n = name; n.hasJoin(); n = n.getJoin().getTable()) {
      JoinSpec j = n.getJoin();
      text += " " + (j.getType() instanceof JoinKind ? ((JoinKind) j.getType()).getText() : "JOIN") + " "
          + tableText(j.getTable().withJoin(null)) + (j.getCondition() != null ? " ON " + j.getCondition() : "");
    }
    return text;
  }

  // ---- errors

  private static String describe(SqlToken t) {
    if (t == null || t.isEmpty()) {
      return "the end of the statement";
    }
    if (t.type == TokenType.String) {
      return "'" + t.text + "'";
    }
    return t.quoted ? t.prefix + t.text + t.suffix : t.text;
  }

  /** The syntax error for the token read last, which is not what the statement needs there. */
  public static ProviderException unexpected(SqlTokenizer in, SqlToken found, String expected) {
    int position = found.isEmpty() ? in.getLine().length() : in.position();
    if (expected == null) {
      return in.error(Messages.format("Syntax error: unexpected {0} at position {1}.", describe(found), Integer.valueOf(position)));
    }
    return in.error(Messages.format("Expected {0} but found {1} at position {2}.", expected, describe(found), Integer.valueOf(position)));
  }

  /** The error for a construct the parser knows but the engine does not support. */
  public static ProviderException unsupported(SqlTokenizer in, String what) {
    return in.error(Messages.format("{0} is not supported (position {1}).", what, Integer.valueOf(in.position())));
  }

  // ---- names

  private static boolean isName(SqlToken t) {
    return t.type == TokenType.Identifier && !t.isEmpty() && (t.quoted || !isReserved(t.text));
  }

  /**
   * Reads a table name: up to three parts (catalog.schema.table) separated by dots, each a
   * plain, [bracketed], "quoted" or `quoted` name or a 'string'; a range of a sheet
   * (Sheet1#A1:B9, [Sheet 1]#A1:B9) stays part of the table name.
   */
  public static QualifiedName parseTable(SqlTokenizer in, NodeContext context) throws ProviderException {
    java.util.List<String> parts = new java.util.ArrayList<String>();
    while (true) {
      SqlToken t = in.next();
      if (!isName(t) && t.type != TokenType.String) {
        throw unexpected(in, t, "a table name");
      }
      StringBuilder part = new StringBuilder(t.text);
      SqlToken p = in.peek();
      if (p.type == TokenType.Identifier && !p.quoted && p.text.startsWith("#")) {
        part.append(in.next().text);
        p = in.peek();
      }
      if (p.type == TokenType.Operator && p.text.equals(":")) {
        in.next();
        SqlToken end = in.next();
        if (end.type != TokenType.Identifier && end.type != TokenType.Number) {
          throw unexpected(in, end, "the end of the cell range");
        }
        part.append(':').append(end.text);
      }
      parts.add(part.toString());
      if (in.peek().type != TokenType.Dot) {
        break;
      }
      in.next();
    }
    if (parts.size() > 3) {
      throw in.error(Messages.format("The table name {0} has more than three parts (position {1}).",
          StringUtil.join(".", parts.toArray(new String[0])), Integer.valueOf(in.position())));
    }
    String table = parts.get(parts.size() - 1);
    String schema = parts.size() > 1 ? parts.get(parts.size() - 2) : null;
    String catalog = parts.size() > 2 ? parts.get(0) : null;
    return new QualifiedName(catalog, schema, table);
  }

  /** Reads a table name with the alias that may follow it ([AS] alias). */
  public static QualifiedName parseTableReference(SqlTokenizer in, NodeContext context) throws ProviderException {
    QualifiedName name = parseTable(in, context);
    String alias = parseAlias(in);
    return alias == null ? name : new QualifiedName(name.getCatalog(), name.getSchema(), name.getTable(), alias);
  }

  /** Reads the alias of a column or table, [AS] name, when there is one; else null. */
  public static String parseAlias(SqlTokenizer in) throws ProviderException {
    SqlToken p = in.peek();
    if (p.isKeyword("AS")) {
      in.next();
      SqlToken t = in.next();
      if (t.type == TokenType.String || (t.type == TokenType.Identifier && !t.isEmpty())) {
        return t.text;
      }
      throw unexpected(in, t, "an alias");
    }
    if (isName(p) && (p.quoted || !p.text.startsWith("@"))) {
      in.next();
      return p.text;
    }
    return null;
  }

  /** Reads a column name (t.col gives col), as INSERT and UPDATE name the columns they set. */
  public static String parseColumnName(SqlTokenizer in) throws ProviderException {
    SqlToken t = in.next();
    if (!isName(t)) {
      throw unexpected(in, t, "a column name");
    }
    String name = t.text;
    while (in.peek().type == TokenType.Dot) {
      in.next();
      t = in.next();
      if (!isName(t)) {
        throw unexpected(in, t, "a column name");
      }
      name = t.text;
    }
    return name;
  }

  /** Reads a count (TOP n, LIMIT n, OFFSET n): a whole number, n or (n). */
  public static int parseCount(SqlTokenizer in, String clause) throws ProviderException {
    boolean paren = in.peek().type == TokenType.Open;
    if (paren) {
      in.next();
    }
    SqlToken t = in.next();
    int n;
    try {
      n = t.type == TokenType.Number ? Integer.parseInt(t.text) : -1;
    } catch (NumberFormatException e) {
      n = -1;
    }
    if (n < 0) {
      throw unexpected(in, t, Messages.format("a whole number after {0}", clause));
    }
    if (paren) {
      in.expect(")");
    }
    return n;
  }

  /**
   * Reads a data type: a name, a second word of DOUBLE PRECISION or CHARACTER VARYING, and
   * a size (n) or (n, m). Returns the type name without and with the size.
   */
  public static String[] parseTypeName(SqlTokenizer in) throws ProviderException {
    SqlToken t = in.next();
    if (t.type != TokenType.Identifier || t.isEmpty()) {
      throw unexpected(in, t, "a data type");
    }
    String type = t.text;
    if (in.peek().isKeyword("PRECISION") || in.peek().isKeyword("VARYING")) {
      type += " " + in.next().text;
    }
    String full = type;
    if (in.peek().type == TokenType.Open) {
      in.next();
      StringBuilder size = new StringBuilder();
      while (true) {
        SqlToken n = in.next();
        if (n.type != TokenType.Number && !n.isKeyword("MAX")) {
          throw unexpected(in, n, "the size of the data type");
        }
        size.append(n.text);
        if (in.peek().type != TokenType.Comma) {
          break;
        }
        in.next();
        size.append(',');
      }
      in.expect(")");
      full = type + "(" + size + ")";
    }
    return new String[] { type, full };
  }

  /** The item of a select list an expression with its alias (or null) gives. */
  public static Column toColumn(Expression2 e, String alias) {
    if (e instanceof ColumnDef) {
      ((ColumnDef) e).setAlias(alias);
      return (ColumnDef) e;
    }
    if (e instanceof FunctionCall) {
      FunctionCall qc = (FunctionCall) e;
      if (alias == null) {
        return qc;
      }
      FunctionCall named = new FunctionCall(qc.getName(), alias, qc.getArguments());
      named.setDistinct(qc.isDistinct());
      if (qc.isWindow()) {
        named.setWindow(qc.getPartitionBy(), qc.getWindowOrder());
      }
      return named;
    }
    if (e instanceof TableReference && alias == null) {
      return (TableReference) e;
    }
    return new ExpressionColumn(e, alias);
  }

  /** A select-list item as SQL, with its alias. */
  public static String columnText(Column c) {
    String alias = null;
    if (c instanceof ColumnDef || c instanceof FunctionCall) {
      alias = c.hasAlias() ? c.getAlias() : null;
    } else if (c instanceof ExpressionColumn && ((ExpressionColumn) c).isAliased()) {
      alias = c.getAlias();
    }
    return alias == null ? String.valueOf(c) : c + " AS " + quote(alias);
  }

  // ---- expressions

  /** Reads an expression (a condition, a value of a select list, SET or VALUES ...). */
  public static Expression2 parseExpression(SqlTokenizer in, Node owner) throws ProviderException {
    Expression2 left = parseAnd(in, owner);
    while (in.peek().isKeyword("OR")) {
      in.next();
      left = new LogicalExpr(left, LogicalOperator.Or, parseAnd(in, owner));
    }
    return left;
  }

  private static Expression2 parseAnd(SqlTokenizer in, Node owner) throws ProviderException {
    Expression2 left = parseNot(in, owner);
    while (in.peek().isKeyword("AND")) {
      in.next();
      left = new LogicalExpr(left, LogicalOperator.And, parseNot(in, owner));
    }
    return left;
  }

  private static Expression2 parseNot(SqlTokenizer in, Node owner) throws ProviderException {
    if (in.peek().isKeyword("NOT")) {
      in.next();
      return new NotExpr(parseNot(in, owner));
    }
    return parsePredicate(in, owner);
  }

  private static CompareOperator comparison(String symbol) {
    switch (symbol) {
      case "=": return CompareOperator.EQUAL;
      case "<>": case "!=": return CompareOperator.NOT_EQUAL;
      case "<": return CompareOperator.SMALLER;
      case "<=": return CompareOperator.SMALLER_EQUAL;
      case ">": return CompareOperator.BIGGER;
      case ">=": return CompareOperator.BIGGER_EQUAL;
      default: return null;
    }
  }

  private static Expression2 parsePredicate(SqlTokenizer in, Node owner) throws ProviderException {
    Expression2 left = parseAdditive(in, owner);
    SqlToken p = in.peek();
    if (p.type == TokenType.Operator && comparison(p.text) != null) {
      in.next();
      SqlToken q = in.peek();
      if (q.isKeyword("ANY") || q.isKeyword("ALL") || q.isKeyword("SOME")) {
        in.next();
        throw unsupported(in, "A comparison with " + q.text.toUpperCase());
      }
      return new ComparisonExpr(left, comparison(p.text), parseAdditive(in, owner));
    }
    boolean not = false;
    if (p.isKeyword("NOT")) {
      in.next();
      p = in.peek();
      if (!p.isKeyword("LIKE") && !p.isKeyword("IN") && !p.isKeyword("BETWEEN")) {
        in.next();
        throw unexpected(in, p, "LIKE, IN or BETWEEN after NOT");
      }
      not = true;
    }
    if (p.isKeyword("LIKE")) {
      in.next();
      Expression2 pattern = parseAdditive(in, owner);
      if (in.peek().isKeyword("ESCAPE")) {
        in.next();
        throw unsupported(in, "LIKE ... ESCAPE");
      }
      return new ComparisonExpr(left, not ? CompareOperator.NOT_LIKE : CompareOperator.LIKE, pattern);
    }
    if (p.isKeyword("IN")) {
      in.next();
      SqlToken open = in.next();
      if (open.type != TokenType.Open) {
        throw unexpected(in, open, "( after IN");
      }
      if (in.peek().isKeyword("SELECT")) {
        Node query = parseQuery(in, null);
        in.expect(")");
        return new ComparisonExpr(left, not ? CompareOperator.NOT_IN : CompareOperator.IN,
            new SubqueryExpression(query, false));
      }
      java.util.List<Expression2> values = new java.util.ArrayList<Expression2>();
      while (true) {
        values.add(parseExpression(in, owner));
        SqlToken t = in.next();
        if (t.type == TokenType.Close) {
          break;
        }
        if (t.type != TokenType.Comma) {
          throw unexpected(in, t, ", or )");
        }
      }
      return new ComparisonExpr(left, not ? CompareOperator.NOT_IN : CompareOperator.IN,
          new ListExpression(values.toArray(new Expression2[0])));
    }
    if (p.isKeyword("BETWEEN")) {
      in.next();
      Expression2 low = parseAdditive(in, owner);
      SqlToken and = in.next();
      if (!and.isKeyword("AND")) {
        throw unexpected(in, and, "AND of BETWEEN");
      }
      return new BetweenExpr(left, low, parseAdditive(in, owner), not);
    }
    if (p.isKeyword("IS")) {
      in.next();
      boolean isNot = in.peek().isKeyword("NOT");
      if (isNot) {
        in.next();
      }
      SqlToken n = in.next();
      if (n.type != TokenType.Null) {
        throw unexpected(in, n, "NULL");
      }
      return new ComparisonExpr(left, isNot ? CompareOperator.IS_NOT : CompareOperator.IS,
          new FormulaValue2(ValueType.NULL, null));
    }
    if (p.type == TokenType.Identifier && !p.quoted && !p.isEmpty() && !isReserved(p.text)) {
      // an operator of the dialect, such as CONTAINS: a call of that name on both operands
      in.next();
      String op;
      try {
        op = new CustomCompareOperator().findOperator(in);
      } catch (ProviderException e) {
        throw e;
      } catch (Exception e) {
        throw in.error(StringUtil.getMessage(e));
      }
      if (op != null) {
        ColumnList<Expression2> args = new ColumnList<Expression2>();
        args.add(left);
        args.add(parseAdditive(in, owner));
        return new FunctionCall(op, args);
      }
      in.back();
    }
    return left;
  }

  private static Expression2 parseAdditive(SqlTokenizer in, Node owner) throws ProviderException {
    Expression2 left = parseMultiplicative(in, owner);
    while (true) {
      SqlToken p = in.peek();
      ArithmeticOperator op = p.type == TokenType.Operator ? ArithmeticOperator.fromSymbol(p.text) : null;
      if (op == null || op.getPrecedence() != 1) {
        return left;
      }
      in.next();
      left = new ArithmeticExpression(left, op, parseMultiplicative(in, owner));
    }
  }

  private static Expression2 parseMultiplicative(SqlTokenizer in, Node owner) throws ProviderException {
    Expression2 left = parseUnary(in, owner);
    while (true) {
      SqlToken p = in.peek();
      ArithmeticOperator op = p.type == TokenType.Operator ? ArithmeticOperator.fromSymbol(p.text) : null;
      if (op == null || op.getPrecedence() != 2) {
        return left;
      }
      in.next();
      left = new ArithmeticExpression(left, op, parseUnary(in, owner));
    }
  }

  private static Expression2 parseUnary(SqlTokenizer in, Node owner) throws ProviderException {
    SqlToken p = in.peek();
    if (p.type == TokenType.Operator && (p.text.equals("-") || p.text.equals("+"))) {
      in.next();
      Expression2 operand = parseUnary(in, owner);
      if (p.text.equals("+")) {
        return operand;
      }
      if (operand instanceof FormulaValue2 && !((FormulaValue2) operand).isParameter()
          && ((FormulaValue2) operand).getValue().getValue() instanceof Number
          && ((FormulaValue2) operand).getValue().getType() == ValueType.NUMBER) {
        return new FormulaValue2(ValueType.NUMBER, negate((Number) operand.getValue().getValue()));
      }
      ColumnList<Expression2> args = new ColumnList<Expression2>();
      args.add(operand);
      return new FunctionCall("NEGATE", args);
    }
    return parsePrimary(in, owner);
  }

  private static Number negate(Number n) {
    if (n instanceof Integer) {
      return Long.valueOf(-n.longValue());
    }
    if (n instanceof Long) {
      return n.longValue() == Long.MIN_VALUE ? new BigDecimal(n.toString()).negate() : Long.valueOf(-n.longValue());
    }
    return new BigDecimal(n.toString()).negate();
  }

  /** The value of a number as written: Integer or Long when whole, else BigDecimal. */
  public static Number parseNumber(String text) {
    if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
      try {
        return Integer.valueOf(text);
      } catch (NumberFormatException e) {
        try {
          return Long.valueOf(text);
        } catch (NumberFormatException e2) {
          // too long: a decimal
        }
      }
    }
    return new BigDecimal(text);
  }

  private static Expression2 parsePrimary(SqlTokenizer in, Node owner) throws ProviderException {
    SqlToken t = in.next();
    switch (t.type) {
      case Number:
        return new FormulaValue2(ValueType.NUMBER, parseNumber(t.text));
      case String:
        return new FormulaValue2(ValueType.STRING, t.text);
      case Null:
        return new FormulaValue2(ValueType.NULL, null);
      case Parameter:
        return new FormulaValue2("?", in.nextParameterIndex(), null);
      case Open: {
        if (in.peek().isKeyword("SELECT")) {
          Node query = parseQuery(in, null);
          in.expect(")");
          return new SubqueryExpression(query, false);
        }
        Expression2 e = parseExpression(in, owner);
        in.expect(")");
        return e;
      }
      case ESCInitiator:
        return parseEscape(in, owner);
      case Operator:
        if (t.text.equals("*")) {
          return new TableReference(null);
        }
        throw unexpected(in, t, "an expression");
      case Identifier:
        break;
      default:
        throw unexpected(in, t, "an expression");
    }
    if (t.isEmpty()) {
      throw unexpected(in, t, "an expression");
    }
    if (!t.quoted) {
      if (t.text.startsWith("@")) {
        return new FormulaValue2(t.text, null);
      }
      if (t.isKeyword("CASE")) {
        return parseCase(in, owner);
      }
      if (t.isKeyword("TRUE") || t.isKeyword("FALSE")) {
        return new FormulaValue2(ValueType.BOOLEAN, Boolean.valueOf(t.isKeyword("TRUE")));
      }
      if (t.isKeyword("EXISTS")) {
        in.expect("(");
        if (!in.peek().isKeyword("SELECT")) {
          throw unexpected(in, in.next(), "SELECT after EXISTS (");
        }
        Node query = parseQuery(in, null);
        in.expect(")");
        return new SubqueryExpression(query, true);
      }
      if (isReserved(t.text)) {
        throw unexpected(in, t, "an expression");
      }
    }
    java.util.List<String> parts = new java.util.ArrayList<String>();
    parts.add(t.text);
    while (in.peek().type == TokenType.Dot) {
      in.next();
      SqlToken n = in.next();
      if (n.type == TokenType.Operator && n.text.equals("*")) {
        return new TableReference(qualifier(parts, parts.size()));
      }
      if (n.type != TokenType.Identifier || n.isEmpty()) {
        throw unexpected(in, n, "a column name");
      }
      parts.add(n.text);
    }
    if (in.peek().type == TokenType.Open) {
      return parseCall(in, owner, StringUtil.join(".", parts.toArray(new String[0])));
    }
    if (parts.size() > 4) {
      throw in.error(Messages.format("The column name {0} has more than four parts (position {1}).",
          StringUtil.join(".", parts.toArray(new String[0])), Integer.valueOf(in.position())));
    }
    return new ColumnDef(qualifier(parts, parts.size() - 1), parts.get(parts.size() - 1));
  }

  /** The table the first count parts of a dotted name give, or null when there are none. */
  private static QualifiedName qualifier(java.util.List<String> parts, int count) {
    if (count <= 0) {
      return null;
    }
    String table = parts.get(count - 1);
    String schema = count > 1 ? parts.get(count - 2) : null;
    String catalog = count > 2 ? parts.get(count - 3) : null;
    return new QualifiedName(catalog, schema, table);
  }

  private static Expression2 parseCall(SqlTokenizer in, Node owner, String name) throws ProviderException {
    in.expect("(");
    ColumnList<Expression2> args = new ColumnList<Expression2>();
    if (in.peek().type == TokenType.Close) {
      in.next();
      return parseOver(in, owner, new FunctionCall(name, args));
    }
    if (name.equalsIgnoreCase("CAST")) {
      args.add(parseExpression(in, owner));
      in.expectKeyword("AS");
      args.add(new FormulaValue2(ValueType.STRING, parseTypeName(in)[1]));
      in.expect(")");
      return new FunctionCall(name, args);
    }
    boolean distinct = false;
    if (in.peek().isKeyword("DISTINCT")) {
      in.next();
      distinct = true;
    } else if (in.peek().isKeyword("ALL")) {
      in.next();
    }
    while (true) {
      SqlToken p = in.peek();
      if (p.type == TokenType.Operator && p.text.equals("*")) {
        in.next();
        args.add(new TableReference(null));
      } else {
        args.add(parseExpression(in, owner));
      }
      SqlToken t = in.next();
      if (t.type == TokenType.Close) {
        FunctionCall call = new FunctionCall(name, args);
        call.setDistinct(distinct);
        return parseOver(in, owner, call);
      }
      if (t.type != TokenType.Comma) {
        throw unexpected(in, t, ", or )");
      }
    }
  }

  /**
   * Reads the OVER ([PARTITION BY expression, ...] [ORDER BY item, ...]) of a window function
   * (ROW_NUMBER() OVER (...)) when it follows the call.
   */
  private static FunctionCall parseOver(SqlTokenizer in, Node owner, FunctionCall call) throws ProviderException {
    SqlToken p = in.peek();
    if (p.type != TokenType.Identifier || p.quoted || !p.isKeyword("OVER")) {
      return call;
    }
    in.next();
    if (in.peek().type != TokenType.Open) {
      in.back();
      return call;
    }
    in.next();
    ColumnList<Expression2> partition = new ColumnList<Expression2>();
    ColumnList<OrderItem> order = new ColumnList<OrderItem>();
    if (in.peek().isKeyword("PARTITION")) {
      in.next();
      in.expectKeyword("BY");
      do {
        partition.add(parseExpression(in, owner));
      } while (in.peek().type == TokenType.Comma && in.next() != null);
    }
    if (in.peek().isKeyword("ORDER")) {
      in.next();
      in.expectKeyword("BY");
      do {
        Expression2 e = parseExpression(in, owner);
        boolean desc = false;
        if (in.peek().isKeyword("ASC") || in.peek().isKeyword("DESC")) {
          desc = in.next().isKeyword("DESC");
        }
        order.add(new OrderItem(e, desc));
      } while (in.peek().type == TokenType.Comma && in.next() != null);
    }
    in.expect(")");
    call.setWindow(partition, order);
    return call;
  }

  /**
   * Reads a query: a SELECT, or SELECTs combined by UNION [ALL], EXCEPT or INTERSECT. The ORDER BY,
   * LIMIT and OFFSET after the last SELECT of a combination apply to all its rows.
   */
  public static Node parseQuery(SqlTokenizer in, NodeContext context) throws ProviderException {
    AbstractBlockState query;
    try {
      query = new Formula(in, context);
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw in.error(StringUtil.getMessage(e));
    }
    AbstractBlockState last = query;
    while (in.peek().isKeyword("UNION") || in.peek().isKeyword("EXCEPT") || in.peek().isKeyword("INTERSECT")) {
      if (last.getOrderBy() != null) {
        throw unexpected(in, in.next(), null);
      }
      String operator = in.next().text;
      boolean all = in.peek().isKeyword("ALL");
      if (all || in.peek().isKeyword("DISTINCT")) {
        in.next();
      }
      if (!in.peek().isKeyword("SELECT")) {
        throw unexpected(in, in.next(), "SELECT after " + operator.toUpperCase());
      }
      try {
        last = new Formula(in, context);
      } catch (ProviderException e) {
        throw e;
      } catch (Exception e) {
        throw in.error(StringUtil.getMessage(e));
      }
      query = new SetOperation(query, operator, all, last);
    }
    if (query != last) {
      query.setOrderBy(last.getOrderBy());
      query.setLimit(last.getLimit());
      query.setOffset(last.getOffset());
      last.setOrderBy(null);
      last.setLimit(-1);
      last.setOffset(-1);
    }
    return query;
  }

  private static Expression2 parseCase(SqlTokenizer in, Node owner) throws ProviderException {
    ColumnList<Expression2> args = new ColumnList<Expression2>();
    args.add(in.peek().isKeyword("WHEN") ? null : parseExpression(in, owner));
    SqlToken t = in.next();
    if (!t.isKeyword("WHEN")) {
      throw unexpected(in, t, "WHEN");
    }
    while (true) {
      args.add(parseExpression(in, owner));
      in.expectKeyword("THEN");
      args.add(parseExpression(in, owner));
      t = in.next();
      if (t.isKeyword("WHEN")) {
        continue;
      }
      if (t.isKeyword("ELSE")) {
        args.add(parseExpression(in, owner));
        t = in.next();
      }
      if (!t.isKeyword("END")) {
        throw unexpected(in, t, "END of CASE");
      }
      return new FunctionCall("CASE", args);
    }
  }

  /** Reads a JDBC escape after its {: {fn call}, {d 'date'}, {t 'time'}, {ts 'timestamp'}. */
  private static Expression2 parseEscape(SqlTokenizer in, Node owner) throws ProviderException {
    SqlToken kind = in.next();
    Expression2 e;
    if (kind.isKeyword("fn")) {
      e = parseExpression(in, owner);
    } else if (kind.isKeyword("d") || kind.isKeyword("t") || kind.isKeyword("ts")) {
      SqlToken value = in.next();
      if (value.type != TokenType.String) {
        throw unexpected(in, value, "a date or time in quotes");
      }
      e = new FormulaValue2(ValueType.DATETIME, value.text);
    } else {
      throw unexpected(in, kind, "fn, d, t or ts after {");
    }
    SqlToken close = in.next();
    if (close.type != TokenType.ESCTerminator) {
      throw unexpected(in, close, "}");
    }
    return e;
  }
}
