package RenvaLin;

import java.util.Vector;

/** The parameter values of a statement, in order. */
public class FieldSpec extends Vector<Object> {
  public FieldSpec() {
  }

  public FieldSpec(int count) {
    super(count);
  }
}
