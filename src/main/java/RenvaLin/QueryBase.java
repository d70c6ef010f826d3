package RenvaLin;

/**
 * A query of a connection: a selector (statement, query type, arguments) run through the connection's
 * result source, which prepares it (prepare) and gives its rows (execute).
 */
public class QueryBase
{
	protected final ConnectionBase connection;
	protected final Selector selector;

	public QueryBase(ConnectionBase connection, Selector selector)
	{
		this.connection = connection;
		this.selector = selector;
	}

	public ConnectionBase getConnection()
	{
		return connection;
	}

	public Selector getSelector()
	{
		return selector;
	}

	/** Runs the query; the rows of its result. */
	public EvalRow execute() throws Exception
	{
		ResultSource source = connection.getResultSource();
		if (source == null)
			throw new ProviderException("Query", "The connection is not open.");
		Row row = source.prepare(selector);
		if (row == null)
			throw new ProviderException("Query", "The provider can't run the statement.");
		return source.execute(row, null, 0);
	}
}
