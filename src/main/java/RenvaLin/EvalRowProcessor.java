/*
 * Hands every row given to process directly to handleRow, unchanged.
 */
package RenvaLin;

class EvalRowProcessor extends RowHandler {
    @Override
    protected void process(EvalRow metaRow) throws Exception {
        handleRow(metaRow);
    }
}
