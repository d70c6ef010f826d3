package RenvaLin;

/** Values looked up by name, names compared ignoring case. */
public interface NameSource {
  String lookup(String name);

  String[] keys();
}
