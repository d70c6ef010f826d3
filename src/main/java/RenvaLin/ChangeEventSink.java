/*
 * Declares a callback contract of fourteen void methods through which a producer hands events to a
 * receiver. The interface holds no state and fixes no order of calls, so any sequencing rules
 * belong to implementers and callers.
 */
package RenvaLin;

public interface ChangeEventSink {

	/**
	 * Takes twelve positional parameters, several sharing a type, so callers must keep argument
	 * order exactly; a swapped String, int or boolean still compiles.
	 */
	public void onRowChange(String eventKind, String sourceOrSchema, int columnIndexOrType, String tableOrNamespace, long sequenceIdOrOffset, String columnNameOrRootNode, String newValueOrJsonPath, String oldValue, String rawJsonOrXmlData, boolean isNewRow, boolean isDeleteEvent, int retryCount);

	public void onFieldDef(String databaseName, String tableName, String fieldNameOrKeyName, boolean isPrimaryKey, int jdbcDataType);

	public void onBeginTxn(int transactionId);

	public void onMessage(int severity, String messageText);

	public void onBulkFlags(int totalColumns, int afterColumnIndex, boolean[] updatedColumnFlags);

	public void onWarning(String sqlState, String warningMessage);

	public void onKeyValue(int commitTimestamp, String keyName, String defaultValue);

	public void onNamedRef(String name, String kind, String filterExpr, String path, String fileExpr);

	public void onSimpleNotice(String noticeText);

	public void onTimeRange(int startTime, long endTime, long lowWatermark, int highWatermark);

	public void onBinaryChunk(byte[] blobData, String mimeType, String encodingFormat, String checksum, boolean[] compressedFlags);

	public void onClose(String rawMessage);

	public void onEnd(int rowCount);

	public void onPayload(int currentIndex, long maxRetries, int pauseSeconds, byte[] totalRecords);

}
