package RenvaLin;

/**
 * A column command of an ALTER TABLE statement: ADD [COLUMN] [IF NOT EXISTS] column type,
 * DROP [COLUMN] [IF EXISTS] column [CASCADE], ALTER [COLUMN] column type; the columns it names,
 * with their types for ADD and ALTER.
 */
public class ColumnCommand {
  private final CommandType type;
  private final ColumnList<ColumnDef> columns;
  private final boolean ifExists;
  private final boolean ifNotExists;
  private final boolean cascade;

  public ColumnCommand(CommandType type, ColumnList<ColumnDef> columns, boolean ifExists, boolean ifNotExists,
      boolean cascade) {
    this.type = type;
    this.columns = columns == null ? new ColumnList<ColumnDef>() : columns;
    this.ifExists = ifExists;
    this.ifNotExists = ifNotExists;
    this.cascade = cascade;
  }

  public CommandType getType() {
    return type;
  }

  public ColumnList<ColumnDef> getColumns() {
    return columns;
  }

  /** DROP: a column that does not exist is no error. */
  public boolean isIfExists() {
    return ifExists;
  }

  /** ADD: a column that exists already is no error. */
  public boolean isIfNotExists() {
    return ifNotExists;
  }

  /** DROP: what depends on the column goes with it. */
  public boolean isCascade() {
    return cascade;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(type.getKeyword()).append(" COLUMN ");
    sb.append(ifExists ? "IF EXISTS " : "").append(ifNotExists ? "IF NOT EXISTS " : "");
    for (int i = 0; i < columns.size(); i++) {
      sb.append(i == 0 ? "" : ", ").append(columns.get(i));
    }
    return sb.append(cascade ? " CASCADE" : "").toString();
  }
}
