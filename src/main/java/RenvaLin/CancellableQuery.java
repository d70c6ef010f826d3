package RenvaLin;

import java.sql.SQLException;
import java.sql.Statement;

public class CancellableQuery extends QueryBase 
{
	private Statement statement;

	public CancellableQuery(ConnectionBase connection, Selector selector) 
	{
		super(connection, selector);
	}
	
	/** The JDBC statement that runs the query: cancelQuery cancels it. */
	public void setStatement(Statement statement)
	{
		this.statement = statement;
	}

	/**
	 * A no-op until setStatement has been called; otherwise the cancel goes to the JDBC statement.
	 */
	public void cancelQuery() throws SQLException
	{
		if(statement!=null)
			statement.cancel();
	}
}
