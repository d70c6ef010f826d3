/*
 * Forwards listing records to the inherited listener as entries while a source is set and not
 * cancelled.
 */
package RenvaLin;

class ListenerAdapter extends ListenerBase implements ListingListener {
    private PathStore source;

    public ListenerAdapter(StorageConnection connection) {
        super(connection);
    }

    public void setSource(PathStore source) {
        this.source = source;
    }

    @Override
    protected boolean isReady() {
        return source != null && !source.isCancelled();
    }

    @Override
    public void onRecord(String path, String name, String relpath, int type, String linktarget, String linkpath, long size, String dateCreated, String group, String owner, boolean readOnly, String extended) {
        if (listener == null || source.deleting)
            return;
        listener.addEntry(name, type == 1, size, linkpath, "");
    }
}
