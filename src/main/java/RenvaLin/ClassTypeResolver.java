/*
 * Type resolver that tries the class source first and falls back to another registry; checkAccess
 * accepts every request without checking anything.
 */
package RenvaLin;

class ClassTypeResolver
  implements ClassRegistry2
{
  private ClassRegistry2 fallbackResolver;
  private ClassSource classLoader;
  
  public ClassTypeResolver(ClassRegistry2 fallbackResolver, ClassSource classLoader)
  {
    this.fallbackResolver = fallbackResolver;
    this.classLoader = classLoader;
  }
  
  @Override
  public void checkAccess(String targetTypeName, String typeName, String securityConfig)
    throws ProviderException
  {}
  
  @Override
  public ClassEntry resolveClass(String typeName, int flags)
    throws ProviderException
  {
    Class resolvedClass = null;
    if (classLoader != null)
    {
      // Only this lookup uses the normalized name; the fallback receives typeName and flags
      // unchanged, and a hit here ignores flags.
      resolvedClass = classLoader.findClass(StringUtil.normalize(typeName));
      if (resolvedClass != null)
      {
        ClassEntry classEntry = new ClassEntry();
        classEntry.loadedClass = resolvedClass;
        return classEntry;
      }
    }
    return fallbackResolver.resolveClass(typeName, flags);
  }
}
