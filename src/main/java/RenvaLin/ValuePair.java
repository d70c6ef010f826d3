/*
 * Builds a PairBase from two objects and marks it with type 2.
 */
package RenvaLin;

public class ValuePair extends PairBase {
  public ValuePair(Object a, Object b) {
    super(a, b);
    setType(2);
  }
}
