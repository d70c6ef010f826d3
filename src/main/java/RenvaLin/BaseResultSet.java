package RenvaLin;

import java.io.InputStream;
import java.util.Hashtable;

// Base implementation for result sets that expose the data of a source
// through one common cursor interface, whatever the data source is.
abstract class BaseResultSet extends AbstractResultSet {
	/** source to get the data */
	protected Node source;
	/** table represented by this result set */
	protected QualifiedName table;
	/** column meta for the source columns */
	protected ColumnList<Column> columns;
	/** Static array of column names, for use when the setParameters() method is used */
	protected String[] columnNames; 

	/** mapper used to map column names to the provider's column objects */
	protected ColumnResolverBase mapper;

	/** current position in the result set, -1 before the first row */
	protected int currentRow;

	// row count set through setRowCount()
	private int rowCount = -1;

	private BinaryOperation2 binaryOperation;

	// open stream
	private InputStream openStream;
	private int streamRow;
	private int streamColumn;
	private Object[] streamValues;							

	private AttributeReader valueLookup;

	/**
	 * With a null source, table and columns stay null, so bindColumns later builds an empty
	 * columnInfos array.
	 */
	protected BaseResultSet(Capabilities p, Node src) {
		super(p, null);

		source = src;
		if (source != null) {
			table = source.getTableName();
			columns = source.getColumns();
		} else {
			table = null;
			columns = null;
		}
	
		// -1 means before the first row; getValue refuses to read while the cursor is here.
		currentRow = -1;
		rowCount = -1;
		streamRow = -1;
		streamColumn = -1;
		// used for setParameters()
		columnNames = null;
	}	


	/** initialization point for rs */
	public void initialize(Hashtable<String, TableInfo2> paramAttribMap) throws Exception {
		// check for mapper, if not set, create default
		if (mapper == null) {
			// The default mapper is built only when setMapper was not called first, so a custom
			// mapper must be set before initialize.
			mapper = new FormulaResolver(context, source, paramAttribMap, context.getBoolean(Capability.FlexibleSchema, false));
		}

		// bind the source columns to the mapped column metadata
		bindColumns(columns);
  		
  		// Runs only after bindColumns has filled columnInfos and each column's result column.
  		completeInitialization();

	}

	/** sets the value returned by getRowCount() */
	public void setRowCount(int rows) {
		rowCount = rows;
	}

	/** sets the mapper used to bind the columns */
	public void setMapper(ColumnResolverBase cm) {
		mapper = cm; 
	}

	/** allows column values to be looked up from the passed in parameters */
	public void setParameters(AttributeReader params) {
		valueLookup = params;

		// Names are loaded once, from the result columns set by bindColumns, so this must follow
		// initialize; later calls only swap the lookup.
		if (columnNames == null) {
			loadColumnNames();
		}
	}


	/** 
	 * Default value for a column if not specified in meta data; none by default.
  	 */
	public Object getDefaultValue() {
		return null;
	}

	abstract void fetchRows(Object extra) throws Exception;

	/**
	 * Moves the cursor before the first row and drops the stream state.
	 * @param extra Additional information specific to the requesting 
	 * ResultSet.
  	 */
	public void reset(Object extra) {
		currentRow = -1;

		// drop any stream
		openStream = null;
		streamRow = -1;
		streamColumn = -1;
		streamValues = null;
	}

	/**
	 * @return the current number of rows for this result set. 
	 */
	@Override
	public abstract int getRowTotal();

	@Override
	public boolean previous() throws Exception { 
		// Stops at row 0: from row 0 it returns false and never moves back to -1.
		if (currentRow > 0) {
			currentRow--;
			return true;

		} else {
			return false;
		}
	}

	@Override
	public boolean next() throws Exception { 
		// see if we have more rows to fetch
		int rowTotal = getRowTotal();
		// logging
		if (logger != null)
			logger.log(6, LogCategory.CURSOR, "QueryRS.Cursor: {0} of {1}", currentRow+1, rowTotal);

   		// getRowTotal is read on every call. With a total of 3 the cursor goes -1, 0, 1, 2, then
   		// returns false and stays at 2.
   		if (currentRow < rowTotal - 1) {
			currentRow++;
			return true;
   		} else {
			return false;
   		}
	}

	@Override
	public boolean absolute(int row) throws Exception {
		int rowTotal = getRowTotal();

		// Rows are zero-based; -1 is accepted and puts the cursor before the first row.
		if (row >= -1 && row < rowTotal) {
			currentRow = row;
			return true;
		
		} else {
			throw new ProviderException("QueryResultSet", Messages.format("Index out of range: The index must be between 1 and {0}.", 0, rowTotal));
		}
	}

	@Override
	public void close() throws Exception {
		source = null;
		table = null;
		columns = null;
	
		currentRow = -1;
		rowCount = -1;

		valueLookup = null;

		mapper = null;

		// Any open stream is closed here; close errors are swallowed.
		closeStream();

		super.close();
	}

