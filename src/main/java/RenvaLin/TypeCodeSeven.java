package RenvaLin;

class TypeCodeSeven extends BaseRecord
{
	/**
	 * It is constructor of TypeCodeSeven class.
	 */
	public TypeCodeSeven()
	{
		// Every instance is tagged with type code 7.
		setTag(toTag(7));
	}
}
