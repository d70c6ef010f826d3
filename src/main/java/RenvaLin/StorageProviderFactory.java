/*
 * Builds file-system sessions for many storage types from a StorageRequest, through one lazily
 * created shared instance. createConnector first checks the requested type against a fixed list.
 * It then asks each provider class in turn whether it claims the type, constructs the first match
 * and wraps it in provider-specific layers. Every result then gets the same outer layers and an
 * optional debug layer. It is stored in the StorageContext before being returned, so the context
 * and the caller hold the same outermost object.
 */
package RenvaLin;

public class StorageProviderFactory
{
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile StorageProviderFactory instance = null;
	private static final Object lock = new Object();

	/**
	 * Gate for createConnector and isSupported: a type missing here is rejected even if a
	 * provider's own list would accept it.
	 */
	private static final StorageType[] supportedProtocols = new StorageType[] { 
			StorageType.AZURE_BLOB, StorageType.AMAZON_S3, StorageType.SHARE_POINT, StorageType.SHARE_POINT_REST,
			StorageType.GOOGLE_DRIVE, StorageType.BOX, StorageType.WASABI, StorageType.DROPBOX, StorageType.FTP,
			StorageType.FTPS, StorageType.SFTP, StorageType.HTTP, StorageType.HTTPS, StorageType.LOCAL_FILE, StorageType.ABFS, 
			StorageType.ABFSS, StorageType.ADL, StorageType.CUSTOM_STREAM, StorageType.ONE_DRIVE, StorageType.GOOGLE_CLOUD_STORAGE,
			StorageType.ORACLE_CLOUD_STORAGE, StorageType.CUSTOM_S3_SERVICE, StorageType.AZURE_FILE, StorageType.IBM_OBJECT_STORAGE,
			StorageType.WEBHDFS, StorageType.WEBHDFSS
};
	private StorageProviderFactory()
	{
		// prohibit
	}
	
	public static StorageProviderFactory getInstance()
	{
		// The unsynchronized check skips the lock once the instance exists. The second check under
		// the lock stops two threads that both saw null from creating two instances.
		if (instance == null)
		{
			synchronized(lock)
			{
				if (instance == null)
				{
					instance  = new StorageProviderFactory();
				}
			}
		}
		return instance;
	}
	
	public FileSystemSession createConnector(StorageRequest storageRequest) throws ProviderException
	{
		// Each call gets a new context tied to this request.
		StorageContext context = new StorageContext(storageRequest);
		return createConnector(storageRequest, context);
	}
	
