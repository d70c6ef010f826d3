/*
 * A StdevFunction variant reported as VAR and running in its mode 2.
 */
package RenvaLin;

class VarianceAggregate extends StdevFunction
{
	/* (non-Javadoc)
	 * @see RenvaLin.StdevFunction#getMode()
	 */
	@Override
	protected int getMode()
	{
		return 2;
	}
	
	@Override
	public String getName()
	{
		return "VAR";
	}
}
