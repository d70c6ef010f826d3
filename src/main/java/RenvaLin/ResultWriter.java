/*
 * Passes each row it is given straight to emit, unchanged.
 */
package RenvaLin;

class ResultWriter extends BaseResultWriter
{
	@Override
	protected void write(EvalRow row) throws Exception {
		emit(row);
	}
}
