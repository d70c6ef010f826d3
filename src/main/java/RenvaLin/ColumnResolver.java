package RenvaLin;

import java.util.Hashtable;
import java.util.List;

/**
 * Handles resolving columns to {@link ColumnInfo} objects
 */
class ColumnResolver extends ColumnResolverBase
{
	private Hashtable<String, TableInfo2> tablesByName;
	private ColumnInfo[] columns;
	private boolean useTableName;

	/**
	 * Constructor
	 */
	public ColumnResolver( ColumnInfo[] columns )
	{
		this.columns = columns;
		useTableName = false;
	}

	/*
	 * Used if column binding uses the column names rather than the position for binding.
	 */
	public void setUseTableName( boolean flag )
	{
		useTableName = flag;
	}

	/**
	 * Resolves a column expression to the column metadata within a query
	 *
	 * @param table         The table to qualify against
	 * @param column        The column to resolve
	 */
	@Override
	public ColumnInfo resolveColumn( QualifiedName table, Column column ) throws Exception
	{
		// The index is built from the constructor's columns on the first lookup only, and is
		// reused after that.
		if( tablesByName == null )
		{
			//	Lazy-Loaded one time
			tablesByName = buildTableIndex( columns );
		}

		//	Perform the look-up
		String tableName = null;
		QualifiedName col = column.getTable();

		// A qualifier on the column itself takes priority. The caller's table is used only when
		// the column has none or its alias is empty.
		if( col == null || StringUtil.isEmpty( col.getAlias() ) )
		{
			col = table;
		}

		if( col != null )
		{
			tableName = col.getAlias();
			// The alias is preferred over the table name, so lookups through an aliased table use
			// the alias.
			if( StringUtil.isEmpty( tableName ) )
			{
				tableName = col.getTable();
			}
		}

		if( StringUtil.isEmpty( tableName ) )
		{
			// Unqualified references share this key with the columns that buildTableIndex stored
			// without a table name, so both places must use the same literal.
			tableName = "__no_table_ref_#cdata";
		}

		// Keys are stored lower-cased, so table matching is case-insensitive.
		tableName = tableName.toLowerCase();
		TableInfo2 info = null;
		if( tablesByName.containsKey( tableName ) )
		{
			info = tablesByName.get( tableName );
		}

		if( info != null )
		{
			boolean byTableName = useTableName;
			// Non-ColumnDef columns always match by alias when they have one. ColumnDef columns do
			// so only after setUseTableName(true). With no alias, lookup falls back to the column
			// name.
			if( !byTableName )
			{
				//	Column Expressions (formulas) always need to resolve to table
				if( !( column instanceof ColumnDef ) )
				{
					byTableName = true;
				}
			}

			int index;
			String columnName = column.getAlias();
			if( byTableName && !StringUtil.isEmpty( columnName ) )
			{
				index = info.indexOf( null, columnName );
			}
			else
			{
				index = info.indexOf( column.getName(), null );
			}

			if( index > -1 )
			{
				return info.getColumn( index );
			}
		}
		// Null means either the table key or the column was not found.
		return null;
	}

	/**
	 * Returns schema info from a column def
	 */
	public static ColumnInfo[] buildColumns( ConnectionBase props, String tableName, List<AttributeReader> columns ) throws Exception
	{
		String source = null;
		// The first reader with a TableName attribute supplies the source. If none has one, or it
		// is empty, the tableName argument is used.
		for( int i = 0; i < columns.size() && source == null; i++ )
		{
			AttributeReader reader = columns.get( i );
			source = reader.get( "TableName" );
		}

		if( StringUtil.isEmpty( source ) )
		{
			source = tableName;
		}

		ColumnFetcher fetcher = new ColumnFetcher( props, null );
		ColumnInfo[] info = fetcher.toColumns( source, columns, false );

		// Need to create a duplicate due to visibility
		ColumnInfo[] dup = new ColumnInfo[info.length];
		// Assumes toColumns returns one entry per reader in the same order, because reader i
		// supplies the base column name for info[i].
		for( int i = 0; i < info.length; i++ )
		{
			ColumnInfo c = info[i];
			AttributeReader reader = columns.get( i );
			String value = reader.get( "BaseColumnName" );
			if( value == null )
			{
				value = c.getName();
			}

			// Position i becomes the new column's index, and BaseColumnName falls back to the
			// column's own name.
			dup[i] = ColumnFactory.from( i, c.getBaseTableName(), c.getBaseTableName(), value, c.getName(), c );
		}

		return dup;
	}

