package RenvaLin;

/**
 * A statement as the operations receive it (the request object "query"): the
 * parsed statement node and, for CREATE TABLE, the table it defines.
 * parse(sql) is the SQL parser of the engine: it reads the statement's tokens
 * (SqlTokenizer) and builds its node: SELECT (Formula), INSERT, UPDATE,
 * DELETE, CREATE TABLE, DROP TABLE, USE, CREATE DATABASE, LOAD FOLDER, CACHE
 * (CacheStatement), CHECKCACHE (CheckCacheStatement) and the no-op LOCK, UNLOCK, COMMIT, ROLLBACK,
 * BEGIN, END (MacroStatement).
 */
public class ArgumentList implements Cloneable {
  /** The dialect statements are parsed in unless they say otherwise. */
  public static final String DEFAULT_DIALECT = "sql";

  private Node node;
  private final SheetDefinition targetDefinition;
  private String dialect = DEFAULT_DIALECT;
  private String sql;

  public ArgumentList(Node node) {
    this(node, node instanceof CreateTableStatement ? ((CreateTableStatement) node).getDefinition() : null);
  }

  public ArgumentList(Node node, SheetDefinition targetDefinition) {
    this.node = node;
    this.targetDefinition = targetDefinition;
  }

  /**
   * Parses one statement (a ; may end it). A syntax error is a ProviderException whose
   * message names what was expected, what was found and its position in the text
   * (counted from 0).
   */
  public static ArgumentList parse(String sql) throws ProviderException {
    SqlTokenizer in = new SqlTokenizer(sql);
    NodeContext context = new NodeContext(sql, 0);
    if (sql != null && sql.trim().startsWith("<")) {
      ArgumentList updategram = new ArgumentList(new UpdategramStatement(sql.trim(), context));
      updategram.sql = sql;
      return updategram;
    }
    Node node;
    try {
      node = parseStatement(in, context);
    } catch (ProviderException e) {
      throw e;
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("ParseError", StringUtil.getMessage(e), e);
    }
    SqlToken rest = in.next();
    if (rest.type == TokenType.Operator && rest.text.equals(";")) {
      rest = in.next();
    }
    if (!rest.isEmpty()) {
      throw NameResolver2.unexpected(in, rest, null);
    }
    ArgumentList args = new ArgumentList(node);
    args.sql = sql;
    return args;
  }

  private static Node parseStatement(SqlTokenizer in, NodeContext context) throws Exception {
    SqlToken first = in.peek();
    if (first.isEmpty()) {
      throw in.error(Messages.format("The statement is empty."));
    }
    if (first.isKeyword("SELECT")) {
      return NameResolver2.parseQuery(in, context);
    }
    if (first.isKeyword("INSERT")) {
      return new InsertStatement(in, context);
    }
    if (first.isKeyword("UPDATE")) {
      return new UpdateStatement(in, context);
    }
    if (first.isKeyword("DELETE")) {
      return new DeleteStatement(in, context);
    }
    if (first.isKeyword("DROP")) {
      return new DropTableStatement(in, context);
    }
    if (first.isKeyword("ALTER")) {
      return new AlterTableStatement(in, context);
    }
    if (first.isKeyword("CREATE")) {
      in.next();
      SqlToken what = in.peek();
      if (what.isKeyword("DATABASE")) {
        return new CreateDatabaseStatement(in);
      }
      in.back();
      return new CreateTableStatement(in, context);
    }
    if (first.isKeyword("USE")) {
      return new UseStatement(in, context);
    }
    if (first.isKeyword("LOAD")) {
      in.next();
      LoadFolderStatement load = new LoadFolderStatement(in, context);
      if (in.peek().type == TokenType.Close) {
        in.next();
      }
      return load;
    }
    if (first.isKeyword("CACHE")) {
      return new CacheStatement(in, context);
    }
    if (first.isKeyword("CHECKCACHE")) {
      return new CheckCacheStatement(in, context);
    }
    if (first.isKeyword("LOCK") || first.isKeyword("UNLOCK") || first.isKeyword("COMMIT")
        || first.isKeyword("ROLLBACK") || first.isKeyword("BEGIN") || first.isKeyword("END")) {
      return new MacroStatement(in, context);
    }
    in.next();
    throw NameResolver2.unexpected(in, first, "SELECT, INSERT, UPDATE, DELETE, CREATE, DROP, ALTER, USE, LOAD, CACHE, CHECKCACHE or a transaction statement");
  }

