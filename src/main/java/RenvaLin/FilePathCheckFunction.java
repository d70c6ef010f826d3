/*
 * Script function that tests whether the name, taken as a path, lies under the directory in the
 * first argument, and returns the optional second or third argument, true and false by default.
 * Any failure resolving either path yields the false value.
 */
package RenvaLin;

import java.io.File;

public class FilePathCheckFunction extends AbstractFunction
  implements Function
{
  @Override
  public String evaluate(String name, String[] args)
    throws ProviderException
  {
    if (args.length < 1) {
      throw 
        new ProviderException(StringUtil.nameOf(this), "You must set one parameter.");
    }

    File path = new File(name);
    File allowedPath = new File(args[0]);

    boolean result = false;
    try {
      // Canonical paths are compared by whole components, so /data/a is inside /data but /database
      // is not.
      result = path.getCanonicalFile().toPath().startsWith(allowedPath.getCanonicalFile().toPath());
    } catch (Exception ignored) {
    }
    String trueValue = (args != null) && (args.length > 1) ? args[1] : "true";
    String falseValue = (args != null) && (args.length > 2) ? args[2] : "false";
    return result ? trueValue : falseValue;
  }
}
