package RenvaLin;

/**
 * Where a data source lives, as told by the prefix of its URI (UriSchemes)
 * or by the ConnectionType property.
 */
public enum StorageType {
  UNKNOWN,
  LOCAL_FILE,
  CUSTOM_STREAM,
  HTTP,
  HTTPS,
  FTP,
  FTPS,
  SFTP,
  WEBHDFS,
  WEBHDFSS,
  AMAZON_S3,
  CUSTOM_S3_SERVICE,
  WASABI,
  ORACLE_CLOUD_STORAGE,
  IBM_OBJECT_STORAGE,
  GOOGLE_CLOUD_STORAGE,
  GOOGLE_DRIVE,
  BOX,
  DROPBOX,
  ONE_DRIVE,
  SHARE_POINT,
  SHARE_POINT_REST,
  AZURE_BLOB,
  AZURE_FILE,
  ADL,
  ABFS,
  ABFSS
}
