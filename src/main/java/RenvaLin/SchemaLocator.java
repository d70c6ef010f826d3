package RenvaLin;

final class SchemaLocator
{
	private final ConnectionInfo source;
	private NamePair table;

	/**
	 * Constructor
	 */
	public SchemaLocator( ConnectionInfo info )
	{
		source = info;
	}

	/**
	 * Resolves the table name pair
	 */
	public void resolve() throws Exception
	{
		QualifiedName name = NameResolver2.b( source );
		if( name.b() == null )
		{
			table = new NamePair( name.c(), "*" );
		}
		else
		{
			table = new NamePair( name.b(), name.c() );
		}
	}

	/**
	 * Returns the resolved table name pair
	 */
	public NamePair getTable()
	{
		return table;
	}
}
