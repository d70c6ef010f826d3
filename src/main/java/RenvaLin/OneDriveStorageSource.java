/*
 * Browses and downloads OneDrive items over the Microsoft Graph REST API using a bearer token from
 * the storage connection. Paths under a virtual "SharedWithMe" folder are resolved by listing the
 * items shared with the user and taking the drive ID of the entry whose name matches the first
 * path segment; that ID and an optional item ID stored as extra info on a FileEntry2 decide which
 * Graph URL is built. Listings follow next-page links until none remain, and ItemCollector turns
 * each JSON item into a FileEntry2. The last download transfer is kept so close and cancel can act
 * on it.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Iterator;

public class OneDriveStorageSource implements FileSystemSession
{
  private final StorageConnection manager;
  private final        StorageContext statPrinter;
  private HttpTransfer      connection;

  public OneDriveStorageSource( StorageConnection storageManager, StorageContext statPrinter ) throws ProviderException
  {
    manager            = storageManager;
    this.statPrinter = statPrinter;

    if( storageManager != null )
    {
      // Tells the settings where Graph error responses carry the message and the code.
      String[] errorMessagePointer = new String[] { "/json/error/message" };
      String[] errorCodePointer = new String[] { "/json/error/code" };

      StringUtil.setErrorPaths( storageManager.getSettings(), errorMessagePointer, errorCodePointer );
    }
  }

  @Override
public void download( FileEntry2 fileEntry ) throws ProviderException
  {
    FileEntry2 resolvedEntry = resolveSharedPath( fileEntry );

    HttpRequestConfig msg = new HttpRequestConfig( manager.getSettings(), manager.getLogger() );
    // Stored in a field so close and cancel reach the running download.
    connection = new HttpTransfer( msg );

    msg.setAuthorization( "Bearer " + manager.getProperty( "token" ) );
    msg.setTimeout( 10000000 );
    // Appending /content asks Graph for the file bytes rather than its metadata.
    msg.setUrl( buildUrl( resolvedEntry ) + "/content" );

    connection.setCallback( statPrinter );
    HttpCaller.call( manager, connection, "GET" );
  }

  @Override
public FileList list( FileEntry2 dir ) throws ProviderException
  {
    FileList folderList = ConnectionStrings.createFileFilter( manager );

    // Three cases: the SharedWithMe folder itself lists only shared items; an empty path lists the
    // shared items followed by the root children of the user's drive; a path under SharedWithMe
    // without a drive ID is first rebased onto the shared drive.
    if( !StringUtil.equalsIgnoreCase( dir.getPath(), "SharedWithMe" ) &&
        !StringUtil.equalsIgnoreCase( dir.getPath(), "SharedWithMe/" ) )
    {
      if( StringUtil.isEmpty( dir.getPath() ) )
        folderList.addAll( listSharedWithMe() );
      else if( dir.getPath().startsWith( "SharedWithMe/" ) && StringUtil.isEmpty( dir.getExtraInfo( "DriveId" ) ) )
      {
        // For example "SharedWithMe/Team/Docs" becomes "Team/Docs" and the drive ID is taken from
        // the shared item named "Team".
        dir = new FileEntry2( StorageType.ONE_DRIVE, stripFirstSegment( dir.getPath() ) );
        String sharedId = findSharedDriveId( dir );

        dir.putExtraInfo( "DriveId", sharedId );
        dir.putExtraInfo( "IsSharedResource", "true" );

        if( StringUtil.isEmpty( sharedId ) )
          return ConnectionStrings.createFileFilter( manager );
        dir.putExtraInfo( "DriveId", sharedId );
        dir.putExtraInfo( "IsSharedResource", "true" );
      }

      folderList.addAll( listChildren( dir )  );
    }
    else
      folderList.addAll( listSharedWithMe() );

    return folderList;
  }

  @Override
public void close()
  {
    if( statPrinter != null ) statPrinter.complete();
    if( connection != null ) connection.close();
  }

  @Override
public void cancel()
  {
    if( statPrinter != null ) statPrinter.cancel();
    if( connection != null ) connection.cancel();
  }

  public static StorageType[] supportedTypes()
  {
    return new StorageType[] { StorageType.ONE_DRIVE };
  }

  private FileEntry2 resolveSharedPath( FileEntry2 fileEntry ) throws ProviderException
  {
    // Same rebasing as in list, but an unmatched shared folder is an error here since there is
    // nothing to download.
    if( fileEntry.getPath().startsWith( "SharedWithMe/" ) && StringUtil.isEmpty( fileEntry.getExtraInfo( "DriveId" ) ) )
    {
      fileEntry = new FileEntry2( StorageType.ONE_DRIVE, stripFirstSegment( fileEntry.getPath() ) );
      String sharedId = findSharedDriveId( fileEntry );

      if( StringUtil.isEmpty( sharedId ) )
        throw new ValidationException( "Unable to find the drive ID of the shared resource: " +
                                       fileEntry.getPath() );
      fileEntry.putExtraInfo( "DriveId", sharedId );
    }
    return fileEntry;
  }

  private ArrayList<FileEntry2> listChildren( FileEntry2 parent ) throws ProviderException
  {
    String start = buildUrl( parent ) + "/children";
    ItemCollector processor = new ItemCollector( StringUtil.toBoolean( parent.getExtraInfo( "IsSharedResource" ), false ),
                                                 parent.getPath() );

    // An empty next link returned by fetchPage ends the paging loop; items accumulate in the one
    // collector.
    while( !StringUtil.isEmpty( start ) )
      start = fetchPage( manager, start, "/json/value", processor );

    return processor.getItems();
  }

  private ArrayList<FileEntry2> listSharedWithMe() throws ProviderException
  {
    String start = "https://graph.microsoft.com/v1.0/me/drive/sharedWithMe";
    ItemCollector processor = new ItemCollector( true, null );

    while( !StringUtil.isEmpty( start ) )
      start = fetchPage( manager, start, "/json/value", processor );

    return processor.getItems();
  }

  /**
   * Compares the first path segment, ignoring case, with the names of the shared items and returns
   * the first match's DriveId, or null when no name matches.
   */
  private String findSharedDriveId( FileEntry2 fileEntry ) throws ProviderException
  {
    String firstDir = StringUtil.split( fileEntry.getPath(), "/" )[0];

    ArrayList<FileEntry2> sharedItems = listSharedWithMe();
    String sharedId = null;

    Iterator<FileEntry2> it = sharedItems.iterator();

    while( it.hasNext() )
    {
      FileEntry2 fe = it.next();

      if( StringUtil.equalsIgnoreCase( fe.getName(), firstDir ) )
      {
        sharedId = fe.getExtraInfo( "DriveId" );
        break;
      }
    }

    return sharedId;
  }

  // Fetches one page of items and returns the link to the next page, if any.
  private static String fetchPage( StorageConnection storageManager, String pageUrl,
                                   String entryListPath, ResponseHandler responseHandler ) throws ProviderException
  {
    HttpRequestConfig request = new HttpRequestConfig( storageManager.getSettings(), storageManager.getLogger() );

    request.setUrl( pageUrl );
    request.setAuthorization( "Bearer " + storageManager.getSettings().get( "token" ) );
    request.setContentType( "application/json" );
    request.setAccept( "application/json" );

    // The whole response body is fetched before parsing; the parser hands each element under
    // entryListPath to the handler and returns the odata.nextLink value.
    String response = HttpCaller.call( storageManager, new HttpTransfer( request ), "GET"  );
    PagedResponseReader parser = new PagedResponseReader( storageManager.getContext() );

    parser.setNextLinkPath( "/json/[@odata.nextLink]" );
    parser.setStrict( false );
    parser.setItemsPath( entryListPath );
    parser.setHandler( responseHandler );

    parser.setBody( response );
    return parser.read();
  }

  /**
   * A drive ID with an item ID addresses the item directly; a drive ID alone addresses a path in
   * that drive; with neither, the path is taken in the signed-in user's own drive. An empty path
   * maps to root, otherwise the path form ends with a colon, e.g. DriveId "d1" and path
   * "Team/Docs" give .../drives/d1/root:/team/docs:.
   */
  private static String buildUrl( FileEntry2 resource )
  {
    String url = null;
    String path = resource.getPath();

    if( !StringUtil.isEmpty( resource.getExtraInfo( "DriveId" ) ) &&
        !StringUtil.isEmpty( resource.getExtraInfo( "ResourceId" ) ) )
      url = "https://graph.microsoft.com/v1.0/drives/" + resource.getExtraInfo( "DriveId" ) + "/items/" +
            resource.getExtraInfo( "ResourceId" );
    else if( !StringUtil.isEmpty( resource.getExtraInfo( "DriveId" ) ) )
      url = "https://graph.microsoft.com/v1.0/drives/" + resource.getExtraInfo( "DriveId" ) + "/" +
            ( StringUtil.isEmpty( path ) ? "root" : ( toRootPath( path ) + ":" ) );
    else
    {
      StorageConnection.debugLog( "OneDriveStorageSource".concat( "." ).concat( "DRIVE_ID_EXTRA_INFO" ).concat( " or/and " ).concat( "OneDriveStorageSource" ).concat( "." ).concat( "RESOURCE_ID_EXTRA_INFO" ).concat( " is missing. Ensure that you are using " ).concat( "StorageNode(Storage storageSourceType, String absolutePath, Hashtable extraInfo)" ).concat( " as the " ).concat( "StorageNode" ).concat( "'s constructor" ) );
      url = "https://graph.microsoft.com/v1.0/me/drive/" + ( StringUtil.isEmpty( path ) ? "root" :
                                                             ( toRootPath( path ) + ":" ) );
    }
    return url;
  }

  private static String toRootPath( String path )
  {
    // Lower-cased and split on slashes; empty segments are dropped and each remaining one is
    // URL-encoded, so "/A//B/" becomes "root:/a/b".
    path = path.toLowerCase();
    StringBuilder b = new StringBuilder( "root:" );
    String[] parts = StringUtil.split( path, "/" );

    for( int i = 0; i < parts.length; i++ )
      if( !StringUtil.isEmpty( parts[i] ) )
        b.append( "/" ).append( StringUtil.urlEncode(parts[i], true) );

    return b.toString();
  }

  private String stripFirstSegment( String path )
  {
    // With no slash, indexOf is -1 and the whole path is returned.
    return path.substring( path.indexOf( "/" ) + 1 );
  }

  /**
   * Collects one FileEntry2 per JSON item; paths are built under the listed directory, and items
   * from a shared listing are tagged as shared.
   */
  class ItemCollector implements ResponseHandler
  {
    private final boolean sharedWithMe;
    private final ArrayList<FileEntry2> items = new ArrayList<FileEntry2>();
    private String uriSeperatedRoot;

    public ItemCollector( boolean isSharedWithMe, String dirPath )
    {
      sharedWithMe = isSharedWithMe;
      uriSeperatedRoot = StringUtil.defaultIfEmpty( dirPath, "" );

      // A trailing slash is ensured, so "Docs" yields "Docs/name", while a null or empty path
      // yields "/", for which the bare name is used.
      if( !uriSeperatedRoot.endsWith( "/" ) )
        uriSeperatedRoot += "/";
    }

    // ResponseHandler interface
    @Override
  public void handle( Connection2 item ) throws ProviderException
    {
      AttributeReader odc = item.getProperties();

      String name  = odc.get( "name" );
      // Shared items carry their drive ID under remoteItem when parentReference has none.
      String driveId = StringUtil.defaultIfEmpty( odc.get( "parentReference.driveId" ),
                                         odc.get( "remoteItem.parentReference.driveId" ) );

      String path = !StringUtil.equalsIgnoreCase( uriSeperatedRoot, "/" ) ? uriSeperatedRoot + name : name;
      boolean noChildCount = StringUtil.isEmpty( odc.get( "folder.childCount" ) );

      // Only items without folder.childCount get the SharedWithMe prefix in a shared listing, so
      // folders keep their plain path.
      if( sharedWithMe && noChildCount )
        path = "SharedWithMe/" + path;

      // Missing timestamps are stored as -1; present ones are parsed into milliseconds.
      long lastModified = !StringUtil.isEmpty( odc.get( "lastModifiedDateTime" ) ) ? CalendarDate.parse(
          odc.get( "lastModifiedDateTime" ) ).toMillis() : -1;
      long created = !StringUtil.isEmpty( odc.get( "createdDateTime" ) ) ? CalendarDate.parse(
          odc.get( "createdDateTime" ) ).toMillis() : -1;

      FileEntry2 fileEntry2 = new FileEntry2( StorageType.ONE_DRIVE, path, name, noChildCount, lastModified, created );

      fileEntry2.putExtraInfo( "DriveId", driveId );
      fileEntry2.putExtraInfo( "ResourceId", odc.get( "Id" ) );

      if( sharedWithMe )
        fileEntry2.putExtraInfo( "IsSharedResource", "true" );
      items.add( fileEntry2 );
    }

    public ArrayList<FileEntry2> getItems()
    {
      return items;
    }
  }
}
