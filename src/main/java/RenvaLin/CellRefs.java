package RenvaLin;

class CellRefs {
	public StyleInfo styleInfo = null;

	public RowInfo rowInfo = null;

	public CellRefs() {
	}
}
