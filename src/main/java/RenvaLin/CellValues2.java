package RenvaLin;

/**
 * The value of a column given as DEFAULT in an INSERT or UPDATE: the sheet has no default
 * values, so the cell is written empty.
 */
final class CellValues2 {
	public static final CellValues2 DEFAULT = new CellValues2();

	private CellValues2() {
	}

	@Override
	public String toString() {
		return "";
	}
}
