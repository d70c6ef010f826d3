/*
 * Returns the last component of a path, or an empty string for empty or blank input.
 */
package RenvaLin;

import java.io.File;

public class FileNameFunction extends AbstractFunction implements Function
{
    @Override
    public String evaluate(final String value, final String[] parameters) throws ProviderException {
        try {
            if (StringUtil.isEmpty(value) || StringUtil.isBlank(value)) {
                return "";
            }
            final File file = new File(value);
            return file.getName();
        }
        catch (Exception ex) {
            // The fallback splits at the later of the last backslash or slash, so "a\b/c.txt"
            // gives "c.txt"; a bare "." or ".." becomes empty.
            int pos = value.lastIndexOf("\\");
            pos = Math.max(pos, value.lastIndexOf("/"));
            String name = value;
            if (pos >= 0) {
                name = value.substring(pos + 1);
            }
            if (name.equals("..") || name.equals(".")) {
                name = "";
            }
            return name;
        }
    }
}
