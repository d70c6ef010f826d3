package RenvaLin;

/** The events of a WebDAV or SharePoint folder listing: each resource, folder, its properties, or a bare path. */
interface ListingCallback {
  void onResource(String path, String contentType, int contentLength, String lastModified, long modified, String resourceType,
      String eTag, String contentEncoding, String contentDisposition, boolean hasChildren, boolean permitted, int exception);

  void onFolder(String path, String contentType, String lastModified, boolean isDirectory, int documentLibrary);

  void onProperties(String path, String contentType, String contentLength, String lastModified, String eTag);

  void onPath(String path);
}
