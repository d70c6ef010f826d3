package RenvaLin;

class TypeCodeSeven extends BaseRecord
{
	/**
	 * It is constructor of TypeCodeSeven class.
	 */
	public TypeCodeSeven()
	{
		((BaseRecord)this).setTag(toTag(7));
	}
}
