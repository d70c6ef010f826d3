package RenvaLin;

class ErrorRecord extends AckConfigBase
{

	//============================================
	// Constructor(s)
	//============================================

	public ErrorRecord()
	{
		setup(11, 4, false);
		recordType = 3;
	}

	//============================================
	// Public methods
	//============================================

	@Override
	public String toString()
	{
		super.toString();
		byte[] errs = getData();
		for (int i = 0; i < getCount(); i++)
		{
			text.append(", ");
			text.append(ErrorMessages.describe(errs[i]));
		}
		return text.getText();
	}
}
