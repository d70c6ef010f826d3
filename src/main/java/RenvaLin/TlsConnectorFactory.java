/*
 * Builds a TLS socket connector whose callbacks forward to the owner: server and client
 * certificate events both go to handleCertificate, and status and error events go to their own
 * handlers. Any Throwable during construction yields null, so callers must check the result.
 */
package RenvaLin;

class TlsConnectorFactory
{
    public static Connector create(final ConnectionOwner target, final Object param) {
        return createProxy(target, param);
    }
    
    private static Connector createProxy(final ConnectionOwner target, final Object param) {
        try {
            return new TlsSocketConnector(target, param) {
                @Override
                public void onServerCertificate(final byte[] certificate, final String subject, final String issuer, final String status, final boolean[] accept) {
                    // The accept array is passed on as is, so whatever the owner writes into it
                    // reaches the connector.
                    target.handleCertificate(certificate, subject, issuer, status, accept);
                }
                
                @Override
                public void onClientCertificate(final byte[] certificate, final String subject, final String issuer, final String status, final boolean[] accept) {
                    target.handleCertificate(certificate, subject, issuer, status, accept);
                }
                
                @Override
                public void onStatus(final String value) {
                    target.handleStatus(value);
                }
                
                @Override
                public void onError(final CompressionException ex, final Object v1, final Object v2) {
                    target.handleError(ex, v1, v2);
                }
            };
        }
        catch (Throwable e) {
            return null;
        }
    }
}
