package RenvaLin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 * Loads classes and resources from the Jar files and folders a key names (paths joined by the
 * path separator), before asking its parent.
 */
public class ResourceClassLoader extends URLClassLoader {
  private final String key;

  public ResourceClassLoader(String key, ClassLoader parent) throws IOException {
    super(toUrls(key), parent);
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  private static URL[] toUrls(String key) throws IOException {
    if (key == null || key.trim().length() == 0) {
      throw new FileNotFoundException("No Jar file or folder was given.");
    }
    Vector<URL> urls = new Vector<URL>();
    for (String path : key.split(File.pathSeparator)) {
      if (path.trim().length() == 0) {
        continue;
      }
      File f = new File(path.trim());
      if (!f.exists()) {
        throw new FileNotFoundException("The file " + f.getPath() + " does not exist.");
      }
      urls.add(f.getCanonicalFile().toURI().toURL());
    }
    return urls.toArray(new URL[urls.size()]);
  }
}
