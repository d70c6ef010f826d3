package RenvaLin;

/**
 * Tells whether two table names name the same table: the same table name (any case), and the same
 * schema and catalog where both give one.
 */
final class TableMatcher {
  public boolean matches(QualifiedName a, QualifiedName b) {
    if (a == null || b == null) {
      return a == b;
    }
    return same(a.getTable(), b.getTable(), false) && same(a.getSchema(), b.getSchema(), true)
        && same(a.getCatalog(), b.getCatalog(), true);
  }

  private static boolean same(String x, String y, boolean optional) {
    if (StringUtil.isEmpty(x) || StringUtil.isEmpty(y)) {
      return optional || (StringUtil.isEmpty(x) && StringUtil.isEmpty(y));
    }
    return x.equalsIgnoreCase(y);
  }
}
