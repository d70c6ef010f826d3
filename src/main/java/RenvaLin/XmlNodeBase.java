package RenvaLin;

/** Base of the nodes of a parsed XML document (attributes, elements): they can be cloned. */
public abstract class XmlNodeBase implements Cloneable {
  @Override
  public boolean equals(Object other) {
    return super.equals(other);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public String toString() {
    return super.toString();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
