package RenvaLin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * Reads and sets the properties of the object a special item wraps by reflection: a property x is
 * the public getter getX/isX and setter setX, or the public field x. A read-only action refuses to
 * set (ReadOnlyItemException).
 */
public class ActionImpl implements Action {
  private final boolean readOnly;
  private final BaseContext owner;

  public ActionImpl(boolean readOnly, BaseContext owner) {
    this.readOnly = readOnly;
    this.owner = owner;
  }

  private Object target() {
    return owner.getTarget();
  }

  private Method find(String name, int params) {
    Object t = target();
    if (t == null) {
      return null;
    }
    for (Method m : t.getClass().getMethods()) {
      if (m.getName().equalsIgnoreCase(name) && m.getParameterCount() == params && !Modifier.isStatic(m.getModifiers())
          && m.getDeclaringClass() != Object.class) {
        return m;
      }
    }
    return null;
  }

  private Field field(String name) {
    Object t = target();
    if (t == null) {
      return null;
    }
    for (Field f : t.getClass().getFields()) {
      if (f.getName().equalsIgnoreCase(name) && !Modifier.isStatic(f.getModifiers())) {
        return f;
      }
    }
    return null;
  }

  @Override
  public String getValue(String name) throws ProviderException {
    try {
      Method m = find("get" + name, 0);
      if (m == null) {
        m = find("is" + name, 0);
      }
      if (m != null) {
        Object v = m.invoke(target());
        return v == null ? null : v.toString();
      }
      Field f = field(name);
      if (f != null) {
        Object v = f.get(target());
        return v == null ? null : v.toString();
      }
      return null;
    } catch (Exception e) {
      throw new ProviderException("rsb:item", "Unable to read " + name + ": " + StringUtil.getMessage(e), e);
    }
  }

  @Override
  public void setValue(String name, String value) throws ProviderException {
    if (readOnly) {
      throw new ReadOnlyItemException();
    }
    try {
      Method m = find("set" + name, 1);
      if (m != null) {
        m.invoke(target(), convert(value, m.getParameterTypes()[0]));
        return;
      }
      Field f = field(name);
      if (f != null && !Modifier.isFinal(f.getModifiers())) {
        f.set(target(), convert(value, f.getType()));
        return;
      }
    } catch (Exception e) {
      throw new ProviderException("rsb:item", "Unable to set " + name + ": " + StringUtil.getMessage(e), e);
    }
    throw new ProviderException("rsb:item", "The attribute " + name + " cannot be set.");
  }

  @Override
  public Vector getNames() {
    Vector names = new Vector();
    Object t = target();
    if (t == null) {
      return names;
    }
    for (Method m : t.getClass().getMethods()) {
      String n = m.getName();
      if (m.getParameterCount() == 0 && m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())) {
        if (n.startsWith("get") && n.length() > 3) {
          names.add(Character.toLowerCase(n.charAt(3)) + n.substring(4));
        } else if (n.startsWith("is") && n.length() > 2) {
          names.add(Character.toLowerCase(n.charAt(2)) + n.substring(3));
        }
      }
    }
    for (Field f : t.getClass().getFields()) {
      if (!Modifier.isStatic(f.getModifiers()) && !names.contains(f.getName())) {
        names.add(f.getName());
      }
    }
    return names;
  }

  @Override
  public String invoke(String method, String[] args) throws ProviderException {
    Method m = find(method, args == null ? 0 : args.length);
    if (m == null) {
      throw new ProviderException("rsb:item", "The method " + method + " could not be found.");
    }
    try {
      Object[] values = new Object[m.getParameterCount()];
      for (int i = 0; i < values.length; i++) {
        values[i] = convert(args[i], m.getParameterTypes()[i]);
      }
      Object v = m.invoke(target(), values);
      return v == null ? "" : v.toString();
    } catch (Exception e) {
      throw new ProviderException("rsb:item", "The method " + method + " failed: " + StringUtil.getMessage(e), e);
    }
  }

  private static Object convert(String value, Class type) {
    if (type == int.class || type == Integer.class) {
      return Integer.valueOf(value.trim());
    } else if (type == long.class || type == Long.class) {
      return Long.valueOf(value.trim());
    } else if (type == double.class || type == Double.class) {
      return Double.valueOf(value.trim());
    } else if (type == boolean.class || type == Boolean.class) {
      return StringUtil.toBoolean(value, false);
    }
    return value;
  }
}
