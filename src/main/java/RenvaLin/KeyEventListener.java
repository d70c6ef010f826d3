/*
 * Declares callbacks for key events: keys added, exported, removed, changed, updated, imported,
 * signed and revoked, plus reset, error and free-text message notifications. Each method receives
 * the event's details as plain strings and ints.
 */
package RenvaLin;

public interface KeyEventListener 
{
    void onKeyAdded(String keyType, String fingerprint,
			               int keyLength,
			               String algorithm);
	
	void onKeyExported(String keyType, String publicKey,
				             String signature);
	
    void onReset();

    void onKeyRemoved(String fingerprint, 
			               String subKey,
			               int keyLength, 
			               String algorithm);

    void onError(int errorCode, String errorMessage);

    void onKeyChanged(String keyType, String privateKey);

    void onKeyUpdated(String fingerprint,
			               String type, 
			               String algorithm,
			               String createdDate);

	void onKeyImported(String fingerprint, 
			                String algorithm, 
			                String createdDate);

	void onKeySigned(String fingerprint, 
				           String algorithm, 
				           String createdDate);

	void onMessage(String message);

	void onKeyRevoked(String type, String subKey, 
		                   String fingerprint, 
		                   String algorithm);
	
	/**
	 * Passes several key attributes in one call; here the timestamp arrives as an int, while
	 * onKeyUpdated gets a date string.
	 */
	void onKeyDetail(int keylength, String encrypted, 
			                int timestamp, 
			                String ownerName, 
			                String ownerEmail, 
			                String filePath, 
			                String status,
			                int code);
}
