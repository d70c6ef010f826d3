package RenvaLin;

import java.util.Vector;

/**
 * The storage types a URI may name: every known type but UNKNOWN.
 */
public class SchemeList {
  public static StorageType[] all() {
    Vector<StorageType> types = new Vector<StorageType>();
    for (StorageType type : StorageType.values()) {
      if (type != StorageType.UNKNOWN) {
        types.add(type);
      }
    }
    return types.toArray(new StorageType[0]);
  }
}
