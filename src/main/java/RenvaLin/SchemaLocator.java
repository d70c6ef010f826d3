package RenvaLin;

final class SchemaLocator
{
	private final SqlTokenizer source;
	private NamePair table;

	/**
	 * Constructor
	 */
	public SchemaLocator( SqlTokenizer info )
	{
		source = info;
	}

	/**
	 * Resolves the table name pair
	 */
	public void resolve() throws Exception
	{
		QualifiedName name = NameResolver2.parseTable( source, null );
		if( name.getSchema() == null )
		{
			// A name without a schema is paired with "*" in the schema slot. getTable returns null
			// until resolve has run.
			table = new NamePair( "*", name.getTable() );
		}
		else
		{
			table = new NamePair( name.getSchema(), name.getTable() );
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
