package RenvaLin;

/**
 * A source of rows that can be executed and read through a cursor.
 */
public interface RowSource {
   /**
    * This method returns a cursor for the table.
    * @param index  the cursor argument.
    * @return the Cursor for the results.
    * @exception ProviderException if an error occurs
    */
   public CellRangeSource getCursor(int index) throws ProviderException;

   /**
    * This method executes the query.
    *
    * @exception ProviderException if an error occurs
    */
   public void execute() throws ProviderException;

   /**
    * The number of the row being evaluated (ROW_NUMBER), 1 for the first.
    *
    * @return the row number, or -1 when no row is being evaluated
    */
   public int getRowNumber();
}
