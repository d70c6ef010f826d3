/*
 * A connection whose result source is a CachingLayer over a StyleContext holding the style sheet
 * given to setStyleSheet; it resolves functions with the default resolver.
 */
package RenvaLin;

public final class DataSourceSession extends ConnectionBase
{
  private ResultSource styleSheet;

  public DataSourceSession(String connectionName)
  {
    super(connectionName);
  }

  public void setStyleSheet(ResultSource value)
  {
    styleSheet = value;
  }

  @Override
  public FunctionResolver createFunctionResolver()
  {
    return new DefaultFunctionResolver();
  }

  @Override
  public ResultSource createResultSource()
  {
    return new CachingLayer(this, new StyleContext(this, styleSheet));
  }
}
