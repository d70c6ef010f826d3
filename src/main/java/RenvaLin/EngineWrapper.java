/*
 * Wraps an IntelHexReader created with this object as its sink, forwarding the reader's message,
 * data and text callbacks to an optional target and turning checked reader errors from evaluation
 * into EngineException.
 */
package RenvaLin;

public class EngineWrapper implements ByteSink2
{
  private IntelHexReader        engine = null;
  private ByteSink2 target = null;

  public EngineWrapper()
  {
    this( null );
  }

  public EngineWrapper( ByteSink2 sink )
  {
    this( sink, null );
  }

  public EngineWrapper( ByteSink2 sink, Object engine )
  {
    target = sink;
    try
    {
      // Without an explicit engine object the wrapper itself is passed as the reader's second
      // argument.
      this.engine = new IntelHexReader( this, ( engine != null ) ? engine : this );
      this.engine.initializing = true;
      this.engine.setDebug( false );
      this.engine.setVerbose( false );
    }
    catch( CompressionException dc ) { }
    this.engine.initializing = false;
  }

  public String translate( String text )
  {
    try
    {
      return engine.evaluate( text );
    }
    catch( CompressionException dc )
    {
      // Wraps the checked exception so callers of translate need no throws clause.
      throw new EngineException( dc );
    }
  }

  @Override
public void onMessage( int type, String text )
  {
    if( target != null )
      target.onMessage( type, text );
  }

  @Override
public void onData( long startAddress, int byteCount, int bitsAtEnd, boolean[] byteData )
  {
    if( target != null )
      target.onData( startAddress, byteCount, bitsAtEnd, byteData );
  }

  @Override
public void onText( String text )
  {
    if( target != null )
      target.onText( text );
  }
}
