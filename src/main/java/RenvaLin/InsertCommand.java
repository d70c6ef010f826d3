/*
 * Runs an INSERT statement against a connection by one of several execution paths. Validation
 * resolves and normalizes the statement, sets tableName, checks views, column options and column
 * types, and then fixes batchMode. createRows dispatches on batchMode: a direct
 * prepare-and-execute, rows staged in the result store and copied by one INSERT ... SELECT,
 * parameter sets handed to a batch manager, or one parameterized INSERT per value row. tableName,
 * cachedColumns and preparedQuery are shared across these calls, so loadColumns and the SQL
 * builders need validation (or executeInsert) to have set tableName first. With
 * UpdateLastResultInfo enabled, outcomes are written to the LAST_RESULT table of the result store.
 */
package RenvaLin;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

class InsertCommand
  extends ExecutableStatement
{
  /**
   * Set by initialize from the OptimizationEtc option list; when true, executeBatchManaged clears
   * each parameter set right after queuing it.
   */
  protected boolean preBuildBatchParameters = false;
  /**
   * 0 means not resolved yet; getNullValueType fills it on first use.
   */
  protected int nullValueType = 0;
  
  /**
   * 0 runs executeInsert, 1 executeMultiple, 3 executeBatchManaged, and any other value
   * executeSingle; validate sets it through resolveBatchMode, so in pass-through mode it stays 0.
   */
  protected int batchMode = 0;
  
  /**
   * Name of the connection setting that resolveBatchMode reads to override the computed mode.
   */
  protected String optimizationBehavior = Capability.InsertOptimizationBehavior;
  
  /**
   * When true, the value-row paths build column metadata from the statement's own column
   * expressions if the table's columns cannot be loaded.
   */
  protected boolean supportInsertWithoutCreateTable = false;
  
  /**
   * Filled once by loadColumns and then returned unchanged, even if tableName or the context
   * changes afterwards.
   */
  protected ColumnInfo[] cachedColumns;
  
  @Override
  public void initialize()
    throws Exception
  {
    super.initialize();
    this.supportInsertWithoutCreateTable = getConnection()
      .getBoolean(Capability.SupportInsertWithoutCreateTable, false);
    
    String[] opts = getConnection().getStringArray(Capability.OptimizationEtc, (String[])null);
    if (StringUtil.contains(opts, "PreBuildBatchParameters")) {
      this.preBuildBatchParameters = true;
    }
  }
  
  @Override
  public void cleanup()
    throws Exception
  {
    // Drops the source SELECT's table from the result store when dropSourceTable is set;
    // executeInsert may already have dropped it, so the existence check keeps a second drop from
    // running.
    if ((hasTargetTable()) && (this.dropSourceTable))
    {
      RowStore t = getConnection().getResultStore();
      QualifiedName name = getTargetTable();
      if ((name != null) && (t.exists(name))) {
        t.drop(name);
      }
    }
    super.cleanup();
  }
  
  @Override
  protected EvalRow createRows()
    throws Exception
  {
    if (this.batchMode == 0) {
      return executeInsert();
    }
    if (this.batchMode == 1) {
      return executeMultiple();
    }
    if (this.batchMode == 3) {
      return executeBatchManaged();
    }
    // Mode 2 and any unrecognized mode run one statement per value row.
    return executeSingle();
  }
  
  protected EvalRow executeInsert()
    throws Exception
  {
    ResultSource src = source.getResultSource();
    EvalRow rs = null;
    try
    {
      // The query is prepared only once; later executions reuse preparedQuery with the current
      // parameters and executeOptions.
      if ((this.preparedQuery == null) || (this.preparedContext == null))
      {
        this.tableName = resolveTableName();
        this.preparedQuery = src.prepare(new Selector(getStatement(), this.queryOptions, null, getSelectorHints()));
      }
      rs = src.execute(this.preparedQuery, this.parameters, this.executeOptions);
    }
    catch (Exception ex)
    {
      // Before rethrowing, records a failed outcome in LAST_RESULT, but only for the VALUES form
      // (no source SELECT).
      if ((getConnection().getBoolean("UpdateLastResultInfo", false)) && (!hasTargetTable()))
      {
        RowStore t = getConnection().getResultStore();
        clearLastResult();
        int colSize = t.getLastResultColumns().size();
        Vector row = new Vector();
        // Same leading layout that processResult writes: success flag, two empty slots, the error
        // message, then an affected count of "0".
        row.add("false");
        row.add(null);
        row.add(StringUtil.getMessage(ex));
        row.add(null);
        row.add("0");
        // Padding to the LAST_RESULT column count keeps insertRow's row width equal to the
        // table's, whatever extra columns it has.
        while (row.size() < colSize) {
          row.add(null);
        }
        t.insertRow(RowStore.LAST_RESULT, row);
      }
      throw ex;
    }
    finally
    {
      // Runs on both success and failure, so the source SELECT's staged table is removed either
      // way when dropSourceTable is set.
      if ((this.dropSourceTable) && (hasTargetTable()))
      {
        RowStore t = getConnection().getResultStore();
        QualifiedName name = getTargetTable();
        if ((name != null) && (t.exists(name))) {
          t.drop(name);
        }
      }
    }
    try
    {
      // Evicts the cached table; if this throws, the open result is closed before the exception
      // propagates so it is not leaked.
      updateCache();
      
      return rs;
    }
    catch (Exception e)
    {
      if (rs != null) {
        try
        {
          // A failure while closing is swallowed so the original exception is the one rethrown.
          rs.close();
        }
        catch (Exception iex) {}
      }
      throw e;
    }
  }
  
  @Override
  protected void releaseResources()
    throws Exception
  {
    // Only the INSERT ... SELECT form clears LAST_RESULT here.
    if (hasTargetTable()) {
      clearLastResult();
    }
    super.releaseResources();
  }
  
  @Override
  protected void prepareValidation()
    throws Exception
  {
    if (!getConnection().isPassThrough()) {
      resolveStatement();
    }
  }
  
  @Override
  protected void validate()
    throws Exception
  {
    if (!getConnection().isPassThrough())
    {
      resolveStatement();
      // normalizeAndPrepare reports any rewrite; the table name is resolved again because the
      // rewritten statement may name it differently.
      if (normalizeAndPrepare()) {
        this.tableName = resolveTableName();
      }
      if (this.checkViews) {
        checkViewInsert();
      }
      // The option values choose which checks checkInsertOptions applies: "ReadOnly", "Nullable"
      // and "NotExists".
      String[] protectedCmds = getConnection().getStringArray(Capability.ValidateInsertColumns, (String[])null);
      if ((protectedCmds != null) && (protectedCmds.length > 0)) {
        // loadColumns needs tableName set; the second call below gets the same cached array.
        checkInsertOptions(getStatement().getInsert(), 
          loadColumns(getContext()), protectedCmds);
      }
      if (getConnection().getBoolean(Capability.ValidateColumnType, false)) {
        checkColumnTypes(getStatement().getInsert(), 
          loadColumns(getContext()));
      }
      // For INSERT ... SELECT, an explicit column list must be as wide as the SELECT list; for
      // example INSERT INTO t (a, b) SELECT x FROM s fails with 2 against 1, while an empty column
      // list skips the check.
      if (hasTargetTable())
      {
        InsertStatement node = getStatement().getInsert();
        if ((node.getColumns().size() > 0) && 
          (node.getColumns().size() != node.getSelect().getColumns().size())) {
          throw Messages.create("Core", "Column count does not match value count.", new Object[0]);
        }
      }
      // Fixed here so createRows can dispatch without re-inspecting the statement.
      this.batchMode = resolveBatchMode();
    }
  }
  
  @Override
  protected void checkConstraints()
    throws Exception
  {
    super.checkConstraints();
    if ((getConnection().getBoolean("readonly", false)) && (!getConnection().isPassThrough())) {
      throw Messages.create("ExecuteException", "The read-only data source supports only SELECT queries.", new Object[0]);
    }
    if ((this.checkProviderOperations) && (!getConnection().supports(2)) && 
      (getStatement().getInsert() != null)) {
      throw Messages.create("InsertStatement", "The provider does not allow the \"{0}\" operation.", new Object[] { "INSERT" });
    }
    // Outside pass-through, the INSERT ... SELECT form is accepted only in bulk mode.
    if ((!getConnection().isPassThrough()) && (hasTargetTable()) && (!isBulkMode())) {
      throw Messages.create("", Messages.translate("Batch operations are not supported."), new Object[0]);
    }
  }
  
  @Override
  protected EvalRow processResult(EvalRow data)
    throws Exception
  {
    // Affected-row statistics are taken from the base result before it is closed below.
    EvalRow rs = super.processResult(data);
    
    ResultInfo info = getConnection().getResultInfo();
    info.update(this.tableName, getStatement(), rs);
    // Writes one success row per entry of info.getRows(), only for the VALUES form.
    if ((getConnection().getBoolean("UpdateLastResultInfo", false)) && (!hasTargetTable()))
    {
      clearLastResult();
      RowStore t = getConnection().getResultStore();
      List attributes = info.getRows();
      for (int i = 0; i < attributes.size(); i++)
      {
        AttributeReader attribute = (AttributeReader)attributes.get(i);
        Vector row = new Vector();
        row.add("true");
        row.add(null);
        row.add(null);
        row.add(null);
        // Position 4 holds the affected count, matching the AffectedRows value that executeBatch
        // reads.
        row.add(info.getAffectedRows() + "");
        List columns = t.getLastResultColumns();
        // The first five columns are filled above; every later LAST_RESULT column is looked up by
        // name in the attribute.
        for (int col = 5; col < columns.size(); col++)
        {
          String name = ((ColumnInfo)columns.get(col)).getName();
          row.add(attribute.get(name));
        }
        t.insertRow(RowStore.LAST_RESULT, row);
      }
    }
    int count = 0;
    // The base result is always closed, even if getUpdateCount throws; the caller receives a new
    // result carrying only the count.
    try
    {
      count = rs.getUpdateCount();
    }
    finally
    {
      rs.close();
    }
    return new ResultBuilder(getConnection(), null).setUpdateCount(count).build();
  }
  
  @Override
  public boolean normalizeAndPrepare()
    throws Exception
  {
    // The statement normalizer runs only outside pass-through; with AllowNormalizeBitAsBool it
    // also gets the table columns, which requires tableName to be set.
    if (!getConnection().isPassThrough())
    {
      StatementNormalizer no = 
        new StatementNormalizer(getConnection());
      if (getConnection().getBoolean("AllowNormalizeBitAsBool", false)) {
        no.setColumns(loadColumns(getContext()));
      }
      if (no.normalize(getStatement())) {
        refreshStatement(getStatement());
      }
    }
    // Runs in pass-through mode as well.
    boolean normalized = rewriteSource();
    // Uses the connection's NormalizationOptions list when useNormalizationOptions allows it, and
    // otherwise the built-in defaults.
    String[] normalizations = useNormalizationOptions() ? getConnection().getStringArray(Capability.NormalizationOptions, null) : NormalizationSettings.DEFAULT;
    NormalizationSettings no = NormalizationSettings.fromOptions(normalizations);
    
    applyNormalization(getStatement(), no);
    
    // The non-short-circuit | makes super.normalizeAndPrepare run even when an earlier step
    // already reported a change.
    return normalized | no.hasChanges() | super.normalizeAndPrepare();
  }
  
  /**
   * True only for the INSERT ... SELECT form; the table it refers to is the SELECT's source, which
   * cleanup may drop.
   */
  protected boolean hasTargetTable()
  {
    return (getStatement() != null) && 
      (getStatement().getInsert() != null) && 
      (getStatement().getInsert().getSelect() != null);
  }
  
  protected QualifiedName getTargetTable()
  {
    if ((getStatement() != null) && 
      (getStatement().getInsert() != null) && 
      (getStatement().getInsert().getSelect() != null)) {
      return getStatement().getInsert().getSelect().getTableName();
    }
    return null;
  }
  
  protected boolean isBulkMode()
  {
    // Bulk when BatchOperationMode is "General" (ignoring case) or when the statement's hints
    // contain BULK_INSERT.
    return (StringUtil.equalsIgnoreCase("General", 
      getConnection().getString(Capability.BatchOperationMode))) || 
      (StringUtil.contains(getConnection().getHints(getStatement().getNode()), 
      "BULK_INSERT"));
  }
  
  /**
   * Builds INSERT INTO tableName (cols) SELECT cols FROM the temporary name SqlNameRules derives
   * from tableName, using the same column text on both sides so the values line up by position.
   */
  protected String buildInsertSql(ColumnList<Column> result, ColumnInfo[] columnData)
    throws Exception
  {
    Dialect dl = Dialect.getInstance();
    String cols = dl.formatColumns(result);
    StringBuilder b = new StringBuilder();
    b.append("INSERT INTO ").append(dl.quoteTableName(this.tableName)).append(" (").append(cols).append(") ").append("SELECT ")
      .append(cols).append(" FROM " + dl.quoteTableName(SqlNameRules.getTemporaryName(this.tableName)));
    
    return b.toString();
  }
  
  protected int resolveBatchMode()
    throws Exception
  {
    // The INSERT ... SELECT form always executes directly.
    if (hasTargetTable()) {
      return 0;
    }
    int mode = chooseBatchMode(getContext(), getStatement().getNode());
    
    // A recognized setting replaces the computed mode, ignoring case: NONE gives 0, BULK 1,
    // MULTIPLE 2, BATCH_MANAGER 3; any other non-empty value keeps it. For example, five value
    // rows with BatchOperationMode "General" give 3, but a setting of "none" turns that into 0.
    String flag = getConnection().getString(this.optimizationBehavior);
    if (!StringUtil.isEmpty(flag)) {
      if (StringUtil.equalsIgnoreCase(flag, "NONE")) {
        mode = 0;
      } else if (StringUtil.equalsIgnoreCase(flag, "BULK")) {
        mode = 1;
      } else if (StringUtil.equalsIgnoreCase(flag, "MULTIPLE")) {
        mode = 2;
      } else if (StringUtil.equalsIgnoreCase(flag, "BATCH_MANAGER")) {
        mode = 3;
      }
    }
    return mode;
  }
  
  protected int chooseBatchMode(Context2 context, Node node)
    throws Exception
  {
    if ((node instanceof InsertStatement))
    {
      int valueCount = ((InsertStatement)node).getValueRows().size();
      // Zero or one value row needs no batching.
      if (valueCount <= 1) {
        return 0;
      }
      // Tested before isBulkMode, which would also be true for "General", so General yields the
      // batch manager (3) rather than 1.
      if (StringUtil.equalsIgnoreCase("General", 
        getConnection().getString(Capability.BatchOperationMode))) {
        return 3;
      }
      if (isBulkMode()) {
        return 1;
      }
      return 2;
    }
    return 0;
  }
  
  protected void checkViewInsert()
    throws Exception
  {
    // With AllowUpdateView set, inserts into views are allowed and no lookup happens.
    if (getConnection().getBoolean(Capability.AllowUpdateView, false)) {
      return;
    }
    if (this.tableName != null)
    {
      TableInfo[] tables = getTableInfos(getContext());
      // Any view found under the resolved catalog, schema and table name counts as an insert into
      // a view.
      if ((tables != null) && (tables.length > 0)) {
        throw Messages.create("Statement", "Views cannot be inserted, updated or deleted.", new Object[0]);
      }
    }
  }
  
  protected int getNullValueType()
  {
    // If getDefaultType itself returns 0, the lookup repeats on every call.
    if (this.nullValueType == 0) {
      this.nullValueType = 
      
        SqlValues.getDefaultType(getConnection(), 1);
    }
    return this.nullValueType;
  }
  
  @Override
  protected ColumnInfo[] loadColumns(Context2 context)
    throws Exception
  {
    if (this.cachedColumns == null) {
      // Precondition: tableName is non-null on the first call.
      this.cachedColumns = context.getTableColumns(
        this.tableName.getCatalog(), this.tableName.getSchema(), this.tableName
        .getTable());
    }
    return this.cachedColumns;
  }
  
  protected EvalRow executeStatement(ArgumentList args, FieldSpec fields)
    throws Exception
  {
    Node node = args.getNode();
    // The node is rendered to SQL and parsed again so the executed arguments match the dialect's
    // text.
    String sql = Dialect.getInstance().toSql(node);
    args = ArgumentList.parse(sql);
    
    initializeStatement(args);
    // Parameters are bound only when there are any; the same fields are also passed to execute.
    if ((fields != null) && (fields.size() > 0)) {
      ParameterBinder.bind(args, fields, 
        getSession());
    }
    ResultSource src = source.getResultSource();
    // Replaces preparedQuery, the field that executeInsert otherwise reuses.
    this.preparedQuery = src.prepare(new Selector(args, 
      getQueryOptions(), null, null));
    return src.execute(this.preparedQuery, fields, getExecuteOptions());
  }
  
  protected void clearLastResult()
    throws Exception
  {
    RowStore t = getConnection().getResultStore();
    // Leaves LAST_RESULT present and empty, whether or not it existed.
    if (t.exists(RowStore.LAST_RESULT)) {
      t.truncate(RowStore.LAST_RESULT);
    } else {
      t.createLastResultTable();
    }
  }
  
  protected EvalRow executeBatch(ArgumentList args, FieldSpec fields)
    throws Exception
  {
    // Cleared first so that only rows written by this execution are read below.
    clearLastResult();
    EvalRow er = executeStatement(args, fields);
    if (er != null) {
      er.close();
    }
    
    RowStore t = getConnection().getResultStore();
    TableReader2 r = t.openReader(RowStore.LAST_RESULT);
    int affected = 0;
    int successIdx = r.findColumn("Success");
    int affectedIdx = r.findColumn("AffectedRows");
    int messageIdx = r.findColumn("ErrorMessage");
    int statusIdx = r.findColumn("ErrorStatusCode");
    while (r.next())
    {
      // A missing or unparsable count defaults to 1, and a non-positive count also adds 1; for
      // example, success rows with "3", "0" and "" add up to 5.
      int rows = StringUtil.toInt(r.getString(affectedIdx), 1);
      boolean success = StringUtil.toBoolean(r.getString(successIdx), false);
      if (success)
      {
        affected += rows > 0 ? rows : 1;
      }
      else
      {
        // The first failed row throws with its status code, or "BatchException" if it has none;
        // rows after it are not read, and the counts gathered so far are discarded.
        String errorCode = StringUtil.defaultIfEmpty(r.getString(statusIdx), "BatchException");
        String errorMessage = r.getString(messageIdx);
        if (StringUtil.isEmpty(errorMessage)) {
          throw Messages.create(errorCode, "An unknown exception occurred.", new Object[0]);
        }
        throw Messages.create(errorCode, errorMessage, new Object[0]);
      }
    }
    return new ResultBuilder(getConnection(), null).setUpdateCount(affected).build();
  }
  
  protected TableInfo[] getTableInfos(Context2 context)
    throws Exception
  {
    if (this.tableName == null) {
      return null;
    }
    // A missing catalog or schema falls back to the connection's, and an empty value becomes null
    // so the view lookup is not narrowed by it.
    String cat = StringUtil.isEmpty(this.tableName.getCatalog()) ? getConnection().getCatalog() : this.tableName.getCatalog();
    if ((cat != null) && (cat.length() == 0)) {
      cat = null;
    }
    String sch = StringUtil.isEmpty(this.tableName.getSchema()) ? getConnection().getSchema() : this.tableName.getSchema();
    if ((sch != null) && (sch.length() == 0)) {
      sch = null;
    }
    return context.getViews(cat, sch, this.tableName.getTable());
  }
  
  private EvalRow executeBatchManaged()
    throws Exception
  {
    // Created for each call and closed in the finally block below.
    BatchManager bm = getConnection().createBatchManager(getStatement().getNode());
    InsertStatement node = getStatement().getInsert();
    ColumnList<Column> columns = node.getColumns();
    ColumnInfo[] columnData = null;
    try
    {
      columnData = loadColumns(getContext());
    }
    catch (Exception e)
    {
      if (this.supportInsertWithoutCreateTable) {
        try
        {
          // The fallback's own failure is dropped, so the caller sees the original metadata error.
          columnData = buildColumnsFromValues(node.getColumns());
        }
        catch (Exception ex)
        {
          throw e;
        }
      } else {
        throw e;
      }
    }
    // After matching, columnData[c] is taken to describe columns.get(c), which holds when each
    // named column matches exactly one table column.
    columnData = matchColumns(columns, columnData);
    
    ColumnList<Expression2[]> values = node.getValueRows();
    StringBuilder b = new StringBuilder();
    Dialect dl = Dialect.getInstance();
    // Named parameters follow the column names; for columns a and b the text ends with VALUES (@a,
    // @b).
    b.append("INSERT INTO ").append(dl.quoteTableName(this.tableName)).append(" (").append(dl.formatColumns(columns))
      .append(") VALUES (");
    for (int c = 0; c < columns.size(); c++)
    {
      if (c != 0) {
        b.append(", ");
      }
      b.append("@" + columns.get(c).getName());
    }
    b.append(")");
    // Parsed once and shared by every queued row.
    ArgumentList args = ArgumentList.parse(b.toString());
    
    int affected = 0;
    int count = values.size();
    for (int i = 0; i < count; i++)
    {
      FieldSpec fields = new FieldSpec(count);
      Expression2[] exprs = values.get(i);
      for (int c = 0; c < exprs.length; c++)
      {
        // The raw value comes from the expression, and the parameter type comes from the table
        // metadata.
        Object value = exprs[c].getValue().getValue();
        fields.add(new QueryParameter(columns.get(c).getName(), columnData[c]
          .getType(), value));
      }
      bm.add(null, args, fields);
      // Each value row is released once it is queued and the list is cleared afterwards, so the
      // statement has no value rows left after this runs.
      values.set(i, null);
      if (this.preBuildBatchParameters) {
        fields.clear();
      }
    }
    values.clear();
    try
    {
      // A null result adds nothing; the first entry with an exception aborts and discards the
      // counts so far.
      int[] r = bm.executeBatch();
      if (r != null) {
        for (int i = 0; i < r.length; i++)
        {
          Exception err = bm.getException(i);
          if (err != null) {
            throw err;
          }
          affected += r[i];
        }
      }
    }
    finally
    {
      bm.close();
    }
    return new ResultBuilder(getConnection(), null).setUpdateCount(affected).build();
  }
  
  private EvalRow executeMultiple()
    throws Exception
  {
    InsertStatement node = getStatement().getInsert();
    QualifiedName target = this.tableName;
    ColumnList<Column> columns = node.getColumns();
    RowStore t = getConnection().getResultStore();
    Converter c = getConnection().getConverter();
    ColumnInfo[] columnData = null;
    try
    {
      columnData = loadColumns(getContext());
    }
    catch (Exception e)
    {
      if (this.supportInsertWithoutCreateTable) {
        try
        {
          columnData = buildColumnsFromValues(node.getColumns());
        }
        catch (Exception ex)
        {
          throw e;
        }
      } else {
        throw e;
      }
    }
    try
    {
      columnData = matchColumns(node.getColumns(), columnData);
      // Value rows are staged in the result store under the target's own name with the matched
      // column layout.
      t.create(target, columnData);
      
      ColumnList<Expression2[]> valueNodes = node.getValueRows();
      for (int i = 0; i < valueNodes.size(); i++)
      {
        Expression2[] exprs = valueNodes.get(i);
        Vector row = new Vector();
        for (int j = 0; j < exprs.length; j++)
        {
          // Only literal formula values are accepted; any other expression kind fails and names
          // the column.
          if (!(exprs[j] instanceof FormulaValue2)) {
            throw Messages.create("Core", 
              "Invalid value for the insert column '{0}'", new Object[] {(
              (Column)columns.get(j)).getName() });
          }
          TypedValue val = exprs[j].getValue();
          // NULL becomes a typed SQL null, streams pass through unconverted, and other values go
          // through the connection's Converter using their SQL type.
          if (ValueType.NULL == val.getType()) {
            row.add(SqlValues.create((Object)null, 
              getNullValueType()));
          } else if ((val.getValue() instanceof InputStream)) {
            row.add(val.getValue());
          } else {
            row.add(c.convert(val.getValue(), val.getSqlType(), -1, null));
          }
        }
        t.insertRow(target, row);
      }
      // One INSERT ... SELECT copies all staged rows; the count comes from LAST_RESULT through
      // executeBatch.
      return executeBatch(ArgumentList.parse(buildInsertSql(columns, 
        null)), null);
    }
    finally
    {
      // The staged table is dropped and the store flushed on both success and failure.
      t.drop(target);
      t.flush();
    }
  }
  
  private EvalRow executeSingle()
    throws Exception
  {
    InsertStatement node = getStatement().getInsert();
    ColumnList<Column> columns = node.getColumns();
    ColumnInfo[] columnData = null;
    try
    {
      columnData = loadColumns(getContext());
      // Here matching is inside the try, so a matching failure also triggers the fallback, and
      // fallback columns are used unmatched.
      columnData = matchColumns(columns, columnData);
    }
    catch (Exception e)
    {
      if (this.supportInsertWithoutCreateTable) {
        try
        {
          columnData = buildColumnsFromValues(columns);
        }
        catch (Exception ex)
        {
          throw e;
        }
      } else {
        throw e;
      }
    }
    ColumnList<Expression2[]> valueNodes = node.getValueRows();
    StringBuilder b = new StringBuilder();
    Dialect dl = Dialect.getInstance();
    b.append("INSERT INTO ").append(dl.quoteTableName(this.tableName)).append(" (").append(dl.formatColumns(columns))
      .append(") VALUES (");
    for (int c = 0; c < columns.size(); c++)
    {
      if (c != 0) {
        b.append(", ");
      }
      b.append("@" + columns.get(c).getName());
    }
    b.append(")");
    
    int affected = 0;
    // One statement per value row; for example, three rows each reporting 1 give a total of 3, and
    // each row's result is closed even on failure.
    for (int i = 0; i < valueNodes.size(); i++)
    {
      Expression2[] exprs = valueNodes.get(i);
      FieldSpec fields = new FieldSpec();
      
      EvalRow r = null;
      for (int j = 0; j < exprs.length; j++)
      {
        Object value = exprs[j].getValue().getValue();
        fields.add(new QueryParameter(columns.get(j).getName(), 
          columnData[j].getType(), value));
      }
      try
      {
        r = executeStatement(ArgumentList.parse(b.toString()), fields);
        
        affected += r.getUpdateCount();
      }
      finally
      {
        if (r != null) {
          r.close();
        }
      }
    }
    return new ResultBuilder(getConnection(), null).setUpdateCount(affected).build();
  }
  
  private ColumnInfo[] matchColumns(ColumnList<Column> columns, ColumnInfo[] columnData)
  {
    // For each statement column in order, appends every table column with the same name ignoring
    // case; for example, (B, a) against [a, b, c] gives [b, a], and unmatched names are dropped.
    TableInfo2 rs = new TableInfo2();
    for (Column column : columns) {
      for (ColumnInfo info : columnData) {
        if (StringUtil.equalsIgnoreCase(column.getName(), info.getName())) {
          rs.add(info);
        }
      }
    }
    return rs.getColumns();
  }
  
  private ColumnInfo[] buildColumnsFromValues(ColumnList<Column> columns)
    throws Exception
  {
    // Each column must carry an expression; its value's SQL type decides the column type, the
    // source name fills both name slots and the column name fills both label slots.
    TableInfo2 rs = new TableInfo2();
    for (int i = 0; i < columns.size(); i++)
    {
      Column column = columns.get(i);
      Expression2 expr = column.getExpression();
      TypedValue val = expr.getValue();
      String name = column.getSourceName();
      String label = column.getName();
      
      rs.add(new ColumnInfo(name, name, label, label, val
        .getSqlType(), TypeResolver.toTypeName(val.getSqlType())));
    }
    return rs.getColumns();
  }
  
  private void updateCache()
    throws ProviderException
  {
    try
    {
      ConnectionCache cache = getConnection().getCacheManager().getConnectionCache(false);
      if (cache != null) {
        // Eviction is keyed by the normalized bare table name.
        cache.evict(StringUtil.normalize(this.tableName
          .getTable()));
      }
    }
    catch (Exception e)
    {
      // Cache failures are logged and swallowed, so a completed insert is not reported as failed.
      getConnection().log(4, LogCategory.CACHE, Messages.format("Cache failed: {0}", 
        new Object[] { StringUtil.getMessage(e) }));
    }
  }
  
  private boolean rewriteSource()
    throws Exception
  {
    boolean changed = false;
    Node node = getStatement().getNode();
    // Only the source SELECT of an INSERT is rewritten, and only when it asks for it.
    if (((node instanceof InsertStatement)) && 
      (((InsertStatement)node).getSelect() != null) && 
      (((InsertStatement)node).getSelect().needsRewrite())) {
      ArgumentList n = new ArgumentList(((InsertStatement)node).getSelect());
      n = new QueryRewriter().rewrite(n);
      // The rewrite is installed only if the result no longer needs rewriting; otherwise the
      // original SELECT stays and false is returned.
      changed = !n.getQuery().needsRewrite();
      if (changed) {
        ((InsertStatement)getStatement().getNode()).setSelect(n.getQuery());
      }
    }
    return changed;
  }
  
  private static void checkInsertOptions(InsertStatement node, ColumnInfo[] columnData, String[] restrictions)
    throws Exception
  {
    // Without a statement or table metadata, no checks run.
    if ((node == null) || (columnData == null)) {
      return;
    }
    boolean carefulReadOnly = StringUtil.indexOf(restrictions, "ReadOnly") > -1;
    boolean carefulNullable = StringUtil.indexOf(restrictions, "Nullable") > -1;
    boolean carefulNotExists = StringUtil.indexOf(restrictions, "NotExists") > -1;
    
    boolean fnewColumn = false;
    ColumnList<Column> columns = node.getColumns();
    for (Column column : columns)
    {
      // Reset for each statement column; it becomes true once any table column matches by name.
      fnewColumn = false;
      for (ColumnInfo info : columnData) {
        if (StringUtil.equalsIgnoreCase(column.getName(), info.getName()))
        {
          fnewColumn = true;
          if ((carefulReadOnly) && (info.isReadOnly())) {
            throw Messages.create("ReadOnlyException", 
              "Column [{0}] could not be inserted. This column is read-only.", new Object[] {column.getName() });
          }
          // A non-nullable column fails when its expression is absent or a literal NULL.
          if ((carefulNullable) && (!info.isNullable()) && 
            (column.getExpression() == null || column.getExpression().getValue().getType() == ValueType.NULL)) {
            throw Messages.create("NullableException", 
              "Column [{0}] could not be inserted. This column can`t be null.", new Object[] {column.getName() });
          }
        }
      }
      // For example, with restrictions {"NotExists"}, a statement column x missing from the table
      // raises NotExistsException.
      if ((carefulNotExists) && (!fnewColumn)) {
        throw Messages.create("NotExistsException", 
          "Column [{0}] could not be inserted. This column doesn't exist.", new Object[] {column.getName() });
      }
    }
  }
  
  protected static void checkColumnTypes(Node node, ColumnInfo[] columnData)
    throws Exception
  {
    if ((node == null) || (columnData == null)) {
      return;
    }
    // Each matched column must carry an expression; value kinds not listed in the switch never
    // raise an error.
    for (Column column : node.getColumns()) {
      for (ColumnInfo info : columnData) {
        if (StringUtil.equalsIgnoreCase(column.getName(), info.getName()))
        {
          Expression2 expr = column.getExpression();
          TypedValue value = expr.getValue();
          ValueType vt = value.getType();
          int type = info.getType();
          
          boolean error = false;
          switch (vt)
          {
          case BOOLEAN: 
            // Codes 2000 and 16 accept booleans; 2000 is accepted by every case below except
            // NUMBER.
            if ((16 != type) && (2000 != type)) {
              error = true;
            }
            break;
          case BINARY: 
            if ((-2 != type) && (-3 != type) && (-4 != type) && (2004 != type) && (2000 != type)) {
              error = true;
            }
            break;
          case DATETIME: 
            if ((92 != type) && (91 != type) && 
              (93 != type) && (2000 != type)) {
              error = true;
            }
            break;
          case NUMBER: 
            // Numbers need an integer or decimal type according to TypeResolver, and code 2000 is
            // rejected here.
            if (((!TypeResolver.isIntegerType(type)) && (!TypeResolver.isDecimalType(type))) || 
              (2000 == type)) {
              error = true;
            }
            break;
          case STRING: 
            if ((12 != type) && (1 != type) && 
              (66647 != type) && (2000 != type)) {
              // A string also fits codes 92, 91 and 93 unless the expression is an identifier; any
              // other code, such as 4, raises the error.
              if ((NameResolver2.isIdentifier(expr)) || 
                ((92 != type) && (91 != type) && (93 != type))) {
                error = true;
              }
            }
            break;
          }
          if (error) {
            throw Messages.create("", 
              "Can not insert or update the illegal value '{0}' to the column '{1}({2})'.", new Object[] {value.asString((String)null), 
              info.getName(), 
              TypeResolver.toTypeName(type) });
          }
          // Only the first table column with a matching name is checked.
          break;
        }
      }
    }
  }
}
