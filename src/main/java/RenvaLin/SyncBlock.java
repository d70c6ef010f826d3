package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** A sync block of an updategram: its operations, run together. */
public class SyncBlock {
  private final List<SyncOperation> operations = new ArrayList<SyncOperation>();

  public void add(SyncOperation operation) {
    operations.add(operation);
  }

  public int getCount() {
    return operations.size();
  }

  public SyncOperation getOperation(int index) {
    return operations.get(index);
  }
}
