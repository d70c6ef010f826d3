package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;

/** Classes that can be loaded by name (case-insensitive) and kind. */
public class ClassRegistry {
  private final Hashtable<String, ClassEntry> entries = new Hashtable<String, ClassEntry>();

  public void register(String name, Class loadedClass, int type) {
    entries.put(type + ":" + name.toLowerCase(), new ClassEntry(name, loadedClass, type));
  }

  /** Registers each class of an operation table as an operation. */
  public void registerOperations(Hashtable<String, Class> operations) {
    if (operations == null) {
      return;
    }
    Enumeration<String> names = operations.keys();
    while (names.hasMoreElements()) {
      String name = names.nextElement();
      register(name, operations.get(name), 1);
    }
  }

  /**
   * The class registered under the name and kind. A formatter (kind 2) not registered here is one of
   * the built-in formatters of FormatterRegistry when it has one of their class names, and is
   * registered on its first lookup. Other names go to the resolver, when one is set.
   */
  public ClassEntry findClass(String name, int type) {
    ClassEntry entry = name == null ? null : entries.get(type + ":" + name.toLowerCase());
    if (entry == null && type == 2) {
      Class formatter = FormatterRegistry.getFormatterClass(name);
      if (formatter != null) {
        register(name, formatter, 2);
        entry = entries.get(type + ":" + name.toLowerCase());
      }
    }
    if (entry == null && name != null && resolver != null) {
      try {
        resolver.checkAccess(name, name, null);
        ClassEntry resolved = resolver.resolveClass(name, type);
        if (resolved != null && resolved.loadedClass != null) {
          register(name, resolved.loadedClass, type);
          entry = entries.get(type + ":" + name.toLowerCase());
        }
      } catch (ProviderException e) {
        return null;
      }
    }
    return entry;
  }

  private ClassRegistry2 resolver;

  /**
   * The resolver asked for the names not registered (a ClassTypeResolver over a class loader); a
   * class it finds is registered. A name it refuses access to is not found.
   */
  public void setResolver(ClassRegistry2 resolver) {
    this.resolver = resolver;
  }
}
