package RenvaLin;

/**
 * Simple class to return the created open handle
 */
class HandleCapture implements RequestHandler
{
	/**
	 * The handle that was assigned.
	 */
	public String handle = "";

	@Override
	public void onRecord( AttributeReader atts ) throws ProviderException
	{
		// Each record overwrites the value, so the last record's handle wins. Before any record
		// arrives it stays empty.
		handle = atts.get( "handle" );
	}
}
