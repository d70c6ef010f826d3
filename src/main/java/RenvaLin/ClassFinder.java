/*
 * Resolves Jar paths to cached JarFinder instances and loads classes through this class's own
 * class loader. findType resolves a relative path against basePath. It then reuses the finder
 * cached under the resolved path, or builds and stores a new one. loadClass first checks the
 * feature switch for the requested class type. It returns null, rather than throwing, when that
 * switch is off or when the class is missing or fails to link.
 */
package RenvaLin;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

class ClassFinder implements TypeFinder
   {
   private String basePath;
   private Logger2 jarLoader;
   /**
    * Keyed by the resolved path; a failed JarFinder construction stores nothing, so a later call
    * with the same path tries again.
    */
   private Hashtable<String, JarFinder> finderCache = new Hashtable<String, JarFinder>();

   /** Create a TypeFinder to load classes from the class path. */
   public ClassFinder(String basePath, Logger2 jarLoader) 
      {
      this.basePath = basePath;
      this.jarLoader = jarLoader;
      }

   /** Return the finder for a Jar file, loading it on first use. */
   @Override
   public TypeFinder findType(String jarPath) throws ProviderException
      {
        String basePath = this.basePath;
        String jarFile = jarPath;
        if (isRelative(jarFile)) jarFile = PathUtil.joinPath(basePath, jarPath);
        JarFinder finder = finderCache.get(jarFile);
        try
           {
           if (finder == null)
              {
              finder = new JarFinder(jarFile, jarLoader);
              finderCache.put(jarFile, finder);
              }
           return finder;
           }
        catch (IOException e)
           {
           throw new ProviderException("rsb:typefinder", "Could not load Jar file '" + jarFile + "'. Reason: " + e.getMessage());
           }
      }

   /** Load class from the class path. */
   @Override
   public ClassEntry loadClass(String className, int classType) throws ProviderException
      {
      // Each class type is only loaded when its feature is enabled.
      if (classType == 1 &&
          !Features.isEnabled(FeatureKeys.OPERATIONS)) return null;

      // Types 2, 3 and 4 share one switch; a type not named in these checks loads without any
      // feature check.
      if ((classType == 2 ||
          classType == 4 ||
          classType == 3) &&
          !Features.isEnabled(FeatureKeys.FORMATTERS)) return null;

      if (classType == 5 &&
          !Features.isEnabled(FeatureKeys.COMPILED_SCRIPTS)) return null;

      ClassEntry entry = null;
      try
         {
         // Passing true runs the class's static initializers during this call.
         entry = new ClassEntry(className, Class.forName(className, true, getClass().getClassLoader()), classType);
         return entry;
         }
      catch (ClassNotFoundException ex) {return null;}
      catch (NoClassDefFoundError err) {return null;}
      }

   private boolean isRelative(String path)
      {
      File file = new File(path);
      return !file.isAbsolute();
      }
   }
