package RenvaLin;

import java.util.Hashtable;
import java.util.List;

/**
 * Paging result Provider.
 */
class ResultPager extends AbstractPagedResult
{
	/**
	 * currentToken is the token of the page last fetched. nextToken is the head of the queue, or
	 * the token last added.
	 */
	private String currentToken = null;
	// cache column
	private String[] columns;
	
	private Thread fetchThread = null;
	private Exception fetchException;
	private PageCache pageCache;
	private ConnectionBase options;
	
	private int timeoutMillis;
	private boolean firstPage;
	private String nextToken;
	private Selector session;
	
	public ResultPager(ResponseProvider responseProvider, ConnectionBase optionParams, Connection2 connection,  
		Hashtable connectionProperties, Row row, Selector session, Object factory, int columnCount) throws ProviderException
	{
		super(responseProvider, optionParams, connection, connectionProperties, row, session, factory, columnCount);
		
		this.session = session;
		this.options = optionParams;
		
		//Initialize the page cache using the max page count from the configuration, or a default of 15.
		pageCache = new PageCache(options.getInt(Capability.PageBufferMaxPages, 15), optionParams);
		// Timeout is given in seconds. "30" gives 30000 ms; a missing, zero or negative value
		// gives -1.
		timeoutMillis = StringUtil.toInt(options.get("Timeout"), -1) * 1000;
		timeoutMillis = timeoutMillis <= 0 ? -1 : timeoutMillis;
		
		firstPage = true;
		// initPageCache reads this.session and options, so it must run after both are assigned.
		initPageCache();
	}

	@Override
    public boolean hasNext() throws Exception 
	{
		//Method has no real implementation, so just throw an exception.
		throw new ProviderException("", Messages.translate("Feature is not supported."));
	}
	
	public PageCache getPageCache()
	{
		return pageCache;
	}
	
    @Override
	public String getCurrentToken() throws Exception
	{
        return currentToken;
	}
	
	@Override
	public void addToken(String token)
	{
		//Ignore any null or empty tokens.
		if(StringUtil.isEmpty(token))
			return;
		
		//If the token equals the last one added, ignore it.
		if(StringUtil.isEmpty(nextToken) || !nextToken.equals(token))
		{
			tokenQueue.add(token);
			nextToken = token;
		}
	}
	
    @Override
	public void close() throws Exception
	{
		try
		{
			// Interrupt the fetch thread if we're shutting down.
			if(fetchThread != null)
				fetchThread.interrupt();
		}
		finally
		{
			super.close();
		}
	}
	
	public void startFetching()
	{
		// Starts at most once. As a daemon it does not keep the JVM running.
		if(fetchThread == null)
		{
			fetchThread = new FetchThread();
			fetchThread.setDaemon(true);
			fetchThread.start();
		}
	}
	
	public Exception getFetchException()
	{
		return fetchException;
	}
	
	@Override
	protected List<AttributeReader> fetch() throws Exception
	{
		//The fetch() method should never be called directly for paged implementations.  This method will
		// throw an exception in order to enforce this.
		throw new ProviderException("", Messages.translate("Feature is not supported."));
	}
	
	private boolean hasPendingTokens()
	{
		if(tokenQueue.size() > 0)
			return true;
		
		return false;
	}
	
