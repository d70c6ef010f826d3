package RenvaLin;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The cache database of a connection (CacheLocation, or CacheDriver and CacheConnection): the
 * rows of queries are copied into a table of the same name there (cache), and queries can be
 * run on it instead of the workbook (query, Offline=true). A table is replaced when the whole
 * of it was read, and updated row by row (by its key columns) when only some rows were.
 */
public class CacheStore {
  private final ConnectionBase context;
  private JdbcProvider database;

  /** The store of the connection; database null: the one its CacheManager opens. */
  public CacheStore(ConnectionBase context, JdbcProvider database) {
    this.context = context;
    this.database = database;
  }

  /** The cache database, opened. */
  public synchronized JdbcProvider getDatabase() throws Exception {
    if (database == null) {
      database = context.getCacheManager().openCacheDatabase();
    }
    database.checkOpen();
    return database;
  }

  /**
   * Copies the rows into the table of the cache (made from their columns when it is missing, the
   * columns it lacks added): all its rows replaced when whole is true, else the rows of the same
   * key updated and the others added. Gives the rows read, to be read again from the start.
   */
  public EvalRow cache(QualifiedName table, EvalRow rows, boolean whole) throws Exception {
    ColumnInfo[] columns = rows.getColumns();
    List<Object[]> data = new ArrayList<Object[]>();
    try {
      while (rows.next()) {
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
          values[i] = rows.getValue(i);
        }
        data.add(values);
      }
    } finally {
      rows.close();
    }
    write(new QualifiedName(table.getTable()), columns, data, whole);
    return new Rows(columns, data);
  }

  /** Writes the rows into the table of the cache in one transaction. */
  public void write(QualifiedName table, ColumnInfo[] columns, List<Object[]> data, boolean whole) throws Exception {
    JdbcProvider db = getDatabase();
    synchronized (db.getLock()) {
      boolean exists = db.tableExists(table);
      if (exists && whole) {
        db.dropTable(table);
        exists = false;
      }
      if (!exists) {
        db.createTable(table, columns);
      } else {
        db.alterTable(new Rows(columns, new ArrayList<Object[]>()), table, new AlterOptions(AlterOptions.ALTER | AlterOptions.ADD_COLUMNS));
      }
      List<Integer> keys = new ArrayList<Integer>();
      for (int i = 0; i < columns.length; i++) {
        if (columns[i].isPrimaryKey()) {
          keys.add(i);
        }
      }
      Integer[] map = new Integer[columns.length];
      for (int i = 0; i < map.length; i++) {
        map[i] = i;
      }
      db.startWrite();
      PreparedStatement delete = null;
      PreparedStatement insert = db.prepareInsert(table, columns, map);
      try {
        if (exists && !keys.isEmpty()) {
          StringBuilder where = new StringBuilder();
          for (int k : keys) {
            where.append(where.length() > 0 ? " AND " : "").append(db.getDialect().quoteIdentifier(columns[k].getName()))
                .append(" = ").append(db.getDialect().getParameterMarker());
          }
          delete = db.getConnection().prepareStatement("DELETE FROM " + db.formatTableName(table) + " WHERE " + where);
        }
        for (Object[] values : data) {
          if (delete != null) {
            Object[] keyValues = new Object[keys.size()];
            for (int k = 0; k < keyValues.length; k++) {
              keyValues[k] = values[keys.get(k)];
            }
            db.bindParameters(delete, keyValues);
            delete.executeUpdate();
          }
          db.bindParameters(insert, values);
          insert.addBatch();
        }
        insert.executeBatch();
        db.finishWrite();
      } catch (Exception e) {
        db.rollback();
        db.setAutoCommit(true);
        throw e;
      } finally {
        insert.close();
        if (delete != null) {
          delete.close();
        }
      }
      db.log("Cached " + data.size() + " row(s) in the table " + table.getTable() + ".", 2);
    }
  }

  /**
   * Whether the rows of the statement are rows of one table that can be cached (AutoCache): a
   * SELECT of columns or * of one table of the workbook, without joins, grouping or DISTINCT.
   */
  public static boolean isCacheable(Node node) {
    if (!(node instanceof Formula) || node.isVirtual()) {
      return false;
    }
    Formula f = (Formula) node;
    if (f.isDistinct() || (f.getGroupBy() != null && !f.getGroupBy().isEmpty()) || f.getHaving() != null
        || f.getOperands() == null || f.getOperands().size() != 1 || f.getOperands().get(0).hasJoin()) {
      return false;
    }
    for (Column c : f.getColumns()) {
      if (!(c instanceof ColumnDef) && !(c instanceof TableReference)) {
        return false;
      }
    }
    return true;
  }

  /** Whether a cacheable statement reads all the rows and columns of its table (SELECT * without WHERE or LIMIT). */
  public static boolean coversTable(Node node) {
    Formula f = (Formula) node;
    return f.getCondition() == null && f.getLimit() < 0 && f.getOffset() < 0 && f.getColumns().size() == 1
        && f.getColumns().get(0) instanceof TableReference;
  }

  /**
   * After a CACHE statement ran its query (CacheQueryStatement): its rows written into the cache
   * table as its options say, through a temporary table (TempTableTransfer merges it into a table
   * that exists, by the table's key; TempTableInsertOperation makes the table of it, or fills the
   * table again after DROP EXISTING or TRUNCATE); SCHEMA ONLY makes the table alone. The number of
   * rows written is the result, and the run is recorded in the status table (ReplicationHelper).
   * CacheOptions: InsertThenUpdate (new rows inserted, then the others updated, in place of one
   * merge), BatchSize=n (rows sent at a time). The rows of other statements are given back as they are.
   * query: the query the rows came from; base: the options the statement gives (the temporary
   * table's suffix), or null.
   */
  public EvalRow afterExecute(QueryScope scope, ArgumentList query, EvalRow rows, TransferOptions base) throws Exception {
    Node node = scope == null || scope.getStatement() == null ? null : scope.getStatement().getNode();
    if (!(node instanceof CacheStatement)) {
      return rows;
    }
    CacheStatement cache = (CacheStatement) node;
    JdbcProvider db = getDatabase();
    TransferOptions options = base == null ? new TransferOptions() : base.copy();
    options.autoCommit = cache.isAutoCommit();
    options.schemaMode = cache.isDropExisting() ? TransferOptions.DROP_EXISTING : cache.isAlterSchema() ? TransferOptions.ALTER_SCHEMA : 0;
    options.dataMode = cache.isTruncate() ? TransferOptions.TRUNCATE : 0;
    options.useInsertThenUpdate = context.getCacheManager().getCacheOption("InsertThenUpdate") != null;
    options.batchSize = StringUtil.toInt(context.getCacheManager().getCacheOption("BatchSize"), options.batchSize);
    int count = 0;
    QualifiedName target = db.resolveTableName(new QualifiedName(cache.getTableName().getTable()), true);
    try {
      synchronized (db.getLock()) {
        ColumnInfo[] columns = rows.getColumns();
        Integer[] map = new Integer[columns.length];
        for (int i = 0; i < map.length; i++) {
          map[i] = i;
        }
        boolean exists = db.tableExists(target);
        if (cache.isSchemaOnly()) {
          if (exists && cache.isDropExisting()) {
            db.dropTable(target);
            exists = false;
          }
          if (!exists) {
            db.createTable(target, columns);
          } else {
            new TransferHelper(db).ensureSchema(target, columns, db.getColumns(null, null, target.getTable(), null), options);
          }
        } else if (!exists || cache.isDropExisting() || cache.isTruncate()) {
          count = new TempTableInsertOperation(db, context.getLogWriter(), 0).transferRows(rows, target, columns, map, options).rowCount;
        } else {
          new TransferHelper(db).ensureSchema(target, columns, db.getColumns(null, null, target.getTable(), null), options);
          options.createFromSource = true;
          count = new TempTableTransfer(db, context.getLogWriter(), 0).transferRows(rows, target, columns, map, options).rowCount;
        }
      }
    } catch (Exception e) {
      ReplicationHelper.recordRun(context, db, target, count, e);
      throw e;
    } finally {
      rows.close();
    }
    ReplicationHelper.recordRun(context, db, target, count, null);
    db.log("Cached " + count + " row(s) in the table " + cache.getTableName().getTable() + ".", 2);
    return new DefaultOutcome(context, null, new ColumnInfo[0]).setUpdateCount(count);
  }

  /** Runs the statement on the cache database (in its dialect) and gives its rows. */
  public EvalRow query(ArgumentList statement, FieldSpec parameters) throws Exception {
    JdbcProvider db = getDatabase();
    Row row = db.prepare(new Selector(statement, Selector.QUERY));
    try {
      return db.execute(row, parameters, 0);
    } finally {
      row.close();
    }
  }

  public synchronized void close() throws Exception {
    if (database != null) {
      database.cleanup();
      database = null;
    }
  }

  /** Rows held in memory. */
  static final class Rows implements EvalRow {
    private final ColumnInfo[] columns;
    private final List<Object[]> data;
    private int row = -1;

    Rows(ColumnInfo[] columns, List<Object[]> data) {
      this.columns = columns;
      this.data = data;
    }

    @Override
    public boolean next() {
      if (row < data.size()) {
        row++;
      }
      return row < data.size();
    }

    @Override
    public Object getValue(int index) {
      return data.get(row)[index];
    }

    @Override
    public ColumnInfo[] getColumns() {
      return columns;
    }

    @Override
    public int getRowIndex() {
      return row;
    }

    @Override
    public int getRowCount() {
      return data.size();
    }

    @Override
    public boolean moveTo(int index) {
      row = index;
      return index >= 0 && index < data.size();
    }

    @Override
    public void close() {
    }
  }
}
