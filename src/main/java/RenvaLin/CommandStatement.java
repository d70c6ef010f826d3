package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement that changes the workbook, run through the provider's operations (INSERT runs as
 * InsertCommand, which hands it to the provider's source: EXECUTEOPERATION AppendRow): UPDATE and
 * DELETE change the rows their WHERE selects (the engine finds their RowId, then UpdateRow or
 * DeleteRow on each), CREATE TABLE adds a sheet (EXCELADOOPS.CREATE) and DROP TABLE removes one
 * (EXCELADOOPS.DROP). The result is the number of rows changed; the RowId of the rows changed is
 * kept as the last result (sys_identity, SCOPE_IDENTITY()).
 */
class CommandStatement extends ExecutableStatement {
  private static final String EXECUTE = "RSSBUS.EXCELADOOPS.EXECUTEOPERATION";

  @Override
  protected EvalRow createRows() throws Exception {
    ConnectionBase connection = getConnection();
    ArgumentList args = session.getStatement();
    String table = statement.getTableName() == null ? null : statement.getTableName().getTable();
    int count;
    if (statement instanceof CreateTableStatement) {
      connection.runOperation("RSSBUS.EXCELADOOPS.CREATE", input(table), args);
      connection.getResultSource().reset();
      count = 0;
    } else if (statement instanceof DropTableStatement) {
      connection.runOperation("RSSBUS.EXCELADOOPS.DROP", input(table), args);
      connection.getResultSource().reset();
      count = 0;
    } else if (statement instanceof UpdateStatement || statement instanceof DeleteStatement) {
      resolveStatement();
      count = change(connection, table, statement instanceof UpdateStatement ? "UpdateRow" : "DeleteRow");
    } else {
      throw new ProviderException("ExecutionException", Messages.format("The statement {0} is not supported.", statement));
    }
    return new DefaultOutcome(connection, null, new ColumnInfo[0]).setUpdateCount(count);
  }

  private static AttributeReader input(String table) {
    AttributeReader in = new AttributeReader();
    in.set("Table", table);
    in.set("TableName", table);
    return in;
  }

  /**
   * UPDATE or DELETE: the operation on each row the WHERE of the statement selects, given by its
   * RowId. The values an UPDATE sets are evaluated on each row (SET b = b + 1) and given to the
   * operation as constants, in a copy of the statement for that row.
   */
  private int change(ConnectionBase connection, String table, String operation) throws Exception {
    Formula select = new Formula((ColumnList<Column>) null, statement.getTableName());
    select.getColumns().add(new ColumnDef("RowId"));
    for (Column c : statement.getColumns()) {
      Expression2 value = ((ColumnAssignment) c).getExpression();
      if (value != null) {
        select.getColumns().add(new ExpressionColumn(value));
      }
    }
    select.setCondition(statement.getCondition());
    EvalRow rows = new StatementFactory().create(source, new ArgumentList(select)).execute(parameters);
    List<String> rowIds = new ArrayList<String>();
    List<Node> changes = new ArrayList<Node>();
    try {
      ColumnInfo[] types = rows.getColumns();
      while (rows.next()) {
        Object id = rows.getValue(0);
        if (id == null) {
          continue;
        }
        Node row = (Node) statement.clone();
        row.setCondition(null);
        int k = 1;
        for (Column c : row.getColumns()) {
          ColumnAssignment a = (ColumnAssignment) c;
          if (a.getExpression() != null) {
            a.setExpression(constant(rows.getValue(k), types[k].getType()));
            k++;
          }
        }
        rowIds.add(new Converter().asString(id, null));
        changes.add(row);
      }
    } finally {
      rows.close();
    }
    List<AttributeReader> results = new ArrayList<AttributeReader>();
    for (int i = rowIds.size() - 1; i >= 0; i--) {
      AttributeReader in = input(table);
      in.set("operation", operation);
      in.set("RowId", rowIds.get(i));
      results.addAll(connection.runOperation(EXECUTE, in, new ArgumentList(changes.get(i))));
    }
    return record(connection, results);
  }

  /** Keeps the RowId of the rows changed as the last result; gives the number of rows changed. */
  static int record(ConnectionBase connection, List<AttributeReader> results) {
    RowStore store = connection.getResultStore();
    store.setColumns(null);
    int count = 0;
    for (AttributeReader r : results) {
      String affected = r.get("@affectedrows");
      if (affected != null) {
        count += StringUtil.toInt(affected, 0);
      }
      if (r.get("RowId") != null && affected == null) {
        AttributeReader info = new AttributeReader();
        info.set("RowId", r.get("RowId"));
        info.set("Success", "true");
        store.put("LastResultInfo", info);
      }
    }
    return count;
  }
}
