/*
 * A record of kind 3 whose text form lists each of its data bytes as a readable error description.
 */
package RenvaLin;

class ErrorRecord extends AckConfigBase
{

	//============================================
	// Constructor(s)
	//============================================

	public ErrorRecord()
	{
		configure(11, 4, false);
		kind = 3;
	}

	//============================================
	// Public methods
	//============================================

	@Override
	public String toString()
	{
		super.toString();
		byte[] errs = getData();
		// Only the first getLength() bytes are described, each preceded by a comma and a space.
		for (int i = 0; i < getLength(); i++)
		{
			text.append(", ");
			text.append(ErrorMessages2.describe(errs[i]));
		}
		return text.getText();
	}
}