  /**
   * Names the items of the statement's select list as the columns of its result (the resolver's
   * rules; kinds: the items named even when their name is free, AliasResolver.FORMULA_ALIAS).
   */
  public static void resolveAliases(ArgumentList statement, ConnectionBase connection, AliasResolver resolver,
      java.util.List<String> kinds) {
    (resolver == null ? new AliasResolver(connection) : resolver).resolve(statement, kinds);
  }

  /** The root node of the statement. */
  public Node getNode() {
    return node;
  }

  /** The statement node when it reads or writes the rows of a table (SELECT, INSERT ...), else null. */
  public AbstractBlockState getStatement() {
    return node instanceof AbstractBlockState ? (AbstractBlockState) node : null;
  }

  /** The INSERT statement, or null when the statement is another. */
  public InsertStatement getInsert() {
    return node instanceof InsertStatement ? (InsertStatement) node : null;
  }

  /** The query (SELECT) of the statement, or null when the statement is another. */
  public Formula getQuery() {
    return node instanceof Formula ? (Formula) node : null;
  }

  /** The kind of the statement. */
  public StatementType getType() {
    return StatementType.of(node);
  }

  /** The SQL dialect the statement was parsed in: the name the function sets of the connection go by. */
  public String getDialect() {
    return dialect;
  }

  public void setDialect(String dialect) {
    this.dialect = StringUtil.isEmpty(dialect) ? DEFAULT_DIALECT : dialect;
  }

  /** The text the statement was parsed from, or null when it was built. */
  public String getSql() {
    return sql;
  }

  /**
   * The parameters of the statement (? and @name) in the order written. Binding a value to
   * one (FormulaValue2.bind) binds it in this statement; clone() first to keep the parsed one.
   */
  public ColumnList<FormulaValue2> getParameters() {
    ColumnList<FormulaValue2> result = new ColumnList<FormulaValue2>();
    if (node == null) {
      return result;
    }
    java.util.List<ExpressionPart> parts = new java.util.ArrayList<ExpressionPart>();
    node.collectExpressions(parts);
    for (ExpressionPart p : parts) {
      collectParameters(p, result);
    }
    return result;
  }

  private static void collectParameters(ExpressionPart part, ColumnList<FormulaValue2> out) {
    if (part == null) {
      return;
    }
    if (part instanceof FormulaValue2 && ((FormulaValue2) part).isParameter()) {
      out.add((FormulaValue2) part);
    }
    for (Expression2 child : part.getChildren()) {
      collectParameters(child, out);
    }
  }

  private static final java.util.Vector<Object> functionSets = new java.util.Vector<Object>();

  /** Registers a set of SQL functions (such as ExcelFunctions) that statements may call; each set once. */
  public static void register(Object functions) {
    synchronized (functionSets) {
      if (functions != null && !functionSets.contains(functions)) {
        functionSets.add(functions);
      }
    }
  }

  /** The registered function sets, in the order they were registered. */
  public static Object[] getFunctionSets() {
    synchronized (functionSets) {
      return functionSets.toArray();
    }
  }

  private boolean normalized;

  /** Whether the statement has passed through the normalizations of the engine (NormalizationPipeline). */
  public boolean isNormalized() {
    return normalized;
  }

  public void setNormalized(boolean normalized) {
    this.normalized = normalized;
  }

  /** The table a CREATE TABLE statement defines, or null. */
  public SheetDefinition getTargetDefinition() {
    return targetDefinition;
  }

  /** A copy of the statement whose node can be changed (parameters bound) without changing this one. */
  @Override
  public Object clone() {
    try {
      ArgumentList copy = (ArgumentList) super.clone();
      copy.node = node == null ? null : (Node) node.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The statement as SQL. */
  @Override
  public String toString() {
    return node instanceof StatementNode || sql == null ? String.valueOf(node) : sql;
  }
}