	public FileSystemSession createConnector(StorageRequest storageRequest, StorageContext context) throws ProviderException {
        FileSystemSession storage = null;
        final StorageType storageType = storageRequest.getStorageType();

        FileSystemSession res = null;

        // Branches are tried in order and the first provider whose supportedTypes contains the
        // type wins. If two providers share a type, reordering the branches changes which one is
        // chosen.
        if (containsProtocol(supportedProtocols, storageType)) 
        {
            if (containsProtocol(AmazonS3Storage.supportedTypes(), storageType)) 
            {
            	// Each wrapper takes the previous res, so the last one assigned is the outermost
            	// and receives calls first.
            	storage = new AmazonS3Storage(storageRequest, context);
            	res = new StorageWrapper(storage, storageRequest);
            	res = new CacheStorage(res, storageRequest);
            }
            else if (containsProtocol(AzureBlobStorage.supportedTypes(), storageType)) 
            {
            	// Here the chain from inside out is provider, StorageWrapper, NodeStorage,
            	// CacheStorage, AdapterStorage, BufferedStorage.
            	storage = new AzureBlobStorage(storageRequest, context);
            	
            	res = new StorageWrapper(storage, storageRequest);
            	res = new NodeStorage(res); 
            	res = new CacheStorage(res, storageRequest); 
            	res = new AdapterStorage(res, storageRequest);
            	res = new BufferedStorage(res);
            }
            else if (containsProtocol(GoogleDriveConnector.supportedTypes(), storageType)) 
            {
            	storage = new GoogleDriveConnector(storageRequest, context);
            	res = new PathStorage(storage, storageRequest);
            }
            else if (containsProtocol(BoxStorage.supportedTypes(), storageType)) 
            {
            	storage = new BoxStorage(storageRequest, context);
            	res = new StorageWrapper(storage, storageRequest);
            	res = new RetryStorage(res, context, storageRequest);
            	res = new BufferedStorage(res);
            }
            else if (containsProtocol(WasabiStorage.supportedTypes(), storageType)) 
            {
            	storage = new WasabiStorage(storageRequest, context);
            	res = new StorageWrapper(storage, storageRequest);
            	res = new RetryStorage(res, context, storageRequest);
            	res = new BufferedStorage(res);
            }
            else if (containsProtocol(FtpStorage.supportedTypes(), storageType)) 
            {
            	storage = new FtpStorage(storageRequest, context);
            	// Used without provider-specific wrappers; only the common outer layers below
            	// apply.
            	res = storage;
            }
            else if (containsProtocol(FtpsStorage.supportedTypes(), storageType)) 
            {
            	storage = new FtpsStorage(storageRequest, context);
            	res = new StorageWrapper(storage, storageRequest);
            	res = new BufferedStorage(res);
            }
            else if (containsProtocol(SftpStorage.supportedTypes(), storageType)) 
            {
            	storage = new SftpStorage(storageRequest, context);
            	res = new StorageWrapper(storage, storageRequest);
            }
            else if (containsProtocol(HttpStorage.supportedTypes(), storageType)) 
            {
            	storage = new HttpStorage(storageRequest, context);
            	res = new PathStorage(storage, storageRequest);
            }
            else if (containsProtocol(HttpsStorage.supportedTypes(), storageType)) 
            {
            	storage = new HttpsStorage(storageRequest, context);
            	res = new StorageWrapper(storage, storageRequest);
            }
            else if (containsProtocol(SharePointProvider.supportedTypes(), storageType)) 
            {
            	storage = new SharePointProvider(storageRequest, context);
                res = new StorageWrapper(storage, storageRequest);
            }
            else if (containsProtocol(LocalFileStorage.supportedTypes(), storageType)) 
            {
            	storage = new LocalFileStorage(storageRequest, context);
            	// As with FTP, only the common outer layers are added.
            	res = storage;
            }
            else if (containsProtocol(OneDriveStorageSource.supportedTypes(), storageType)) 
            {
            	storage = new OneDriveStorageSource(storageRequest, context);
                res = new StorageWrapper(storage, storageRequest);
            }
            else if (containsProtocol(GoogleCloudStorage.supportedTypes(), storageType)) 
            {
            	storage = new GoogleCloudStorage(storageRequest, context);
            	res = new NodeStorage(storage);
            	res = new PathStorage(res, storageRequest);
            	res = new CacheStorage(res, storageRequest, false);
            	res = new BufferedStorage(res);
            }
            else if (containsProtocol(OracleCloudStorage.supportedTypes(), storageType)) 
            {
            	storage = new OracleCloudStorage(storageRequest, context);
            	res = new NodeStorage(storage);
            	res = new PathStorage(res, storageRequest);
            	res = new CacheStorage(res, storageRequest);
            }
            else if (containsProtocol(CustomS3Storage.supportedTypes(), storageType)) 
            {
            	storage = new CustomS3Storage(storageRequest, context);
                res = new StorageWrapper(storage, storageRequest);
            }
            else if (containsProtocol(IbmObjectStorage.supportedTypes(), storageType)) 
            {
            	storage = new IbmObjectStorage(storageRequest, context);
            	res = new NodeStorage(storage);
            	res = new PathStorage(res, storageRequest);
            }
            else if (containsProtocol(AzureFileStorage.supportedTypes(), storageType)) 
            {
            	storage = new AzureFileStorage(storageRequest, context);
            	res = new StorageWrapper(storage, storageRequest);
            }
            else if (containsProtocol(DropboxStorage.supportedTypes(), storageType)) 
            {
            	storage = new DropboxStorage(storageRequest, context);
            	res = new StorageWrapper(storage, storageRequest);
            }
            else if (containsProtocol(WebHdfsStorage.supportedTypes(), storageType)) 
            {
            	storage = new WebHdfsStorage(storageRequest, context);
            	res = new StorageWrapper(storage, storageRequest);
            }
        }
        // res is still null when the type is not in supportedProtocols or no provider claimed it;
        // the error code is the string "500".
        if (res == null) 
        {
            throw new ProviderException("500", "The selected storage source is not supported!");
        }

        // Common layers, inside to outside: ChainedStorage, ValidatingStorage, RetryingInvoker,
        // then whatever StorageDecorator.wrap returns.
        res = new ChainedStorage(res, storageRequest, context);
        res = new ValidatingStorage(res, storageRequest, context);	 
        res = new RetryingInvoker(res, storageRequest, context);	       
        res = StorageDecorator.wrap(res);
        // The debug layer is given both the full chain and the bare provider object.
        if(StorageRequest.debugEnabled) 
            res = new DebugStorage(res, storage);
        // Stores the outermost session, so code holding the context reaches the same layered
        // object the caller gets.
        context.setStorage(res);
        return res;
    }

	public boolean isSupported(String protocol, ConnectionBase connectionBase)
	{
		// Checks only the fixed list and never the providers' supportedTypes, so true here alone
		// does not mean createConnector will find a provider.
		StorageType st = UriSchemes.detectType(protocol, connectionBase);
		return containsProtocol(supportedProtocols, st);
	}

	private boolean containsProtocol(StorageType[] protocols, StorageType storageType)
	{
		for (StorageType potentialSourceOrDestination : protocols) 
		{
			// Enum constants compare by identity; a null type matches no entry and yields false.
			if (storageType==potentialSourceOrDestination)
				return true;
		}
		
		return false;
	}
}
