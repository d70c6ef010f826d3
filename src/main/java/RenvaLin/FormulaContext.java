package RenvaLin;

import java.util.Hashtable;

/**
 * Context used when running queries against source
 */
public class FormulaContext extends EvalContext {
	private Capabilities database;
	private Node query;
	private ColumnInfo[] functions;
	private DefaultFunctionResolver stringResolver;
	private DefaultDataResolver sourceResolver;
	private DefaultDataResolver constantResolver;
	private String sourceResolvesFunctions;
	private RowSource rowSource;

	/**
	 * Ctor
	 * 
	 * @param db The database
	 * @param q The query
	 * @param functions column information required for custom functions
	 */
	public FormulaContext(Capabilities db, Node q, ColumnInfo[] functions) {
		database = db;
		query = q;
		this.functions = functions;
		this.stringResolver = new DefaultFunctionResolver(db.getResolverOptions());
		this.constantResolver = new DefaultDataResolver(db.getResolverOptions());
		this.sourceResolver = new DefaultDataResolver(db.getSourceResolverOptions());
		// This flag is read once, when the context is built.
		acceptDateTimeString = database.getBoolean("AcceptDateTimeStringFromSource", false);
	}

	/**
	 * Configure a given option
	 * 
	 * @param cp The capability the option relates to
	 * @param value The value to set
	 */
	public void setOption(String cp, Object value) {
		// Only SourceResolvesFunctions is honoured, and other capabilities are ignored. Its value
		// must be a String, or the cast throws.
		if (Capability.SourceResolvesFunctions.equals(cp)) {
			sourceResolvesFunctions = (String) value;
		}
	}

	/**
	 * @return the row number currently being processed, if available
	 */
	public int getCurrentRow() {
		// This returns -1 until a row source has been set.
		if (rowSource != null) {
			return rowSource.getRowNumber();
		}
		else {
			return -1;
		}
	}

	/**
	 * Runs the cleanup actions held by this context, then closes the base context
	 */
	@Override
	public void close() {
		if (resources != null) {
			// Every ThrowingAction in resources runs. A failing action is swallowed, so it stops
			// neither the others nor the base close.
			for (Object o : resources.values()) {
				if (o instanceof ThrowingAction) {
					try {
						ThrowingAction action = (ThrowingAction) o;
						action.run();
					}
					catch (Exception ex) {
					}
				}
			}
		}
		super.close();
	}

	/**
	 * @return the current query database
	 */
	@Override
	public ConnectionBase getDatabase() {
		return (ConnectionBase) database;
	}

	/**
	 * @return the resolver for constant values
	 */
	@Override
	public DataResolver getResolver() {
		return constantResolver;
	}

	/**
	 * @return the resolver for values from the source
	 */
	@Override
	public DataResolver getAltResolver() {
		return sourceResolver;
	}

	/**
	 * Evaluates a function
	 * 
	 * @param ref The function's column
	 * @return The function's custom column source or null if there is no custom column source
	 */
	@Override
	public ColumnInfo resolveFunction(Column ref) throws Exception {
		if (functions != null) {
			String name = ref.getName();
			for (int i = 0; i < functions.length; i++) {
				ColumnInfo o = functions[i];
				String id = null;
				// Factories match by qualified name and other columns by plain name. The
				// comparison ignores case, and the first match wins.
				if (o instanceof ColumnFactory) {
					id = o.getQualifiedName();
				}
				else {
					id = o.getName();
				}
				if (StringUtil.equalsIgnoreCase(name, id)) {
					return o;
				}
			}
		}

		return null;
	}

	/**
	 * Compiles a function for this context
	 * 
	 * @param qc The function invocation
	 * @return A valid function definition
	 */
	@Override
	public FunctionDefinition compile(FunctionCall qc) throws Exception {
		// Once SourceResolvesFunctions is set, compilation always goes to the source, using a
		// compiler obtained without the query.
		if (sourceResolvesFunctions != null) {
			return SourceFunctionCompiler.compileForSource(database.getCompiler((Node) null), database, query, qc, sourceResolvesFunctions);
		}
		return database.getCompiler(query).compile(qc);
	}

	/**
	 * @return whether to accept date-time string for selected columns from Source.
	 */
	@Override
	public boolean isAcceptDateTimeString() {
		return acceptDateTimeString;
	}


	/**
	 * @return the date and time constants of this context
	 */
	@Override
	public Hashtable<String, Object> getConstants() {
		// Constants are built on the first request and then reused, so the date values stay fixed
		// at that first call.
		initConstants();
		return constants;
	}

	/**
	 * @return the function resolver.
	 */
	@Override
	public FunctionResolver getFunctionResolver() {
		return stringResolver;
	}

	private void initConstants() {
		if (constants == null) {
			// The map is assigned before the functions run. If one throws, the entries added so
			// far are kept, and later calls do not retry because constants is no longer null.
			try {
				FunctionCallContext ec = new FunctionCallContext(database, null);
				constants = new Hashtable<String, Object>();
				constants.put("CURRENT_TIMESTAMP", new CurrentTimestampFunction().evaluate(ec, null));
				constants.put("CURRENT_DATE", new SqlCurrentDateFunction().evaluate(ec, null));
				constants.put("CURRENT_TIME", new SqlCurrentTimeFunction().evaluate(ec, null));
				constants.put("SYSDATETIME", new SysDateTimeFunction().evaluate(ec, null));
				constants.put("SYSUTCDATETIME", new SysUtcDateTimeFunction().evaluate(ec, null));
				constants.put("GETDATE", new GetDateFunction().evaluate(ec, null));
				constants.put("GETUTCDATE", new GetUtcDateFunction().evaluate(ec, null));
			}
			catch (Exception ex) {
				// Ignore exceptions since date functions are not important.
			}
		}
	}

	/**
	 * Sets the source of the row currently being processed
	 */
	void setRowSource(RowSource src) {
		rowSource = src;
	}

}