	@Override
	public Object getObject(int inIndex) throws Exception {
		// -99 asks getValue to use the column's own metadata type.
		return getValue(inIndex, -99, -1);
	}

	@Override
	public Object getObjectOfType(int inIndex, int inType) throws Exception {
		return getValue(inIndex, inType, -1);
	}

	@Override
	public int getRowCount() throws Exception { 
		return rowCount;
	}

	@Override
	public int getCurrentRow() throws Exception { 
		return currentRow;
	}

	/** 
	 * return a string representation of the data in the
	 * current row at the passed in column index
	 * 
	 * @param indx the column index to get the data from
	 * @return string data from the column
	 */
	protected abstract String getColumnText(int indx) throws Exception;


	// load the names of the columns whose values are looked up from the
	// parameters passed to setParameters()
	private void loadColumnNames() {
		// Entries stay null for columns without an extension name, so those columns are read from
		// the source text.
		columnNames = new String[columns.size()];
	
		for (int i=0; i<columns.size(); i++) {
			ResultColumn2 ci = columns.get(i).getResultColumn();

			// only columns with an extension name are looked up
			if (!StringUtil.isEmpty(ci.extension))
				columnNames[i] = ci.getColumnInfo().getName();
		}
	}


	// Bind our column metadata information to the underlying connection's column meta info,
	// using the mapper to find the provider's column for each requested column.
	private void bindColumns(ColumnList<Column> columns) throws Exception {
		// get our page columns
		int ccount = columns == null ? 0 : columns.size();
			
		// set our metadata based on the cmd columns
		this.columnInfos = new ColumnInfo[ccount];

		Column col;	
		for (int i=0;  i < ccount; i++) {
			col = columns.get(i);

			// use mapper to find the provider's column
			ColumnInfo mcol = mapper.resolveColumn(table, col);
			// An unresolved column fails the whole bind; the message shows the alias when there is
			// one.
			if (mcol==null)
				throw Messages.create("", "The column '{0}' was not found.", new Object[]{(col.hasAlias()) ? col.getAlias() : col.getName()});

			String ename = mcol.getTableName();
			String tableName;

			// An empty mapped table name clears both names. Otherwise the table comes from the
			// column, then the source, then the mapped name.
			if (StringUtil.isEmpty(ename)) {
				ename = null;
				tableName = null;
			} else {
				QualifiedName tname = col.getTable();
				if (tname == null)
					tname = this.source.getTableName();

				// without any table, fall back to the mapped table name
				tableName = (tname == null) ? ename : tname.getTable();
			}

			// set our metadata from our source meta
			columnInfos[i] = ColumnFactory.from(i,
							ename,
							tableName,
							mcol.getName(),
							col.getAlias(),
							mcol);

			// Stored on the requested column so that loadColumnNames can read it later.
			col.setResultColumn(buildColumnInfo(col, columnInfos[i]));
		}
	}

	/** builds the metadata for the column we want to report out */
	private ResultColumn2 buildColumnInfo(Column col, ColumnInfo rmdc) {
		ResultColumn2 ci = new ResultColumn2(rmdc);

		// Name precedence, last wins: mapped name, then the internal name, then the alias for
		// non-ColumnDef columns, then the alias when the source resolves aliases.
		ci.name = ci.getColumnInfo().getName();

		String cName = col.getAlias();

		if (StringUtil.isEmpty(ci.name))
			ci.name = "";

		if (StringUtil.isEmpty(cName))
			cName = "";

		// Aliases are reported lower-cased: "Total" becomes "total".
		cName = cName.toLowerCase();

		// check the extended property (for extendable providers)
		String extensionName = ci.getColumnInfo().getAttribute("extension");
		if (!StringUtil.isEmpty(extensionName))
			ci.extension = extensionName;

		String cTbl = ci.getColumnInfo().getTableName();  
		if (StringUtil.isEmpty(cTbl)) {
			// fall back to the table of this result set
			if (table != null)
				cTbl = table.getTable();
		}

		// use the internal column name when the source asks for it
		if (context!=null && !StringUtil.isEmpty(cTbl)
						&& context.getBoolean(Capability.UseInternalName, false)
						&& !TypeResolver.isReserved(cTbl)) {
			String icn = rmdc.getAttribute("internalcolumnname");
			if (!StringUtil.isEmpty(icn))
				ci.name = icn;
		} 

		// Any column that is not a ColumnDef reports its alias, or "" when it has none.
		if (!(col instanceof ColumnDef))
			ci.name = cName;

		// when the source resolves aliases, report the alias of the request
		if (context.getBoolean(Capability.SourceResolvesAliases, false)) {
			if (table != null && !TypeResolver.isReserved(table.getTable())) {
				if (col.hasAlias()) {
					// use the column name from the request
					ci.name = cName;
				}
			}
		}

		return ci;
	}


