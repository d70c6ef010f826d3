/*
 * Wraps a ResultSource, forwards calls to it and retries them after certain failures. Most calls
 * first tag their kind with beginCall. If the delegate throws a ProviderException whose cause
 * chain includes RetryableException while getRetryCount is nonzero, the wrapper refreshes the
 * connection and calls the same method again recursively; the recursion ends only when
 * getRetryCount reaches zero or a call succeeds. With no delegate, metadata methods return empty
 * arrays, hasMore returns true, and the rest return null or do nothing. getPrimaryKeys,
 * getIndexInfo, prepare, getLink, setListener and flushBuffer forward without beginCall or retry.
 */
package RenvaLin;

public final class RetryingWrapper extends AbstractWrapper implements ConnectionHolder, CatalogAware, ResultSource {
  /**
   * A null delegate is allowed, and each method checks for it before forwarding.
   */
  private ResultSource delegate;

  public RetryingWrapper(ConnectionBase props, ResultSource keep) {
    super(props);
    this.delegate = keep;
  }

  @Override
  public boolean hasMore() throws Exception {
    beginCall(CallTypes.CALL_TABLE_META);
    try {
      if (this.delegate != null) {
        return this.delegate.hasMore();
      }
      return true;
    } catch (ProviderException ex) {
      // retry the call after refreshing the connection while retries remain
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        // The connection is refreshed before the recursive call, and that call runs beginCall
        // again.
        refreshConnection();
        return hasMore();
      }

      // Failures that are not retryable, or that occur once the retry count is zero, propagate
      // unchanged.
      throw ex;
    }
  }

  @Override
  public void setAutoCommit(boolean newMode)
          throws Exception {
    beginCall(CallTypes.CALL_TABLE_META);
    try {
      if (this.delegate != null)
        this.delegate.setAutoCommit(newMode);
    } catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        // A failure in the retry goes through the same test inside the recursive call.
        setAutoCommit(newMode);
      } else {
        throw ex;
      }

    }

  }

  @Override
  public void reset()
          throws Exception {
    beginCall(CallTypes.CALL_TABLE_META);
    try {
      if (this.delegate != null)
        this.delegate.reset();
    } catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        reset();
      } else {
        throw ex;
      }

    }

  }

  @Override
  public void close()
          throws Exception {
    beginCall(CallTypes.CALL_TABLE_META);
    try {
      if (this.delegate != null)
        this.delegate.close();
    } catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        close();
      } else {
        throw ex;
      }

    }

  }

  @Override
  public ResultSource getDelegate()
          throws Exception {
    return this.delegate;
  }

  @Override
  public void seek(int offset) throws Exception {
    beginCall(CallTypes.CALL_TABLE_META);
    try {
      if (this.delegate != null)
        this.delegate.seek(offset);
    } catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        seek(offset);
      } else {
        throw ex;
      }

    }

  }

  @Override
  public void setListener(Row listener) throws Exception {
    if (this.delegate != null) this.delegate.setListener(listener);
  }

  /**
   * Does nothing, and the delegate is not cleaned up here.
   */
  @Override
  public void cleanup() throws Exception { }

  @Override
  public NameList[] getCatalogs() throws Exception {
    beginCall(CallTypes.CALL_TABLE_META);
    try {
      if (this.delegate != null) {
        return this.delegate.getCatalogs();
      }
      // Returns an empty array rather than null when there is no delegate, so callers can iterate
      // the result directly.
      return new NameList[0];
    }
    catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        return getCatalogs();
      }

      throw ex;
    }
  }

  @Override
  public Schema[] getSchemas(String catalogName) throws Exception {
    beginCall(CallTypes.CALL_TABLE_META);
    try {
      if (this.delegate != null) {
        return this.delegate.getSchemas(catalogName);
      }
      return new Schema[0];
    }
    catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        return getSchemas(catalogName);
      }

      throw ex;
    }
  }

  @Override
  public TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] filter)
          throws Exception {
    beginCall(CallTypes.CALL_TABLE_META);
    try {
      if (this.delegate != null) {
        return this.delegate.getTables(catalogName, schemaName, tableName, filter);
      }
      return new TableInfo[0];
    }
    catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        return getTables(catalogName, schemaName, tableName, filter);
      }

      throw ex;
    }
  }

  @Override
  public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnFilter)
          throws Exception {
    beginCall(CallTypes.CALL_TABLE_META);
    try {
      if (this.delegate != null) {
        return this.delegate.getColumns(catalogName, schemaName, tableName, columnFilter);
      }

      return new ColumnInfo[0];
    }
    catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        return getColumns(catalogName, schemaName, tableName, columnFilter);
      }

      throw ex;
    }
  }

  @Override
  public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName)
          throws Exception
  {
    // Unlike the catalog, schema and table methods, this returns null when there is no delegate.
    if (this.delegate != null) {
      return this.delegate.getPrimaryKeys(catalogName, schemaName, tableName);
    }

    return null;
  }

  @Override
  public IndexInfo[] getIndexInfo(String catalogName, String schemaName, String tableName, int metaDataType)
          throws Exception {
    if (this.delegate != null) {
      return this.delegate.getIndexInfo(catalogName, schemaName, tableName, metaDataType);
    }
    return null;
  }

  @Override
  public ProcedureInfo[] getProcedures(String catalogName, String schemaName, String procName)
          throws Exception {
    beginCall(CallTypes.CALL_TABLE_META);
    try {
      if (this.delegate != null) {
        return this.delegate.getProcedures(catalogName, schemaName, procName);
      }
      return new ProcedureInfo[0];
    }
    catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        return getProcedures(catalogName, schemaName, procName);
      }

      throw ex;
    }
  }

  @Override
  public PrivilegeInfo[] getPrivileges(String catalogName, String schemaName, String tableName)
          throws Exception {
    beginCall(CallTypes.CALL_TABLE_META);
    try {
      if (this.delegate != null) {
        return this.delegate.getPrivileges(catalogName, schemaName, tableName);
      }
      return new PrivilegeInfo[0];
    }
    catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        return getPrivileges(catalogName, schemaName, tableName);
      }

      throw ex;
    }
  }

  @Override
  public RowIdInfo[] getBestRowIdentifier(String catalogName, String schemaName, String tableName)
          throws Exception {
    beginCall(CallTypes.CALL_TABLE_META);
    try {
      if (this.delegate != null) {
        return this.delegate.getBestRowIdentifier(catalogName, schemaName, tableName);
      }
      return new RowIdInfo[0];
    }
    catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        return getBestRowIdentifier(catalogName, schemaName, tableName);
      }

      throw ex;
    }
  }

  @Override
  public Row prepare(Selector filterer) throws Exception
  {
    if (this.delegate != null) {
      return this.delegate.prepare(filterer);
    }

    return null;
  }

  @Override
  public Link getLink(Row use)
          throws Exception {
    if (this.delegate != null) {
      return this.delegate.getLink(use);
    }
    return null;
  }

  @Override
  public EvalRow execute(Row parentRow, FieldSpec f, int index)
          throws Exception {
    // Data calls are tagged CALL_TABLE_DATA instead of CALL_TABLE_META.
    beginCall(CallTypes.CALL_TABLE_DATA);
    try {
      if (this.delegate == null) return null;
      EvalRow fieldRow = this.delegate.execute(parentRow, f, index);
      // Each returned row is given this wrapper, not the delegate, as its source.
      if (fieldRow != null) fieldRow.setSource(this);
      return fieldRow;
    }
    catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        return execute(parentRow, f, index);
      }

      throw ex;
    }
  }

  @Override
  public void startWrite()
          throws Exception {
    beginCall(CallTypes.CALL_TABLE_DATA);
    try {
      if (this.delegate != null)
        this.delegate.startWrite();
    } catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        startWrite();
      } else {
        throw ex;
      }

    }

  }

  @Override
  public void finishWrite()
          throws Exception {
    // finishWrite uses the default call tag rather than a data or metadata tag.
    beginDefaultCall();
    try {
      if (this.delegate != null)
        this.delegate.finishWrite();
    } catch (ProviderException ex) {
      if ((StringUtil.isCausedBy(ex, RetryableException.class)) && (getRetryCount() != 0)) {
        refreshConnection();
        finishWrite();
      } else {
        throw ex;
      }

    }

  }

  @Override
  public void flushBuffer()
          throws Exception {
    if (this.delegate != null)
      this.delegate.flushBuffer();
  }

  @Override
  public void ensureAuthenticated(Object caller) throws Exception {
    // The OAuth check is skipped only when the _nextpage_ensureoauth property reads as false; a
    // missing value counts as true through the default.
    if (StringUtil.toBoolean(getProperty("_nextpage_ensureoauth"), true)) ensureOAuth();
  }

  @Override
  public void setCatalog(String newCatalog)
          throws Exception {
    // Has no retry; it forwards only when the delegate also implements CatalogAware and otherwise
    // does nothing after beginCall.
    beginCall(CallTypes.CALL_TABLE_DATA);
    if ((this.delegate instanceof CatalogAware)) {
      CatalogAware ca = (CatalogAware)this.delegate;
      ca.setCatalog(newCatalog);
    }
  }
}
