package RenvaLin;

/**
 * Finds the classes of scripts by name and kind (1 operation, 2 formatter, 3 item formatter,
 * 4 feed formatter, 5 compiled script), and the finder of a Jar file that holds more of them.
 */
public interface TypeFinder {
   /** The finder for the classes of a Jar file. */
   TypeFinder findType(String jarPath) throws ProviderException;

   /** The class of the given name and kind, or null when there is none. */
   ClassEntry loadClass(String className, int classType) throws ProviderException;
}
