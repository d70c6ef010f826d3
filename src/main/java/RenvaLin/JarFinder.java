package RenvaLin;

import java.io.File;
import java.io.IOException;

/** Finds the classes of scripts in one Jar file; its class loader is shared through ClassLoaderRegistry. */
public class JarFinder implements TypeFinder {
   private final String jarFile;
   private final Logger2 logger;
   private final ClassLoader loader;

   public JarFinder(String jarFile, Logger2 logger) throws IOException {
      this.jarFile = new File(jarFile).getCanonicalPath();
      this.logger = logger;
      this.loader = ClassLoaderRegistry.getClassLoader2(this.jarFile);
   }

   public String getJarFile() {
      return jarFile;
   }

   /** This finder for its own Jar file; null for any other. */
   @Override
   public TypeFinder findType(String jarPath) throws ProviderException {
      try {
         return jarPath != null && new File(jarPath).getCanonicalPath().equals(jarFile) ? this : null;
      } catch (IOException e) {
         return null;
      }
   }

   @Override
   public ClassEntry loadClass(String className, int classType) throws ProviderException {
      try {
         return new ClassEntry(className, Class.forName(className, true, loader), classType);
      } catch (ClassNotFoundException e) {
         return null;
      } catch (LinkageError e) {
         if (logger != null) logger.error("Could not load class '" + className + "' from " + jarFile, new Exception(e.toString(), e));
         return null;
      }
   }
}
