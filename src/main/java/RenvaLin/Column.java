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

  /** The expression of the item: the value an INSERT or UPDATE sets (null for DEFAULT), or the item itself when it is one. */
  default Expression2 getExpression() {
    return this instanceof Expression2 ? (Expression2) this : null;
  }

  /** The name of the column in its table (not the alias it is reported under). */
  default String getSourceName() {
    return getName();
  }

  /** Whether an INSERT or UPDATE sets the column to its DEFAULT. */
  default boolean isDefault() {
    return false;
  }

  /** The column (of another table) this column refers to, as a key, or null. */
  default String getReference() {
    return null;
  }

  /** The column of a result the item is reported as, once a result set has bound it (column references only). */
  default ResultColumn2 getResultColumn() {
    return null;
  }

  /** Binds the item to the column of a result it is reported as (kept by column references). */
  default void setResultColumn(ResultColumn2 column) {
  }
}
