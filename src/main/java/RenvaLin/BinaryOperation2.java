package RenvaLin;

/**
 * Opens the stream of a binary value a column holds as a link (the capability BinaryDataOperation
 * names the class that does it). (BinaryOperation is an operator of the spreadsheet formulas.)
 */
interface BinaryOperation2 {
  /** The stream of the value; params holds Value, the text the column holds. */
  Object open(ConnectionBase connection, ColumnInfo column, AttributeReader params) throws Exception;
}
