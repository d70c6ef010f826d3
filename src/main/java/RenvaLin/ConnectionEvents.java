/*
 * Declares callbacks for connection steps (connecting, login, release, disconnect), errors, folder
 * operations such as listing, upload, download, delete and rename, transfers between local and
 * remote directories, and messages.
 */
package RenvaLin;

public interface ConnectionEvents {
    void onConnecting(String message);
    void onRelease(String message);
    void onLogin(String type, String schemes, String url, boolean display);
    void onDisconnect(String message);
    void onError(int code, String message);
    void onList(String folder, String filters[]);
    void onUpload(String folder);
    void onDownload(String folder);
    void onDelete(String folder);
    void onRename(String oldName, String newName);
    void onTransfer(String localDir, String localMask, String remoteDir, boolean protective);
    void onMessage(String message, String title);
}
