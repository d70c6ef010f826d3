/*
 * Wraps ResultSetBase and counts rows down from the given start, decrementing once per nextRow
 * call and stopping at zero. A start of 0 masks from the first row, and a negative start never
 * masks.
 */
package RenvaLin;

class TrialResultSet extends ResultSetBase {
	private int trialCountdown;

	public TrialResultSet(EvalRow row, int trialCountDown) {
		super(row);
		this.trialCountdown = trialCountDown;
	}

	@Override
	public boolean nextRow() throws Exception {
		if (this.trialCountdown > 0)
			this.trialCountdown--;
		return super.nextRow();
	}

	// Once the countdown reaches zero, string values of hidden columns are masked.
	@Override
	public Object getValueAt(int column) throws Exception {
		Object value = super.getValueAt(column);
		if (this.trialCountdown == 0
				&& value instanceof String) {
			ColumnInfo[] cols = super.getColumns();
			if (cols != null && column < cols.length) {
				ColumnInfo ci = cols[column];
				if (!ci.isTrialVisible()) {
					value = "N/A-Trial Version";
					// The mask is cut to the column's display size, so a display size of 5 gives
					// N/A-T.
					if (ci.getDisplaySize() < "N/A-Trial Version".length())
						value = "N/A-Trial Version".substring(0, ci.getDisplaySize());
				}
			}
		}
		return value;
	}
}
