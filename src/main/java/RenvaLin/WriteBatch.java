package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** Pieces of bytes to write into a store, each at its position, written as one record (in one transaction). */
class WriteBatch {
  private final List<Long> positions = new ArrayList<Long>();
  private final List<byte[]> pieces = new ArrayList<byte[]>();

  public WriteBatch add(long position, byte[] data) {
    positions.add(position);
    pieces.add(data);
    return this;
  }

  public int getCount() {
    return pieces.size();
  }

  public long getPosition(int index) {
    return positions.get(index);
  }

  public byte[] getData(int index) {
    return pieces.get(index);
  }

  public void clear() {
    positions.clear();
    pieces.clear();
  }
}
