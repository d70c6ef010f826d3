package RenvaLin;

/**
 * The sizes a data type has when a statement declares none: its length, precision and scale.
 */
final class TypeDefaults {
  private TypeDefaults() {
  }

  public static int defaultLength(int sqlType) {
    return TypeResolver.resolve(null, sqlType, null, null, null, false)[2];
  }

  public static int defaultPrecision(int sqlType) {
    return TypeResolver.resolve(null, sqlType, null, null, null, false)[0];
  }

  /** The scale: that of the type, but never more than its length. */
  public static int defaultScale(int sqlType, int length) {
    int scale = TypeResolver.resolve(null, sqlType, null, null, null, false)[1];
    return length > 0 ? Math.min(scale, length) : scale;
  }
}
