package RenvaLin;

import java.util.Collection;
import java.util.Vector;

/**
 * An ordered list of the parts of a statement: its columns, column
 * definitions, expressions or options.
 */
public class ColumnList<T> extends Vector<T> {
  public ColumnList() {
  }

  public ColumnList(Collection<? extends T> items) {
    super(items);
  }
}
