/*
 * Receives events for a storage connection: status key-value events go to a ChangeEventSink when
 * one is set, otherwise to AzureHelper.reportStatus with options loaded once at construction.
 */
package RenvaLin;

import java.util.ArrayList;

class DelegatingFetcher extends FetcherBase
  implements AzureHelper.DataHandler, AzureHelper.StatusHandler, AzureHelper.EndHandler, AzureHelper.LogHandler
{
  private final BlobUploader            eventParser;
  private final LogWriter       logger;
  private final ArrayList<String>      boundParams;
  private final StorageConnection context;
  private       ChangeEventSink         handler;

  public DelegatingFetcher( StorageConnection storageManager ) throws ConfigException
  {
    context     = storageManager;
    logger      = storageManager.getLogger();
    eventParser = new BlobUploader( this, storageManager );
    // Loaded once here; a ConfigException from loading aborts construction.
    boundParams = AzureHelper.loadExtraOptions( storageManager );
  }

  @Override
public void onKeyValue( int statusType, String statusText, String attachedData )
  {
    if( handler != null )
      handler.onKeyValue( statusType, statusText, attachedData );
    else
      AzureHelper.reportStatus( context, boundParams, logger, statusType, statusText, attachedData );
  }

  @Override
public void onBinaryChunk( byte[] data, String key, String value, String type, boolean[] flags )
  {
    // Binary chunks bypass the handler and always go to the uploader built around this fetcher.
    eventParser.upload( data, key, value, type, flags );
  }
}
