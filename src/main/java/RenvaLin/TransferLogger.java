/*
 * Declares logging callbacks for a transfer; half of the methods take an int log level, and the
 * rest carry message types, visibility flags, raw bytes, or progress and block values.
 */
package RenvaLin;

public interface TransferLogger {

	void log(int logLevel, String message);

	void logWithLevel(String messageType, int logLevel, String message);

	void logWarning(int logLevel, String message);

	void setProgress(int progress);

	void logError(int logLevel, String message);

	void logDetail(String messageType, String message);

	void logMessage(int logLevel, String messageType, String message);

	void setFlags(String detailType, boolean[] visibleFlags);

	void logTransfer(String name, String dataType, String key, String action, String message, boolean visible);

	void logBytes(byte[] buffer, String key, String action, String message, boolean[] visibleFlags);
	
	void logNotice(String message);

	void setCount(int logLevel);

	void logNamed(String detailType, int logLevel, String message);

	/**
	 * Receives a block size, a long offset, a block count and a byte array.
	 */
	void logBlock(int blockSize, long offset, int blockCount, byte[] data);
	
}
