package RenvaLin;

/** Takes the directory records of a remote file system listing (type 1 is a folder). */
interface ListingListener {
  void onRecord(String path, String name, String relpath, int type, String linktarget, String linkpath, long size,
      String dateCreated, String group, String owner, boolean readOnly, String extended);
}
