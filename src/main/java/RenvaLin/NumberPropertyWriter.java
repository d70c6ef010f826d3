package RenvaLin;

public interface NumberPropertyWriter {
  /**
   * Stores a property.
   * @em property is the property to store.
   * @em value is the property value.
   */
  void putNumber(String property, int value);
}