	// returns the value of the column at current row based on the column
	// type in the metadata at passed in index
	private Object getValue(int inIndex, int inType, int maxlen) throws Exception {
 		if (currentRow==-1)
 			throw new ProviderException("CBaseResultSet", Messages.format("You must iterate through the result set and check for the next row before reading from it."));

		ColumnInfo cimd = null;
		// get the metadata for the column in the actual data
		// source
		if (inType == -99) {
			// cimd is fetched up front only when the metadata type was asked for.
			cimd = columnInfos[inIndex];
			inType = cimd.getType();
		} 

		// types that carry a maximum length
		switch (inType) {
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				// For these types, a length of -1 is replaced by the column's declared length
				// before conversion.
				if (maxlen == -1) {
					if (cimd == null)
						cimd = columnInfos[inIndex];
					maxlen = cimd.getLength();	
				}
				break;
			default:
				break;
		}

		// A parameter value wins over the source text for every column with a looked-up name.
		if (columnNames != null) {
			String cName = columnNames[inIndex];

			// if not empty, use for input (provideDataList)
			if (!StringUtil.isEmpty(cName))
				return valueLookup.get(cName);
		}

		// now get value as it was read
  		String value = getColumnText(inIndex);

  		if (cimd == null)
  			cimd = columnInfos[inIndex];


  		// check for stream 
		if ((inType == java.sql.Types.BINARY || inType == java.sql.Types.VARBINARY || inType == java.sql.Types.LONGVARBINARY)
				&& (cimd.getType() == java.sql.Types.BINARY || cimd.getType() == java.sql.Types.VARBINARY)
				&& cimd.getSubType() == 3) {
  			BinaryOperation2 bop = getBinaryOperation();
  			if (bop != null) {
  				return getStream(bop, cimd, inIndex, value);
  			}
		}
  		
  		// this is our type converter
		try {
			return converters[inIndex].convert(value, inType, maxlen);
		} catch (Exception e) {
			StringBuilder msg = new StringBuilder();
			// hideValues keeps the raw value and the cause out of both the message and the
			// exception.
			if (hideValues) {
				msg.append("Error obtaining value for column '" + cimd.getName()
					+ "'. ");
			} else {
				msg.append("Error obtaining value '" + value + "' for column '"
					+ cimd.getName() + "'. ");
			}
	
			msg.append("Failed to convert  to datatype: '"
				+ TypeResolver.toTypeName(inType) + "'." 
				+ " The original datatype of the column is: '"
				+ TypeResolver.toTypeName(cimd.getType()) + "'.");
	
			if (!hideValues)
				msg.append(" Original Exception: "
					+ StringUtil.getMessage(e));

			// For types whose conversion errors are ignored, the failure is logged at level 0 and
			// null is returned.
			if (ignoresConversionErrors(inType)) {
				// log this as a warning only
				if (logger != null) {
					logger.log(0, 
						LogCategory.CONVERSION,
						msg.toString());
				}

				return null;
			}

			if (hideValues) {
				throw new ProviderException("", msg.toString());
			} else {
				throw new ProviderException("", msg.toString(), e);
			}
		}

	}

	private Object getStream(BinaryOperation2 bop, ColumnInfo cimd, int inIndex, String value) throws Exception {
		// Only one stream is open at a time. Reading the same row and column twice throws; reading
		// another cell closes the earlier stream first.
		if (openStream != null) {
			if (streamRow == getCurrentRow() && streamColumn == inIndex)
				throw new ProviderException("QueryResultSet", Messages.format("The data has been accessed and is not available for this column or parameter."));
			closeStream();
		}

		// get the stream
		Object istm = null;

		AttributeReader params = ConfigCopier.create();
		params.set("Value", value);

		// Otherwise istm stays null; since openStream is then null, a repeated read does not
		// throw.
		if (context instanceof ConnectionBase)
			istm = bop.open((ConnectionBase)context, cimd, params);

		streamRow = getCurrentRow();
		streamColumn = inIndex;
		openStream = (InputStream)istm;

		return istm;
	}

	/**
	 * Position fields are reset even when no stream was open.
	 */
	private void closeStream() {
		if (openStream != null) {
			try {
				openStream.close();
			} catch (Exception e) {
			} finally 	{
				openStream = null;
			}
		}

		streamRow = -1;
		streamColumn = -1;
		streamValues = null;
	}

	private BinaryOperation2 getBinaryOperation() throws Exception {
		// The class from the context is instantiated once and cached. It must be a Class with a
		// no-argument constructor.
		if (binaryOperation == null) {
			Object bop = context.get(Capability.BinaryDataOperation);
			if (bop != null) {
				binaryOperation = (BinaryOperation2)((Class)bop).newInstance();
			}

		}
		return binaryOperation;
	}
}
