package RenvaLin;

public class ColumnSpec2 extends RangeNode3{
	public ColumnSpec2(Object start, Object end) {
		super(start,end);
		
		setKind(4);
	}
}
