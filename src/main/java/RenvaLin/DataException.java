/*
 * An IOException subtype for data errors, with an optional message.
 */
package RenvaLin;

import java.io.IOException;

public class DataException extends IOException
{

    public DataException()
    {
    }

    public DataException(String s)
    {
        super(s);
    }
}
