package RenvaLin;

/**
 * Reads the values of the current row of a cursor by column name (as the SQL type given) or
 * position, and tells the parameters the cursor's statement was run with.
 */
interface ValueAccessor {
  RowIdInfo[] getParameters();

  Object getValue(String name, int type) throws Exception;

  Object getValueAt(int index) throws Exception;
}
