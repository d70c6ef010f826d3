/*
 * Error for rsb:break, built from element e with a fixed message.
 */
package RenvaLin;

public class BreakMisuseException extends LocatedException
{
	public BreakMisuseException(XmlElement e)
	{
		super("rsb:break", "rsb:break can only be used within a enum or call", e);
	}
}
