package RenvaLin;

class TypeCodeSeven extends TypedRecord
{
	/**
	 * It is constructor of TypeCodeSeven class.
	 */
	public TypeCodeSeven()
	{
		((BaseRecord)this).setTypeCode(7);
	}
}
