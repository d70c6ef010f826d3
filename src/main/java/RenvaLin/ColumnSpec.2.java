package RenvaLin;

public class ColumnSpec extends RangeNode{
	public ColumnSpec(Object start, Object end) {
		super(start,end);
		
		a(4);
	}
}
