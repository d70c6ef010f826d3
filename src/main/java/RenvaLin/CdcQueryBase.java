package RenvaLin;

/**
 * A change-capture query of one table: the query a subclass builds for the slot of the poll
 * manager (buildPollQuery), run on its database from the position the target has reached. Its
 * rows are the changes (xid, data), in the order the database logged them.
 */
abstract class CdcQueryBase {
  protected final PollManager pollManager;
  protected final String targetId;
  protected final ConnectionBase context;

  public CdcQueryBase(PollManager pollManager, String targetId, ConnectionBase context) {
    this.pollManager = pollManager;
    this.targetId = targetId;
    this.context = context;
  }

  /** The query of the changes of the table in the slot, from startingPoint when it is set. */
  protected abstract String buildPollQuery(String slotName, QualifiedName table, String outputPlugin, String startingPoint)
      throws Exception;

  /** The table as the database names it in its log: "schema"."table", each part quoted (schema public when not given). */
  protected String formatTableName(QualifiedName table) {
    String schema = StringUtil.isEmpty(table.getSchema()) ? "public" : table.getSchema();
    return SqlDialect.POSTGRESQL.quoteIdentifier(schema) + "." + SqlDialect.POSTGRESQL.quoteIdentifier(table.getTable());
  }

  /** The query for the table from the target's position. */
  public String getPollQuery(QualifiedName table) throws Exception {
    return buildPollQuery(pollManager.getSlotName(), table, pollManager.getOutputPlugin(), pollManager.getPosition(targetId));
  }

  /** The changes of the table since the target's position. */
  public EvalRow poll(QualifiedName table) throws Exception {
    return pollManager.getDatabase().execute(new Selector(new QueryStatement2(getPollQuery(table), null, StatementType.SELECT),
        Selector.QUERY), null, 0);
  }

  public String getTargetId() {
    return targetId;
  }
}
