package RenvaLin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** A class known to a ClassRegistry under a name, with its kind (1 operation, 2 formatter, ...). */
public class ClassEntry {
  public final String name;
  public Class loadedClass;
  public final int type;

  /** An entry whose class a resolver sets. */
  public ClassEntry() {
    this(null, null, 0);
  }

  public ClassEntry(String name, Class loadedClass, int type) {
    this.name = name;
    this.loadedClass = loadedClass;
    this.type = type;
  }

  /** The public static method of the class with the name and parameter count given, or null. */
  public Method findMethod(String methodName, String[] argTypes) {
    int count = argTypes == null ? 0 : argTypes.length;
    for (Method m : loadedClass.getMethods()) {
      if (m.getName().equalsIgnoreCase(methodName) && m.getParameterCount() == count
          && Modifier.isStatic(m.getModifiers())) {
        return m;
      }
    }
    return null;
  }
}
