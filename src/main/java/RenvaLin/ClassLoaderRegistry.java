package RenvaLin;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Process-wide single registry that maps string keys to class loaders, so each key reuses one
 * loader.
 */
class ClassLoaderRegistry {

  private static final ClassLoaderRegistry instance = new ClassLoaderRegistry();

  public static ClassLoaderRegistry getInstance() {
    return instance;
  }

  /**
   * Gets a class lodaer.
   *
   * @param uniqueKey unique key
   * @return ClassLoader instance the class loader
   * @throws IOException - if an error occurred.
   */
  public static ClassLoader getClassLoader2(String uniqueKey)
      throws IOException {
    return getInstance().getOrCreateLoader(uniqueKey);
  }

  private Hashtable loaders = new Hashtable();
  private Object lock = new Object();

  private ClassLoaderRegistry() {
  }

  /**
   * Register a class loader to the hashtable.
   *
   * @param key unique key
   * @param loader a registered ClassLoader.
   */
  public void register(String key, ClassLoader loader) {
    synchronized(lock) {
      loaders.put(key, loader);
    }
  }

  /**
   * Gets or creates a class loader.
   *
   * @param key unique key
   * @return ClassLoader instance the class loader
   * @throws IOException - if an error occurred.
   */
  public ClassLoader getOrCreateLoader(String key) throws IOException {
    // Lookup and creation share one lock, so two threads asking for the same new key get the same
    // loader.
    synchronized(lock) {
      ClassLoader loader = (ClassLoader)loaders.get(key);
      if (loader == null) {
        // If there were currently no loader, create a new one
        loader = new ResourceClassLoader(key, getClass().getClassLoader());
        // register takes the same lock again, which works because Java monitors are reentrant.
        register(key, loader);
      }

      return loader;
    }
  }
}