	private void fetchPage() throws Exception
	{
		String token = null;
		if(tokenQueue.size() > 0)
			token = tokenQueue.removeFirst();
		
		Hashtable connectionProperties;
		// With no token, the shared properties are used as they are. Otherwise a copy gets
		// rows@next, leaving properties unchanged.
		if(StringUtil.isEmpty(token))
			connectionProperties = properties;
		else
		{
			connectionProperties = copyProperties(properties);
			connectionProperties.put("rows@next", token);
			currentToken = token;
		}
		
		// lastFetchTime 0 marks the first fetch, when rowCount starts from 0.
		if(lastFetchTime == 0)
		{
			lastFetchTime = System.currentTimeMillis();
			rowCount = 0;
		}
		
		ResultProvider provider = null;
		provider = responseProvider.createProvider(connection, row, connectionProperties);
		configureProvider(options, provider);
		List rows = provider.fetchResults();

		rowCount += rows.size();
		if(rows.size() > 0)
		{
			//Fill the cache with data from these rows.
			fillPage(pageCache, rows);

			//Confirm if a new token has been received
			token = ((AttributeReader)rows.get(rows.size() - 1)).get("rows@next");
			if(!StringUtil.isEmpty(token))
			{
				if(StringUtil.isEmpty(currentToken) || !currentToken.equals(token))
					tokenQueue.add(token);
			}
		}

		// Tokens from the state store's tokenlist are appended on every page fetch.
		if(connection.getAttribute("statestore")!=null)
		{
			TokenList tokens = (TokenList)((StoreAccess)connection.getAttribute("statestore")).get("tokenlist");
			if(tokens != null)
			{
				String[] tokenArr = tokens.getTokens();
				for(int i = 0; i < tokenArr.length; i++)
				{
					tokenQueue.add(tokenArr[i]);
				}
			}
		}
		
		if(tokenQueue.size() > 0)
			nextToken = tokenQueue.get(0);
		else
			nextToken = null;
		
		// The queue head and this page's row count are reported to ConfigValidator.
		recordToken(nextToken, rows.size());
		
		lastFetchTime = System.currentTimeMillis();
		firstPage = false;
	}
	
	private void initPageCache()
	{
		// obtain the pagesize in feature template, if exist, then init pageCache.
		// if not, then remains the default value.
		String pageSize = options.get("PageSize");

		// If PageSize is absent, the cache keeps its defaults. Any failure here, including a
		// non-numeric value, is swallowed and leaves columns null for fillPage. Cache size is rows
		// × columns: PageSize 100 with 5 columns gives 500.
		if (pageSize!=null)
		{
			try {
				// its ok if the pageSize property can't be converted to integer
				int pageSizeInt = new Integer(pageSize);
				// if the selector is an update/insert/delete statement, the only column 
				// we return is the AffectRows. 
				if(((ArgumentList)this.session.getStatement()).getType() == StatementType.SELECT)
				{
					columns = selectColumns();
				}else{
					columns =  new String[] {"AffectRows"}; 
				}

				pageCache.configure(pageSizeInt * columns.length, columns);
			}catch (Exception ee)
			{
				;
			}
		}
	}

	private String[] selectColumns()
	{		
		ColumnList defs = ((ArgumentList)session.getStatement()).getNode().getColumns();
		String[] cols = new String[defs.size()];
		for(int i = 0; i < defs.size(); i++)
		{
			cols[i] = ((Column)defs.get(i)).getName();
		}
		return cols;
	}

	private void fillPage(PageCache pageBuffer, List<AttributeReader> rows) throws ProviderException
	{
		if(columns == null)
		{
			// Resolved once, when initPageCache did not set columns; the existing page size is
			// kept.
			columns = ((ArgumentList)session.getStatement()).getType() == StatementType.SELECT ? selectColumns() : new String[] {"AffectRows"};
			pageBuffer.configure(pageBuffer.getPageSize(), columns);
		}
		Page buffer = pageBuffer.newPage();
		
		for(AttributeReader row : rows)
		{
			buffer.newRow();
			// use the cached column names
			for(int i = 0; i < columns.length; i++)
			{
				String o = row.get(columns[i]);
				// A missing attribute is stored as null.
				buffer.setValue(i,o == null ? null : o.toString());
			}
		}
		
		pageBuffer.addPage(buffer);
	}

	private void recordToken(String token, int recordCount)
	{
		ConfigValidator.recordPage(options, token, recordCount, lastFetchTime);			
	}
	
	class FetchThread extends Thread
	{
		@Override
		public void run()
		{
			try 
			{
				// The first page is fetched even with an empty queue, then more while tokens
				// remain.
				while(firstPage || hasPendingTokens()) 
				{
					fetchPage();
				}
			}
			catch (Exception e) 
			{
				// A KeyNotFoundException cause goes to suppressedException unless
				// ThrowsKeyNotFound is set. Every other error is exposed through
				// getFetchException.
				if ( StringUtil.isCausedBy( e, KeyNotFoundException.class ) && 
					 !options.getBoolean ( "ThrowsKeyNotFound", false ) )
				{
					suppressedException = e;
				}
				else
				{
					fetchException = e;
				}
			}finally{
				// Runs on success, error and interrupt alike.
				pageCache.finish();
			}
		}
	}
}
