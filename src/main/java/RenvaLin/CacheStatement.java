package RenvaLin;

/**
 * A CACHE statement: the rows of its query inserted into a table of the cache database
 * (CacheDriver and CacheConnection, or CacheLocation):
 * <pre>
 * CACHE [table] [WITH TRUNCATE | AUTOCOMMIT | SCHEMA ONLY | DROP EXISTING | ALTER SCHEMA, ...] SELECT ...
 * </pre>
 * Without a table the rows go to the table of the query's name. The rows of the same key are
 * updated and the others added; TRUNCATE deletes the rows of the table first, DROP EXISTING makes
 * the table again, ALTER SCHEMA adds the columns it lacks, SCHEMA ONLY makes the table without
 * rows, AUTOCOMMIT commits each batch of rows as it is written. CacheQueryStatement runs it.
 */
public class CacheStatement extends StatementNode {
  private Formula select;
  private boolean truncate;
  private boolean autoCommit;
  private boolean schemaOnly;
  private boolean dropExisting;
  private boolean alterSchema;

  public CacheStatement(NodeContext context) {
    super(context);
  }

  /** Reads the statement from its CACHE on. */
  public CacheStatement(SqlTokenizer in, NodeContext context) throws Exception {
    super(context);
    in.expectKeyword("CACHE");
    if (!in.peek().isKeyword("WITH") && !in.peek().isKeyword("SELECT")) {
      tableName = NameResolver2.parseTable(in, context);
    }
    if (in.peek().isKeyword("WITH")) {
      in.next();
      do {
        SqlToken t = in.next();
        if (t.isKeyword("TRUNCATE")) {
          truncate = true;
        } else if (t.isKeyword("AUTOCOMMIT")) {
          autoCommit = true;
        } else if (t.isKeyword("SCHEMA")) {
          in.expectKeyword("ONLY");
          schemaOnly = true;
        } else if (t.isKeyword("DROP")) {
          in.expectKeyword("EXISTING");
          dropExisting = true;
        } else if (t.isKeyword("ALTER")) {
          in.expectKeyword("SCHEMA");
          alterSchema = true;
        } else {
          throw NameResolver2.unexpected(in, t, "TRUNCATE, AUTOCOMMIT, SCHEMA ONLY, DROP EXISTING or ALTER SCHEMA");
        }
      } while (in.peek().type == TokenType.Comma && in.next() != null);
    }
    if (!in.peek().isKeyword("SELECT")) {
      throw NameResolver2.unexpected(in, in.next(), "SELECT");
    }
    Node query = NameResolver2.parseQuery(in, context);
    if (!(query instanceof Formula)) {
      throw in.error(Messages.format("CACHE caches the rows of one SELECT (position {0}).", Integer.valueOf(in.position())));
    }
    select = (Formula) query;
  }

  @Override
  public StatementType getType() {
    return StatementType.OTHER;
  }

  /** The table of the cache the rows go to: the one named, else the table of the query. */
  @Override
  public QualifiedName getTableName() {
    if (tableName != null || select == null || select.getTableName() == null) {
      return tableName;
    }
    return new QualifiedName(select.getTableName().getTable());
  }

  /** The query whose rows are cached. */
  public Formula getSelect() {
    return select;
  }

  public void setSelect(Formula select) {
    this.select = select;
  }

  public boolean isTruncate() {
    return truncate;
  }

  public boolean isAutoCommit() {
    return autoCommit;
  }

  public boolean isSchemaOnly() {
    return schemaOnly;
  }

  public boolean isDropExisting() {
    return dropExisting;
  }

  public boolean isAlterSchema() {
    return alterSchema;
  }

  /** The expressions of the query (its parameters are the statement's). */
  @Override
  public void collectExpressions(java.util.List<ExpressionPart> out) {
    if (select != null) {
      select.collectExpressions(out);
    }
  }

  @Override
  protected void copyFrom(Node source) {
    super.copyFrom(source);
    CacheStatement s = (CacheStatement) source;
    select = s.select == null ? null : (Formula) s.select.clone();
    truncate = s.truncate;
    autoCommit = s.autoCommit;
    schemaOnly = s.schemaOnly;
    dropExisting = s.dropExisting;
    alterSchema = s.alterSchema;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("CACHE");
    if (tableName != null) {
      sb.append(' ').append(NameResolver2.tableText(tableName));
    }
    java.util.List<String> options = new java.util.ArrayList<String>();
    if (truncate) {
      options.add("TRUNCATE");
    }
    if (autoCommit) {
      options.add("AUTOCOMMIT");
    }
    if (schemaOnly) {
      options.add("SCHEMA ONLY");
    }
    if (dropExisting) {
      options.add("DROP EXISTING");
    }
    if (alterSchema) {
      options.add("ALTER SCHEMA");
    }
    if (!options.isEmpty()) {
      sb.append(" WITH ").append(join(options));
    }
    return sb.append(' ').append(select).toString();
  }
}
