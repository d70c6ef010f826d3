package RenvaLin;

/** A column of a generated DDL script (ScriptWriter): name, java.sql.Types type, size and whether it may be null. */
public class ScriptColumn {
  public final String name;
  public final int sqlType;
  public final int size;
  public final boolean nullable;

  public ScriptColumn(String name, int sqlType, int size, boolean nullable) {
    this.name = name;
    this.sqlType = sqlType;
    this.size = size;
    this.nullable = nullable;
  }

  public String getName() {
    return name;
  }
}