	/**
	 * Returns schema info from a column def
	 * The input is an array of ColumnInfo objects and the output is a complete Formula object
	 */
	public static AbstractBlockState buildSchemaFromColumns( ColumnInfo[] columns, QualifiedName tableName, boolean readonly, Node statement ) throws Exception
	{
		if( columns != null && columns.length > 0 )
		{
			//	Create a list of column expressions based on the schema
			ColumnList list = new ColumnList();
			for( int i = 0; i < columns.length; i++ )
			{
				ColumnInfo column = columns[i];
				// Same as !readonly || !hidden: hidden columns are dropped only in readonly mode.
				if( !readonly || readonly && !column.isHidden() )
				{
					QualifiedName underlying = null;
					Column extra = null;
					String name = column.getLabel();

					if( statement != null )
					{
						if( !StringUtil.isEmpty( column.getBaseTableName() ) )
						{
							QualifiedName col = statement.findTable( column.getBaseTableName() );
							if( col != null )
							{
								underlying = new QualifiedName( col.getAlias() );
							}
						}

						if( !StringUtil.isEmpty( name ) )
						{
							extra = statement.findColumn( column.getBaseTableName(), name );
						}
					}

					ColumnDef col;
					// When the statement names this column by its label, the statement's column
					// name is used and the label is kept as the alias.
					if( extra != null )
					{
						col = new ColumnDef( underlying, extra.getName(), name );
					}
					else
					{
						col = new ColumnDef( underlying, column.getName() );
					}

					list.add( col );
				}
			}

			// tableName must not be null here. Null or empty columns throw below instead of
			// producing an empty formula.
			String tableToken = tableName.getAlias();

			return new Formula( list, new QualifiedName( tableToken ) );
		}

		throw Messages.create( "MetadataSchemaMgr", "Unable to get schema.", new Object[0] );
	}

	/**
	 * Builds a statement describing the table
	 */
	public static ArgumentList buildSchema( TableInfo2 con, String tableName, boolean readonly ) throws Exception
	{
		return buildSchemaWithRefs( con, tableName, readonly, null );
	}

	/**
	 * Builds a statement describing the table and resolves column naming from the original statement
	 *
	 * @param tableName    The table name of the schema we are creating, used for building a context
	 * @param readonly     If true, only columns that are visible will be used
	 * @param statement    The original statement - the formula will be built with the explicit column names used in these objects
	 */
	public static ArgumentList buildSchemaWithRefs( TableInfo2 con, String tableName, boolean readonly, Node statement ) throws Exception
	{
		// A table with no columns throws rather than producing an empty statement.
		if( con.getColumnCount() > 0 )
		{
			//	Create a list of column expressions based on the schema
			ColumnList list = new ColumnList();
			for( int i = 0; i < con.getColumnCount(); i++ )
			{
				if( !readonly || ( readonly && !con.getColumn( i ).isHidden() ) )
				{
					QualifiedName underlying = null;
					Column extra = null;
					String name = con.getColumn( i ).getLabel();

					if( statement != null )
					{
						if( !StringUtil.isEmpty( con.getColumn( i ).getBaseTableName() ) )
						{
							QualifiedName col = statement.findTable( con.getColumn( i ).getBaseTableName() );
							if( col != null )
							{
								underlying = new QualifiedName( col.getAlias() );
							}
						}

						if( !StringUtil.isEmpty( name ) )
						{
							extra = statement.findColumn( con.getColumn( i ).getBaseTableName(), name );
						}
					}

					//	Include if the schema's column is not filtered
					ColumnDef col;
					if( extra != null )
					{
						col = new ColumnDef( underlying, extra.getName(), name );
					}
					else
					{
						col = new ColumnDef( underlying, con.getColumn( i ).getName() );
					}

					list.add( col );
				}
			}

			//	Build the statement
			Formula source = new Formula( list, new QualifiedName( tableName ) );

			//	Build the statement
			return new ArgumentList( source );
		}

		throw Messages.create( "MetadataSchemaMgr", "Unable to get schema.", new Object[0] );
	}

	//	Take a set of columns and combine them into sets based on common table references
	private static Hashtable<String, TableInfo2> buildTableIndex( ColumnInfo[] columns )
	{
		Hashtable<String, TableInfo2> data = new Hashtable<String, TableInfo2>();

		if( columns == null )
		{
			return data;
		}

		for( int i = 0; i < columns.length; i++ )
		{
			ColumnInfo info = columns[i];
			String tableName = info.getTableName();
			if( StringUtil.isEmpty( tableName ) )
			{
				tableName = "__no_table_ref_#cdata";
			}

			tableName = tableName.toLowerCase();
			TableInfo2 table;
			if( data.containsKey( tableName ) )
			{
				table = data.get( tableName );
			}
			else
			{
				table = new TableInfo2();
				data.put( tableName, table );

				// Only the first column seen for each table is checked for InternalTableName. The
				// same TableInfo2 is then reachable under both names.
				String physical = info.getAttribute( "InternalTableName" );
				if( !StringUtil.isEmpty( physical ) )
				{
					//	Place a entry in the referencing set for this extended name
					data.put( physical.toLowerCase(), table );
				}
			}

			table.add( info );
		}

		return data;
	}
}
