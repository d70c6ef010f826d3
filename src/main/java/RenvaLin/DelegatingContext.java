/*
 * An EntityContext that forwards every overridden operation to the context returned by the wrapped
 * RenderContext's getContext. It fetches that context again on each call, so it always acts on
 * whatever context the wrapped object holds at that moment. The forwarding methods neither read
 * nor change this object's inherited state, so all namespace, variable and value changes land in
 * the delegate. Return values, collections included, come back exactly as the delegate gives them.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DelegatingContext extends EntityContext
{
  /**
   * Must be non-null before any forwarded call; with null, every method throws
   * NullPointerException.
   */
  private RenderContext wrapped = null;
  String separator = "_";

  public DelegatingContext(RenderContext wrapped)
  {
    this.wrapped = wrapped;
  }

  @Override
  public void declareNamespace(String qname, String uri)
  {
    this.wrapped.getContext().declareNamespace(qname, uri);
  }

  @Override
  public void attach(EntityContext iter)
  {
    // The attached context is added to the delegate, not to this object.
    this.wrapped.getContext().attach(iter);
  }

  @Override
  public void setVariable(String name, String value) throws ConfigException
  {
    this.wrapped.getContext().setVariable(name, value);
  }

  @Override
  public void applyQueryString(String query)
    throws ConfigException
  {
    this.wrapped.getContext().applyQueryString(query);
  }

  @Override
  public void clear()
  {
    this.wrapped.getContext().clear();
  }

  @Override
  public EntityContext findContext(String uri, boolean inherit)
    throws ConfigException
  {
    // Lookup and the inherit flag are handled entirely by the delegate; this class adds no
    // fallback of its own.
    return this.wrapped.getContext().findContext(uri, inherit);
  }

  @Override
  public void addContext(EntityContext item, boolean inherit)
    throws ConfigException
  {
    this.wrapped.getContext().addContext(item, inherit);
  }

  @Override
  public String resolvePrefix(String prefix, boolean inherit)
    throws ConfigException
  {
    return this.wrapped.getContext().resolvePrefix(prefix, inherit);
  }

  @Override
  public String resolveName(String name, boolean inherit, int location)
    throws ConfigException
  {
    return this.wrapped.getContext().resolveName(name, inherit, location);
  }

  @Override
  public int resolveIndex(String name, boolean inherit)
    throws ConfigException
  {
    return this.wrapped.getContext().resolveIndex(name, inherit);
  }

  @Override
  public Vector findAll(String path, boolean inherit)
  {
    return this.wrapped.getContext().findAll(path, inherit);
  }

  @Override
  public String findPrefix(String uri, boolean inherit)
  {
    return this.wrapped.getContext().findPrefix(uri, inherit);
  }

  @Override
  public ArrayList getEntries()
  {
    return this.wrapped.getContext().getEntries();
  }

  @Override
  public String lookup(String key)
  {
    return this.wrapped.getContext().lookup(key);
  }

  @Override
  public HashMap getMappings()
  {
    return this.wrapped.getContext().getMappings();
  }

  @Override
  public Vector getValues(String key, boolean inherited)
  {
    return this.wrapped.getContext().getValues(key, inherited);
  }

  @Override
  public void setValue(String key, String value)
    throws ConfigException
  {
    // setValue, putValue, setProperty and setValues each map to the delegate method of the same
    // name. Any difference between them comes from the delegate.
    this.wrapped.getContext().setValue(key, value);
  }

  @Override
  public boolean hasValue(String name, String value)
  {
    return this.wrapped.getContext().hasValue(name, value);
  }

  @Override
  public void putValue(String key, String value)
    throws ConfigException
  {
    this.wrapped.getContext().putValue(key, value);
  }

  @Override
  public void setProperty(String key, String value)
  {
    this.wrapped.getContext().setProperty(key, value);
  }

  @Override
  public void setValues(String key, Vector value)
  {
    this.wrapped.getContext().setValues(key, value);
  }
}
