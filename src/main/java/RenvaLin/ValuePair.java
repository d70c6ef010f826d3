package RenvaLin;

public class ValuePair extends AbstractPair {
  public ValuePair(Object a, Object b) {
    super(a, b);
    setType(2);
  }
}
