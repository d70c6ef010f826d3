/*
 * Turns one column of a row into a sequence of values by splitting its text on a delimiter, with a
 * comma as the default. The split waits until the first hasMore call after construction or after a
 * fetching reset. A nested cursor then walks the tokens, and current reads the token that the last
 * hasMore moved to.
 */
package RenvaLin;

/**
 * Splits a column value into repeated values on demand.
 */
class DelimitedValueIterator implements ValueIterator
{
	private EvalRow dataSource;
	private int columnIndex;
	private ScalarExpression delimiter;
	private TokenCursor tokens;
	private boolean loaded;
	
	static class TokenCursor
	{
		private String[] items;
		private int position;
		
		public TokenCursor(String[] items)
		{
			// A null split result becomes a single null token, so an empty column still yields one
			// value, which current reports as the caller's substitute text.
			this.items = items == null ? new String[] { null } : items;
			this.position = -1;
		}
		
		public int size()
		{
			return items.length;
		}
		
		public boolean advance()
		{
			position++;
			return position < size();
		}
		
		public void rewind()
		{
			position = -1;
		}
		
		public String current(String unused)
		{
			if (position < 0 || position >= size())
				return null;
			return items[position] == null ? unused : items[position];			
		}
	}

	public DelimitedValueIterator(EvalRow dataSource, int columnIndex, ScalarExpression delimiter)
	{
		this.dataSource = dataSource;
		this.columnIndex = columnIndex;
		this.delimiter = delimiter;
	}

	/* (non-Javadoc)
	 * @see RenvaLin.ValueIterator#reset(boolean)
	 */
	@Override
	public void reset(boolean fetch) throws Exception
	{
		// Passing false keeps the tokens already split and only rewinds them; passing true makes
		// the next hasMore read and split the column again.
		if (fetch)
			loaded = false;
		if (tokens != null)
			tokens.rewind();
	}

	/* (non-Javadoc)
	 * @see RenvaLin.ValueIterator#hasMore()
	 */
	@Override
	public boolean hasMore() throws Exception
	{
		if (!loaded) split();
		return tokens != null && tokens.advance();
	}

	/* (non-Javadoc)
	 * @see RenvaLin.ValueIterator#current(java.lang.String)
	 */
	@Override
	public String current(String nullValue) throws Exception
	{
		if (tokens != null)
			return tokens.current(nullValue);
		return null;
	}

	/* (non-Javadoc)
	 * @see RenvaLin.ValueIterator#hasDelimiter(RenvaLin.ScalarExpression)
	 */
	@Override
	public boolean hasDelimiter(ScalarExpression delimiter)
	{
		// Compares by reference, so an equal but separate expression does not match.
		return this.delimiter == delimiter;
	}
	
	private String resolveDelimiter() throws Exception
	{
		String delim = ExpressionValues.asString(delimiter);
		if (StringUtil.isEmpty(delim))
			delim = ",";
		return delim;
	}
	
	private void split() throws Exception
	{
		loaded = true;
		String value = (String)dataSource.getValue(columnIndex);
		String delim = resolveDelimiter();
		String[] tks = StringUtil.split(value, delim);
		tokens = new TokenCursor(tks);
	}
	
	
}
