package RenvaLin;

import java.util.ArrayList;

class DelegatingFetcher extends FetcherBase
  implements FetchSupport.DataHandler, FetchSupport.StatusHandler, FetchSupport.ResultHandler, FetchSupport.EventHandler
{
  private final EventParser             eventParser;
  private final LogWriter       logger;
  private final ArrayList<String>      boundParams;
  private final StorageConnection context;
  private       StatusForwarder         handler;

  public DelegatingFetcher( StorageConnection storageManager ) throws ConfigException
  {
    context     = storageManager;
    logger      = storageManager.getLogger();
    eventParser = new EventParser( this, storageManager );
    boundParams = FetchSupport.createParams( storageManager );
  }

  @Override
public void notifyStatus( int statusType, String statusText, String attachedData )
  {
    if( handler != null )
      handler.notifyStatus( statusType, statusText, attachedData );
    else
      FetchSupport.reportStatus( context, boundParams, logger, statusType, statusText, attachedData );
  }

  @Override
public void forwardData( byte[] data, String key, String value, String type, boolean[] flags )
  {
    eventParser.parse( data, key, value, type, flags );
  }
}
