/*
 * Contract for a credential source: process is handed a connection and attributes, and the getters
 * expose the key pair, session token and expiration.
 */
package RenvaLin;

public interface AwsCredentialProvider {
    void process(ConnectionBase connection, AttributeReader props) throws ProviderException;
    String getAccessKeyId();
    String getSecretAccessKey();
    String getSessionToken();
    String getExpiration();
}
