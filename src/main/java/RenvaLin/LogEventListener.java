/*
 * Callback contract for connection status, file info, transfer progress, errors, logging and
 * message data, added to the SSL callbacks it inherits; As3Client forwards its events to an
 * implementation of it.
 */
package RenvaLin;

public interface LogEventListener extends SslEventListener {
	void onConnectionStatus(String event, int code, String description);

	void onFileInfo(String name, String value, boolean flag, long size, String info);

	void onStartTransfer(int direction);

	void onError(int code, String description);

	void onLog(int level, String message);

	void onEndTransfer(int direction);

	void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);

	void onMessageData(String name, byte[] data);
}
