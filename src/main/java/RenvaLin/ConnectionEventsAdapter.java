package RenvaLin;

/**
 * Event adapter: every document and connection event is accepted and ignored,
 * so a subclass overrides only the events it cares about (see UrlEncoder).
 */
public abstract class ConnectionEventsAdapter implements ConnectionEvents {

    public void onBegin(String channel) {}

    public void onEndElement(String name) {}

    public void onAttribute(String name, String format, String value, boolean opt) {}

    public void onText(String text) {}

    public void onRows(String columns, String[] values) {}

    public void onCharacters(String value) {}

    public void onComment(String comment) {}

    public void onProcessing(String type) {}

    public void onPair(String px, String nsUri) {}

    public void onTriple(String name, String desc, String columnName, boolean opt) {}

    public void onEntry(String name, String location) {}

    @Override
    public void onConnecting(String message) {}

    @Override
    public void onRelease(String message) {}

    @Override
    public void onLogin(String type, String schemes, String url, boolean display) {}

    @Override
    public void onDisconnect(String message) {}

    @Override
    public void onError(int code, String message) {}

    @Override
    public void onList(String folder, String filters[]) {}

    @Override
    public void onUpload(String folder) {}

    @Override
    public void onDownload(String folder) {}

    @Override
    public void onDelete(String folder) {}

    @Override
    public void onRename(String oldName, String newName) {}

    @Override
    public void onTransfer(String localDir, String localMask, String remoteDir, boolean protective) {}

    @Override
    public void onMessage(String message, String title) {}
}
