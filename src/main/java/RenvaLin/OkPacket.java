package RenvaLin;

/** The content of an OK packet: rows affected, last insert id, warnings and an information text. */
final class OkPacket {
  private final long affectedRows;
  private final long lastInsertId;
  private final int warnings;
  private final String info;

  public OkPacket(long affectedRows, long lastInsertId, int warnings, String info) {
    this.affectedRows = Math.max(0, affectedRows);
    this.lastInsertId = lastInsertId;
    this.warnings = warnings;
    this.info = info == null ? "" : info;
  }

  public long getAffectedRows() {
    return affectedRows;
  }

  public long getLastInsertId() {
    return lastInsertId;
  }

  public int getWarnings() {
    return warnings;
  }

  public String getInfo() {
    return info;
  }
}
