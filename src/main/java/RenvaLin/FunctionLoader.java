/*
 * Resolves names through the render context's class registry and either instantiates them as
 * operations, formatters or compiled scripts, or finds a reflective Method for a function. A
 * numeric type code selects the kind of class sought: 1 for operations and functions, 2 for
 * formatters, 3 for item formatters, 4 for feed formatters and 5 for compiled scripts. Methods
 * that are found are kept in a static cache shared by all instances and guarded by one lock. Each
 * public load method throws ProviderException when nothing is found, so callers never receive
 * null.
 */
package RenvaLin;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;

public class FunctionLoader
{
  private static final Object cacheLock = new Object();
  private static final Hashtable methodCache = new Hashtable();

  private Logger2 logger = null;

  public static Object instantiate(Class c)
    throws InstantiationException, IllegalAccessException
  {
    // Uses the no-argument constructor through Class.newInstance, so the loaded class needs an
    // accessible one.
    return c.newInstance();
  }

  public FeedFormatter loadFeedFormatter(String name, RenderContext renderContext) throws ProviderException {
    FeedFormatter operation = (FeedFormatter)loadClass(name, 4, renderContext);
    if (operation == null) {
      throw new ProviderException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
    }

    return operation;
  }

  public Function loadFormatter(String name, RenderContext renderContext) throws ProviderException {
    Function operation = (Function)loadClass(name, 2, renderContext);
    if (operation == null) {
      throw new ProviderException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
    }

    return operation;
  }

  public ItemFormatter loadItemFormatter(String name, RenderContext renderContext) throws ProviderException {
    ItemFormatter operation = (ItemFormatter)loadClass(name, 3, renderContext);
    if (operation == null) {
      throw new ProviderException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
    }

    return operation;
  }

  public LicenseTask loadOperation(String name, RenderContext renderContext) throws ProviderException {
    LicenseTask operation = (LicenseTask)loadClass(name, 1, renderContext);
    if (operation == null) {
      throw new ProviderException("rsb:load_operation", "The operation '" + name + "' could not be found.");
    }

    return operation;
  }

  public CompiledScript loadCompiledScript(String name, RenderContext renderContext) throws ProviderException {
    ClassRegistry registry = renderContext.getClassRegistry();
    ClassEntry c = registry.findClass(name, 5);
    CompiledScript scriptInstance = null;
    if ((c == null) || (c.loadedClass == null)) {
      throw new ProviderException("rsb:load_compiled_script", "The compiled script type '" + name + "' could not be found.");
    }
    try
    {
      scriptInstance = (CompiledScript)instantiate(c.loadedClass);
    } catch (Exception ex) {
      if (this.logger != null) this.logger.error("Error while instantiating compiled script object", ex);
      throw new ProviderException("rsb:load_compiled_script", "Unable to instantiate class " + name + ". " + ex.getMessage());
    }
    return scriptInstance;
  }

  public Method loadFunction(String methClass, String methName, String[] argTypes, RenderContext renderContext)
    throws ProviderException
  {
    // For class Foo, method bar and args {"int","String"}, the key is Foo.bar:2[int, String]; null
    // args give Foo.bar:0.
    String key = methClass + "." + methName + ":" + (argTypes == null ? 0 : argTypes.length) + (argTypes == null ? "" : Arrays.asList(argTypes).toString());
    // The lock is released during the registry lookup, so two threads may resolve the same key at
    // once; the second put replaces the first.
    synchronized (cacheLock) {
      if (methodCache.containsKey(key)) {
        return (Method)methodCache.get(key);
      }

    }

    ClassRegistry registry = renderContext.getClassRegistry();
    ClassEntry c = registry.findClass(methClass, 1);
    if ((c == null) || (c.loadedClass == null)) {
      throw new ProviderException("rsb:load_function", "The function type '" + methClass + "' could not be found.");
    }

    Method meth = c.findMethod(methName, argTypes);
    if (meth == null) {
      throw new ProviderException("rsb:load_function", "The function '" + methName + "' could not be found.");
    }

    synchronized (cacheLock) {
      methodCache.put(key, meth);
    }

    return meth;
  }

  Object loadClass(String name, int type, RenderContext renderContext) throws ProviderException {
    ClassRegistry registry = renderContext.getClassRegistry();
    String lookupName = NameMapper.lookup(name);
    if (lookupName == null) lookupName = name;
    ClassEntry c = null;
    // c is null on entry, so the null checks only order the fallbacks. Formatter types try the
    // prefixed lowercased name, then the prefixed name as given, then the bare name.
    if ((c == null) && ((type == 2) || (type == 3) || (type == 4)))
    {
      String prefix = "";
      if (type == 2) prefix = "rssbus.formatters.";
      else if (type == 3) prefix = "rssbus.itemformatters.";
      else if (type == 4) prefix = "rssbus.feedformatters.";

      if (c == null) {
        c = registry.findClass(prefix + name.toLowerCase(), type);
      }
      if (c == null) {
        c = registry.findClass(prefix + name, type);
      }
      if (c == null)
        c = registry.findClass(name, type);
    }
    else {
      if (c == null) {
        // All other types try the mapped name with the rssbus prefix, then the mapped name alone.
        c = registry.findClass("rssbus." + lookupName, type);
      }
      if (c == null) {
        c = registry.findClass(lookupName, type);
      }

    }

    try
    {
      // An entry without a loaded class falls through to null, which the public callers turn into
      // a not-found error.
      if ((c != null) && (c.loadedClass != null))
        return instantiate(c.loadedClass);
    }
    catch (Exception ex) {
      if (this.logger != null) this.logger.error("Error while instantiating operation/formatter object", ex);
      // Instantiation failures are reported under the load_operation code for formatters as well
      // as operations.
      throw new ProviderException("rsb:load_operation", "Unable to instantiate class " + name + ". " + ex.getMessage());
    }

    return null;
  }
}
