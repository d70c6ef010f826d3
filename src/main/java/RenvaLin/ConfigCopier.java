package RenvaLin;

/**
 * Makes the items that operations are given as input: a new empty item, or a
 * copy of another one.
 */
public class ConfigCopier {
  public static AttributeReader create() {
    return new AttributeReader();
  }

  /** A new item holding every attribute, with all its values, of the given one. */
  public static AttributeReader create(AttributeReader source) {
    AttributeReader copy = new AttributeReader();
    StringUtil.copyAttributes(source, copy, true);
    return copy;
  }
}
