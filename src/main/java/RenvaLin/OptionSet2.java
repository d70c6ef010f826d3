package RenvaLin;

/**
 * What a function's option argument tells besides its value: whether it is the same for every row
 * (a constant), and the column a header cell of it stands for.
 */
interface OptionSet2 extends TableNode {
  boolean isConstant() throws Exception;

  /** The column of the header cell at the row and column (-1 for the option's own), or null. */
  ColumnInfo getHeader(int row, int column);
}
