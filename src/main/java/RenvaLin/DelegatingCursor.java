package RenvaLin;

/**
 * Cursor that keeps a delegate on the same row and column. Reads, events and row insertion or
 * deletion are forwarded to that delegate.
 */
public class DelegatingCursor extends RowCursor
{
    /**
     *
     * @param cursor RowCursor
     */
    public DelegatingCursor(RowCursor cursor) throws ProviderException
    {
	    this.delegate = cursor;
        this.bounds = delegate.bounds.copy();
        // This cursor starts one row below the delegate's first row.
        bounds.firstRow = bounds.firstRow + 1;
        // moving past the last row: this row is a newly created one
        if (bounds.lastRow < bounds.firstRow)
        {
            created = true;
            bounds.lastRow = bounds.firstRow;
        }
        else
        {
            created = false;
        }
        // These go through the overrides below, so the delegate is moved to the same position.
        setCol(bounds.firstColumn);
        setRow(bounds.firstRow);
    }

    @Override
    public boolean next() throws ProviderException
    {
        boolean hasnext = super.next();
        // After advancing, the delegate is moved to the new column and row.
        this.delegate.setCol(getCol());
        this.delegate.setRow(getRow());
        return hasnext;
    }

   /**
    *
    * @param row int
    * @throws ConfigException
    */
    @Override
    public void setRow(int row) throws ProviderException
    {
      super.setRow(row);
      delegate.setRow(row);
    }

    /**
     *
     * @param col int
     * @throws ConfigException
     */
    @Override
    public void setCol(int col) throws ProviderException
    {
        super.setCol(col);
        delegate.setCol(col);
    }

    /**
     *
     * @param name String
     * @throws ConfigException
     * @return String
     */
    @Override
    public String getField(String name) throws ProviderException
    {
      return delegate.getField(name);
    }

	/**
	 *
	 * @throws ConfigException
	 * @return String
	 */
	@Override
	public String getRichText() throws ProviderException
	{
		return delegate.getRichText();
	}

    @Override
    public String getCellType() throws ProviderException
    {
        return delegate.getCellType();
    }


    /**
    *
    * @param name
    * @throws ConfigException
    */
    @Override
    public void onElementStart(String name) throws ProviderException
    {
        super.onElementStart(name);
        delegate.onElementStart(name);
        // Any element or text event means the row has content, so isEmpty() turns false.
        // Attributes alone do not clear the flag.
        created = false;
    }

	 /**
    *
    * @param name String
    * @throws ConfigException
    */
    @Override
    public void onElementEnd(String name) throws ProviderException
    {
        super.onElementEnd(name);
        delegate.onElementEnd(name);
        created = false;
    }

	 /**
    *
    * @param data String
    * @throws ConfigException
    */
    @Override
    public void onText(String data) throws ProviderException
    {
        super.onText(data);
        delegate.onText(data);
        created = false;
    }

    @Override
    public void onAttribute(String attribute) throws ProviderException
    {
        super.onAttribute(attribute);
        delegate.onAttribute(attribute);
    }

    /**
     * @param r
     * @param c
     * @throws ConfigException
     */
   @Override
   public void insertRows(int r, int c) throws ProviderException
   {
      delegate.insertRows(r,c);
   }

   /**
     * @param r
     * @param c
     * @throws ConfigException
     */
   @Override
   public void deleteRows(int r, int c) throws ProviderException
   {
      delegate.deleteRows(r,c);
   }

   @Override
   public boolean isEmpty()
   {
       // This reports only whether the row was created past the end with no content seen since,
       // not whether cells are blank.
       return this.created;
   }

    private boolean created;

    private RowCursor delegate;

}
