/*
 * Mutable option flags; trimValues starts true, ignoreCase and verbose start false.
 */
package RenvaLin;

public final class Settings {
  public boolean trimValues = true;
  public boolean ignoreCase = false;
  public boolean verbose = false;
}
