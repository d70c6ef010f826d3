package RenvaLin;

import java.util.Hashtable;

/**
 * A set of SQL functions that statements may call, registered with ArgumentList.register: the
 * function classes by name. FunctionRegistry4 looks names up in the registered groups.
 */
public class FunctionGroup {
  private final Hashtable<String, Class<?>> functions = new Hashtable<String, Class<?>>();

  /** Adds a function class (BaseSqlFunction, script Function or DateRangeFunction) under a name. */
  protected void add(String name, Class<?> functionClass) {
    functions.put(name.toUpperCase(), functionClass);
  }

  public String[] getNames() {
    return functions.keySet().toArray(new String[0]);
  }

  public boolean contains(String name) {
    return name != null && functions.containsKey(name.toUpperCase());
  }

  /** The class of the function of the name (any case), or null. */
  public Class<?> getFunctionClass(String name) {
    return name == null ? null : functions.get(name.toUpperCase());
  }
}
