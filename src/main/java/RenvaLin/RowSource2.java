/*
 * Reads values, a name and column metadata for rows of a source that can report whether it is
 * open.
 */
package RenvaLin;

interface RowSource2
{
    boolean isOpen();
    Object getValue( EvalRow row, int columnNumber ) throws Exception;
    String getName( EvalRow row ) throws Exception;
    ColumnInfo getMetadata() throws Exception;
}
