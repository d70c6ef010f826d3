package RenvaLin;

/**
 * A data type as a statement declares it: the type name as written (VARCHAR(20), DECIMAL(10,2))
 * and the java.sql.Types code and sizes it stands for (-1 where no size is written).
 */
class DataTypeSpec {
  private final String name;
  private final int type;
  private final int length;
  private final int scale;

  public DataTypeSpec(String name) {
    this.name = name;
    this.type = TypeResolver.fromTypeName(name);
    int open = name == null ? -1 : name.indexOf('(');
    int close = name == null ? -1 : name.lastIndexOf(')');
    int l = -1;
    int s = -1;
    if (open > 0 && close > open) {
      String[] parts = name.substring(open + 1, close).split(",");
      l = StringUtil.toInt(parts[0].trim(), -1);
      s = parts.length > 1 ? StringUtil.toInt(parts[1].trim(), -1) : -1;
    }
    this.length = l;
    this.scale = s;
  }

  public String getName() {
    return name;
  }

  /** The java.sql.Types code. */
  public int getType() {
    return type;
  }

  /** The length (or precision) written, -1 when none. */
  public int getLength() {
    return length;
  }

  /** The scale written, -1 when none. */
  public int getScale() {
    return scale;
  }

  @Override
  public String toString() {
    return name;
  }
}
