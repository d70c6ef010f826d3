package RenvaLin;

/**
 * Finds the class of a type name for a ClassRegistry that does not have it registered (kind as in
 * ClassRegistry: 1 operation, 2 formatter...). (ClassRegistry is the registry; this is the second
 * class of that name: a resolver of names it does not know.)
 */
public interface ClassRegistry2 {
  /** Fails when the type may not load the class under the security configuration. */
  void checkAccess(String targetTypeName, String typeName, String securityConfig) throws ProviderException;

  /** The class of the name, or null. */
  ClassEntry resolveClass(String typeName, int flags) throws ProviderException;
}
