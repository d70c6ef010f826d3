package RenvaLin;

import java.util.Vector;

/**
 * A special item of the script engine (_context, _rsb, _profile, a wrapped object): scripts read
 * and set it like any item, but its values come from elsewhere. This base serves the properties of
 * a wrapped object (createAction); the values set on the item itself come first.
 */
public class BaseContext extends EntityContext {
  protected Object target;

  public BaseContext() {
  }

  /** A special item named name serving the properties of the object. */
  public BaseContext(String name, Object target) {
    super(name == null ? "" : name);
    this.target = target;
  }

  public Object getTarget() {
    return target;
  }

  /** The action that reads and sets the wrapped object's properties; read-only unless a subclass says otherwise. */
  protected Action createAction() {
    return new ActionImpl(true, this);
  }

  @Override
  public String getValue(String name, boolean inherit) {
    if (count(name) == 0 && target != null) {
      try {
        String v = createAction().getValue(name);
        if (v != null) {
          return v;
        }
      } catch (ProviderException e) {
        return null;
      }
    }
    return super.getValue(name, inherit);
  }

  @Override
  public void setValue(String name, String value) throws ConfigException {
    if (target != null && createAction().getNames().contains(name)) {
      createAction().setValue(name, value);
    } else {
      super.setValue(name, value);
    }
  }

  @Override
  public Vector getNames(String pattern, boolean inherit) {
    Vector names = super.getNames(pattern, inherit);
    if (target != null) {
      Vector props = createAction().getNames();
      for (int i = 0; i < props.size(); i++) {
        String n = (String) props.get(i);
        if (!names.contains(n) && (pattern == null || StringUtil.matchesPattern(n, pattern))) {
          names.add(n);
        }
      }
    }
    return names;
  }

  /** Calls a method of the wrapped object. */
  public String call(String method, String... args) throws ProviderException {
    return createAction().invoke(method, args);
  }
}
