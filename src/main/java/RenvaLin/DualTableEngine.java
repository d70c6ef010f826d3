package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Engine that serves the built-in DUAL table.
 */
public class DualTableEngine extends ExecutableStatement {

    // -------------------------------------------------------------------------
    // Class fields
    // -------------------------------------------------------------------------

    private static ColumnInfo[] cachedDualRows;
    /**
     * Static and shared by all instances. It guards the one-time fill of cachedDualRows, and
     * subclasses that synchronize on it contend with loadDualTable.
     */
    protected static Object lock = new Object();
    protected QualifiedName config;

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------

    @Override
    protected void initialize() throws Exception {
        // Call base implementation.
        super.initialize();
        // Bind the session to this engine.
        bind(session);
        // Try to resolve the specified table name.
        config = resolveTableName();
        // Catalog and schema are passed as empty strings. Any name other than DUAL, in any letter
        // case, yields an empty map.
        tables = loadDualTables("", "", config.getTable(), null);
        // If a table name is given and a block state is available...
        if (!StringUtil.isEmpty(config.getTable()) && session.getBlockState() != null) {
            // Install the handler created for this engine.
            setHandler(HandlerFactory.create(session, this));
        }
    }
    
    /**
     * Reads config, which only initialize sets, so initialize must have run first.
     */
    @Override
    protected EvalRow createRows() throws Exception {
        // Get the block state of the session.
        AbstractBlockState ctx = session.getBlockState();
        // Store the schema name - null if no schema!
        String schema = config.hasSchema() ? config.getSchema() : null;
        // Resolve the DUAL table basic information.
        TableInfo2 dualTable = loadDualTable(null, null, "dual");
        // Holds the rebuilt DUAL table columns.
        TableInfo2 tableOut = new TableInfo2();
        // loadDualTable ignores its arguments once the cache is filled, so these columns are
        // whatever the first resolution produced. A configured schema replaces each column's own
        // schema; without one the column keeps its schema.
        for (ColumnInfo info : dualTable.getColumns()) {
            // Rebuild the column, using the configured schema when there is one.
            ColumnInfo column = ColumnFactory.create(info
                .getCatalog(), info.getSchema(), StringUtil.isEmpty(schema)
                ? info.getSchema() : schema, info.getName(), info
                .getName(), info);
            // Add the column information to the table.
            tableOut.add(column);
        }
        // Create a parameter collection for the build phase.
        Vector params = new Vector();
        // The build phase receives exactly one parameter, and it is null.
        params.add(null);
        // Build the first-stage row source over the DUAL columns.
        EvalRow pass1 = new RowSourceBuilder(runtime, null)
            .withColumns(tableOut.getColumns(), params).build(); 
        // Create an evaluation context for the second stage.
        FormulaContext evalCtx = new FormulaContext(runtime,
            null, new ColumnInfo[0]);
        // Switch off the SourceResolvesFunctions option.
        evalCtx.setOption(Capability.SourceResolvesFunctions,
            "Disable");
        // Create the final evaluation engine.
        EvaluationEngine resolver = new EvaluationEngine(
            runtime, ctx, pass1);
        // Inform the resolver where internal columns are bound.
        resolver.setColumnResolver(new ColumnResolver(pass1
            .getColumns()));
        // Set the second-stage evaluation context.
        resolver.setContext(evalCtx);
        resolver.setOptimized(false);
        // Finalize the construction of evaluation engine.
        resolver.prepare();
        // Return the second-stage evaluation engine.
        return resolver;
    }

    /* Builds the table lookup for the given table name. Only the DUAL table
     * is resolved here.
     */
    protected Hashtable<String, TableInfo2> loadDualTables(
        String catalog, String schema, String tableName,
        ArrayList<JoinSpec> from) throws Exception {
        // Create a hash table to store the table instances.
        Hashtable<String, TableInfo2> hash = new Hashtable<String, TableInfo2>();
        // Try to resolve the specified table.
        if (tableName.equalsIgnoreCase("DUAL")) {
            // Add the DUAL table to the hash table.
            hash.put(tableName.toLowerCase(),
                loadDualTable(catalog, schema, tableName.toLowerCase()));
        }    
        // Return the hash table.
        return hash;
    }

    /* Returns the DUAL table. Its columns are resolved once and shared by
     * all instances.
     */
    private TableInfo2 loadDualTable(
        String catalog, String schema, String tableName)
        throws ProviderException {
        // Only the first successful call resolves the columns. Later calls get the cached columns
        // whatever catalog, schema or name they pass. If resolveColumns throws, the cache stays
        // null and the next call tries again.
        synchronized (lock) {
            // Are the columns cached?
            if (cachedDualRows == null) {
                // Resolve the DUAL table information.
                cachedDualRows = TypeResolver.resolveColumns(
                    catalog, schema, tableName);
            }
        }
        // Return a new table instance over the cached columns.
        return new TableInfo2(cachedDualRows);
    }
}
