package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement that changes the workbook, run through the provider's operations: INSERT appends a
 * row (EXECUTEOPERATION AppendRow; INSERT ... SELECT the rows of the query), UPDATE and DELETE change
 * the rows their WHERE selects (the engine finds their RowId, then UpdateRow or DeleteRow on each),
 * CREATE TABLE adds a sheet (EXCELADOOPS.CREATE) and DROP TABLE removes one (EXCELADOOPS.DROP). The
 * result is the number of rows changed; the RowId of the rows changed is kept as the last result
 * (sys_identity, SCOPE_IDENTITY()).
 */
class CommandStatement extends FunctionResult {
  private static final String EXECUTE = "RSSBUS.EXCELADOOPS.EXECUTEOPERATION";

  @Override
  protected EvalRow createEngine() throws Exception {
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
    } else if (statement instanceof InsertStatement) {
      AttributeReader in = input(table);
      in.set("operation", "AppendRow");
      count = record(connection, connection.runOperation(EXECUTE, in, args));
    } else if (statement instanceof UpdateStatement || statement instanceof DeleteStatement) {
      count = change(connection, args, table, statement instanceof UpdateStatement ? "UpdateRow" : "DeleteRow");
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

  /** UPDATE or DELETE: the operation on each row the WHERE of the statement selects. */
  private int change(ConnectionBase connection, ArgumentList args, String table, String operation) throws Exception {
    Formula select = new Formula((ColumnList<Column>) null, statement.getTableName());
    select.getColumns().add(new ColumnDef("RowId"));
    select.setCondition(statement.getCondition());
    EvalRow ids = new StatementFactory().create(source, new ArgumentList(select)).execute();
    List<String> rowIds = new ArrayList<String>();
    while (ids.next()) {
      Object id = ids.getValue(0);
      if (id != null) {
        rowIds.add(new Converter().asString(id, null));
      }
    }
    ids.close();
    List<AttributeReader> results = new ArrayList<AttributeReader>();
    for (int i = rowIds.size() - 1; i >= 0; i--) {
      AttributeReader in = input(table);
      in.set("operation", operation);
      in.set("RowId", rowIds.get(i));
      results.addAll(connection.runOperation(EXECUTE, in, args));
    }
    return record(connection, results);
  }

  /** Keeps the RowId of the rows changed as the last result; gives the number of rows changed. */
  private static int record(ConnectionBase connection, List<AttributeReader> results) {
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
