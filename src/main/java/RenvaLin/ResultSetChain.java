/*
 * Presents several EvalRow sources as one sequence in the order they were added. next and previous
 * move within the source at position; when it runs out, they step to adjacent sources until one
 * yields a row. currentRow counts successful moves starting at -1, and the value readers refuse to
 * run until one move has succeeded. Column data, counts and values always come from the active
 * source, and failures are rethrown as ProviderException.
 */
package RenvaLin;

import java.util.Vector;

public class ResultSetChain implements EvalRow {

    private Vector<EvalRow> resultSets = new Vector<EvalRow>();
    /**
     * currentRow stays -1 until a move succeeds; getValue and getValueAt check this.
     */
    private int currentRow = -1;
    /**
     * position starts at 0 and changes only through nextResultSet and previousResultSet.
     */
    private int position = 0;

    /**
     * A null source is rejected; the call order defines the order in which sources are traversed.
     */
    public void addResultSet(EvalRow resultSet) throws ProviderException {
        if (resultSet==null)
            throw new ProviderException("MultipleResultSet", "The result set can be null");
        resultSets.add(resultSet);
    }

    /**
     * At the last source this returns null and leaves position unchanged, so later calls stay on
     * that last source.
     */
    private EvalRow nextResultSet(){
        if ((position+1) <resultSets.size())
            return resultSets.get(++position);
        return null;
    }

    private EvalRow previousResultSet(){
        if ((position-1) >=0)
            return resultSets.get(--position);
        return null;
    }

    @Override
    public boolean previous() throws ProviderException {
        try {
            // There is no emptiness check here, so with no sources the get throws and the error
            // comes back as ProviderException.
            boolean hasRow = resultSets.get(position).previous();
            if (!hasRow){
                EvalRow res;
                while ((res=previousResultSet())!=null){
                    hasRow = res.previous();
                    if (hasRow)
                        break;
                }
            }
            if (hasRow){
                currentRow--;
            }
            return hasRow;
        } catch (Exception ex) {
            throw new ProviderException("MultipleResultSet", StringUtil.getMessage(ex));
        }
    }

    @Override
    public boolean next() throws ProviderException {
        try {
            boolean hasRow = (resultSets.size()>0)?resultSets.get(position).next():false;
            if (!hasRow){
                EvalRow res;
                // Sources with no further rows are passed over: with sources holding 2, 0 and 1
                // rows, three calls return true and move currentRow from -1 to 2.
                while ((res=nextResultSet())!=null){
                    hasRow = res.next();
                    if (hasRow)
                        break;
                }
            }
            if (hasRow){
                currentRow++;
            }
            return hasRow;
        } catch (Exception ex) {
            throw new ProviderException("MultipleResultSet", StringUtil.getMessage(ex));
        }
    }

    @Override
    public boolean moveTo(int row) throws ProviderException {
        try {
            // Only the active source is moved, and currentRow takes the given row number as is.
            boolean hasRow = resultSets.get(position).moveTo(row);
            if (hasRow){
                currentRow = row;
            }
            return hasRow;
        } catch (Exception ex) {
            throw new ProviderException("WrapperResultSet", StringUtil.getMessage(ex));
        }
    }

    @Override
    public void close() throws ProviderException {
        try {
            // Sources are closed in order, and the first one that throws stops the loop.
            for (EvalRow res : resultSets) {
                res.close();
            }
        } catch (Exception ex) {
            throw new ProviderException("WrapperResultSet", StringUtil.getMessage(ex));
        }
    }

    @Override
    public ColumnInfo[] getColumns() throws ProviderException {
        try {
           // An empty chain reports an empty column array instead of failing.
           return (resultSets.size()>0)?resultSets.get(position).getColumns():new ColumnFactory[0];
        } catch (Exception ex) {
            throw new ProviderException("WrapperResultSet", StringUtil.getMessage(ex));
        }
    }

    @Override
    public Object getValue(int index) throws ProviderException {
        if (currentRow == -1)
            throw new ProviderException("WrapperResultSet", Messages.translate("You must iterate through the result set and check for the next row before reading from it."));
        try {
            return resultSets.get(position).getValue(index);
        } catch (Exception ex) {
            throw new ProviderException("WrapperResultSet", StringUtil.getMessage(ex));
        }
    }

    @Override
    public Object getValueAt(int row, int col) throws Exception {
        if (currentRow == -1)
            throw new ProviderException("WrapperResultSet", Messages.translate("You must iterate through the result set and check for the next row before reading from it."));
        try {
            return resultSets.get(position).getValueAt(row, col);
        } catch (Exception ex) {
            throw new ProviderException("WrapperResultSet", StringUtil.getMessage(ex));
        }
    }

    @Override
    public int getColumnCount() {
        // getColumnCount and getRowCount describe only the active source, not the whole chain.
        return resultSets.get(position).getColumnCount();
    }

    @Override
    public int getRowCount() throws Exception {
        return resultSets.get(position).getRowCount();
    }

    @Override
    public void setCallback(RowCallback callbacks) {
    }
}
