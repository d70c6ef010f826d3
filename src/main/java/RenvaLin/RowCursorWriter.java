/*
 * A writer whose cursor callback hands each cursor straight to the base class's writeCursor.
 */
package RenvaLin;

class RowCursorWriter extends CursorWriterBase {
	@Override
	protected void onCursor(EvalRow cursor) throws Exception {
		writeCursor(cursor);
	}
}
