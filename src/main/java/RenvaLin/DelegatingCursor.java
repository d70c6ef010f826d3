package RenvaLin;

public class DelegatingCursor extends RowCursor
{
    /**
     *
     * @param cursor RowCursor
     */
    public DelegatingCursor(RowCursor cursor) throws ConfigException
    {
	    this.delegate = cursor;
        this.bounds = delegate.bounds.copy();
        bounds.row = bounds.row + 1;
        // moving past the last row: this row is a newly created one
        if (bounds.lastRow < bounds.row)
        {
            created = true;
            bounds.lastRow = bounds.row;
        }
        else
        {
            created = false;
        }
        setCol(bounds.col);
        setRow(bounds.row);
    }

    @Override
    public boolean next() throws ConfigException
    {
        boolean hasnext = super.next();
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
    public void setRow(int row) throws ConfigException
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
    public void setCol(int col) throws ConfigException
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
    public String getField(String name) throws ConfigException
    {
      return delegate.getField(name);
    }

	/**
	 *
	 * @throws ConfigException
	 * @return String
	 */
	@Override
	public String getHeader() throws ConfigException
	{
		return delegate.getHeader();
	}

    @Override
    public String getName() throws ConfigException
    {
        return delegate.getName();
    }


    /**
    *
    * @param name
    * @throws ConfigException
    */
    @Override
    public void onElementStart(String name) throws ConfigException
    {
        super.onElementStart(name);
        delegate.onElementStart(name);
        created = false;
    }

	 /**
    *
    * @param name String
    * @throws ConfigException
    */
    @Override
    public void onElementEnd(String name) throws ConfigException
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
    public void onText(String data) throws ConfigException
    {
        super.onText(data);
        delegate.onText(data);
        created = false;
    }

    /**
     * @param r
     * @param c
     * @throws ConfigException
     */
   @Override
   public void setCell(int r, int c) throws ConfigException
   {
      delegate.setCell(r,c);
   }

   /**
     * @param r
     * @param c
     * @throws ConfigException
     */
   @Override
   public void moveTo(int r, int c) throws ConfigException
   {
      delegate.moveTo(r,c);
   }

   @Override
   public boolean isEmpty()
   {
       return this.created;
   }

    private boolean created;

    private RowCursor delegate;

}
