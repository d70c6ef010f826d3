package RenvaLin;

/** Loads classes by name for the script engine (from a class loader or a table of names); null when it has none. */
public interface ClassSource {
  Class findClass(String name);
}
