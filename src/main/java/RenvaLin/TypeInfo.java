package RenvaLin;

/**
 * The SQL type of an expression's values: the java.sql.Types code with its precision, scale and
 * length.
 */
class TypeInfo {
  /** The type of an expression not yet resolved or that has none. */
  public static final TypeInfo UNKNOWN = new TypeInfo(java.sql.Types.OTHER, 0, 0, 0);

  public final int type;
  public final int precision;
  public final int scale;
  public final int length;

  public TypeInfo(int type, int precision, int scale, int length) {
    this.type = type;
    this.precision = precision;
    this.scale = scale;
    this.length = length;
  }

  @Override
  public String toString() {
    return "TypeInfo(" + type + ", " + precision + ", " + scale + ", " + length + ")";
  }
}
