package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** What a chain of rows gave under one key (KeyedStore): the values, in the order added. */
public class ChainResult {
  private final List<Object> values = new ArrayList<Object>();

  public void add(Object value) {
    values.add(value);
  }

  public List<Object> getValues() {
    return values;
  }

  public int size() {
    return values.size();
  }
}
