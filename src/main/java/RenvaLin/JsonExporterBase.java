package RenvaLin;

/**
 * JsonExporterBase does special rendering for tabled
 * data.
 */
public class JsonExporterBase extends AbstractExporter
{
  /**
   * Constructor
   * @exception ProviderException when problems occur.
   */
  public JsonExporterBase() throws ProviderException
  {
    super();
  }

  /**
   * Constructor
   * @param connection the connection session
   * @exception ProviderException when problems occur.
   */
  public JsonExporterBase(Connection2 connection) throws ProviderException
  {
    super(connection);
  }

  /**
   * Constructor
   * @param connection The connection instance.
   * @param attemptMetaConnect Whether to try the meta data connection or not.
   * @exception ProviderException when problems occur.
   */
  public JsonExporterBase(Connection2 connection, boolean attemptMetaConnect)
    throws ProviderException
  {
    super(connection,attemptMetaConnect);
  }

  @Override
  public void writeText(String txt)
  {
    queryWriter.writeText(txt);
  }

  /* (non-Javadoc)
   * @see AbstractExporter#initialize(Connection2)
   */
  @Override
  public void initialize(Connection2 connection) throws ProviderException
  {
    if ( queryWriter == null )
    {
      queryWriter = new JsonRecordReader(connection);
    }
    queryWriter.setHeaderEnabled(true);
    queryWriter.setQuoteStrings(false);
    loadOpSettings(connection);
    if ( subRepeatElements.size() == 1 )
    {
      queryWriter.setSubRepeatElement(subRepeatElements.get(0));
    }
    else
    {
      queryWriter.setSubRepeatElements(subRepeatElements);
    }
    queryWriter.setAggregateNames(aggregateNames);
    queryWriter.setDelimitedNames(delimitedNames);
  }

  @Override
  public void writeObject(Object obj)
  {
    if ( obj == null ) return;
    if(obj instanceof ResultHandler2)    {
      queryWriter.addResultHandler((ResultHandler2)obj);
    }

  }

  /* (non-Javadoc)
   * @see AbstractExporter#start()
   */
  @Override
  public void start() throws ProviderException
  {
    if ( repeatElementXpaths.size() == 1 )
    {
      String xpath = repeatElementXpaths.get(0);
      queryWriter.writeElements(elementNames,xpath,true);
    }
    else
    {
      queryWriter.writeElements(elementNames,repeatElementXpaths,true);
    }
  }

  /* (non-Javadoc)
   * @see AbstractExporter#writeChars(char[], int, int)
   */
  @Override
  public void writeChars(char[] c, int offset, int len)
    throws Exception
  {
    queryWriter.writeChars(c,offset,len);
  }

  /* (non-Javadoc)
   * @see AbstractExporter#finish()
   */
  @Override
  public void finish() throws ProviderException
  {
    depth = queryWriter.getDepth();
    if ( queryWriter != null ) queryWriter.finish();
  }

  public JsonRecordReader queryWriter;
}
