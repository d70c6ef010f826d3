package RenvaLin;

/**
 * A column of a statement: an item of the select list (a column reference or
 * a function call, with its alias), or a column an INSERT or UPDATE sets (with
 * its value, or DEFAULT).
 */
public interface Column {
  String getName();

  /** The alias, or the name when the column has none. */
  String getAlias();

  default boolean hasAlias() {
    return !getAlias().equalsIgnoreCase(getName());
  }

  /** The table the column is qualified by (t in t.col), or null. */
  default QualifiedName getTable() {
    return null;
  }

  /** The value an INSERT or UPDATE gives the column. */
  TypedValue getValue();

  /** Whether an INSERT or UPDATE sets the column to its DEFAULT. */
  default boolean isDefault() {
    return false;
  }
}
