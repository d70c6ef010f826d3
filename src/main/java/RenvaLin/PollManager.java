package RenvaLin;

import java.util.Hashtable;

/**
 * The change-capture polling of a database: the replication slot and its output plugin
 * (PostgreSQL logical decoding: test_decoding or wal2json), the database it polls, and how far
 * each target has read (its log position: an LSN such as 0/16B3748).
 */
public class PollManager {
  private final JdbcProvider database;
  private final String slotName;
  private final String outputPlugin;
  private final Hashtable<String, String> positions = new Hashtable<String, String>();

  public PollManager(JdbcProvider database, String slotName, String outputPlugin) {
    this.database = database;
    this.slotName = slotName;
    this.outputPlugin = StringUtil.isEmpty(outputPlugin) ? "test_decoding" : outputPlugin;
  }

  public JdbcProvider getDatabase() {
    return database;
  }

  public String getSlotName() {
    return slotName;
  }

  public String getOutputPlugin() {
    return outputPlugin;
  }

  /** The position the target reads from next, or null to read all the slot holds. */
  public String getPosition(String targetId) {
    return positions.get(targetId);
  }

  public void setPosition(String targetId, String position) {
    if (position == null) {
      positions.remove(targetId);
    } else {
      positions.put(targetId, position);
    }
  }

  /** Creates the logical replication slot (the database needs wal_level=logical). */
  public void createSlot() throws Exception {
    runQuery("SELECT * FROM pg_create_logical_replication_slot('" + StringUtil.escape(slotName) + "', '"
        + StringUtil.escape(outputPlugin) + "')");
  }

  public void dropSlot() throws Exception {
    runQuery("SELECT pg_drop_replication_slot('" + StringUtil.escape(slotName) + "')");
  }

  /** The current end of the database's log (pg_current_wal_lsn). */
  public String currentPosition() throws Exception {
    return String.valueOf(runQuery("SELECT pg_current_wal_lsn()"));
  }

  private Object runQuery(String sql) throws Exception {
    EvalRow r = database.execute(new Selector(sql, Selector.QUERY), null, 0);
    try {
      return r.next() ? r.getValue(0) : null;
    } finally {
      r.close();
    }
  }
}
