package RenvaLin;

/**
 * This interface allows the caller to store property values.
 */
public interface PropertyWriter {
  /**
   * Stores a string value.
   */
  void putString(String prop, String value);

  void putBytes(String offset, String prefix, String valueKey, byte[] value);

  void putTriple(String value, String suffix, String start, String end);

  void putInt(int prop, String value);

  void putArrays(String key, String[] value, String start, boolean[] range); 
}
