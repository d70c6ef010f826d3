package RenvaLin;

import java.util.Vector;

/** What a script may do with the object a special item wraps: read and set its properties, call its methods. */
public interface Action {
  /** The property as text, or null when the object has no such property. */
  String getValue(String name) throws ProviderException;

  void setValue(String name, String value) throws ProviderException;

  /** The names of the object's properties. */
  Vector getNames();

  /** Calls the public method of the name with the arguments (converted from text) and gives its result as text. */
  String invoke(String method, String[] args) throws ProviderException;
}
