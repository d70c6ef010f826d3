package RenvaLin;

/**
 * Gives the defaults of the columns of a table an INSERT or UPDATE sets to DEFAULT: whether a
 * column has one, and the expression of its value.
 */
interface DefaultsProvider {
  boolean isDefault(Column column, ColumnContext context);

  Expression2 getDefaultRows(Column column, ColumnContext context) throws Exception;
}
