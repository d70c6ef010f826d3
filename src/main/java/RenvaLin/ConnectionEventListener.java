/*
 * Callback contract for connection events: status changes, transfer progress, log entries,
 * received data and flags, errors, headers, plain messages, request start and completion with
 * timing, and binary chunks. setLogLevel is the one member that configures the listener rather
 * than reporting an event to it.
 */
package RenvaLin;

public interface ConnectionEventListener {
	public abstract void onStatus(int value);

	public abstract void onProgress(int operationId, long totalBytes, long receivedBytes, int chunkSize);

	public abstract void onLog(int value, String description, String details);

	public abstract void setLogLevel(int value);

	public abstract void onData(byte[] data, String name, String instance, String dimension, boolean[] flags);

	public abstract void onFlags(int sync, int mask, boolean[] data);

	public abstract void reportError(int value, String description);

	public abstract void onHeader(String fields, String paramName);

	public abstract void onMessage(String text);

	public abstract void onRequestStart(String action, String target, String method, int phase);

	public abstract void onRequestComplete(String action, String target, String method, int phase, String source, long totalTime,
			String statusText);

	public abstract void onBinary(int length, long offset, int flag, byte[] data);
}
