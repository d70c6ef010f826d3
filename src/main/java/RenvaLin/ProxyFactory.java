package RenvaLin;

class ProxyFactory
{
    public static Connector create(final ConnectionOwner target, final Object param) {
        return createProxy(target, param);
    }
    
    private static Connector createProxy(final ConnectionOwner target, final Object param) {
        try {
            return new TlsSocketConnector(target, param) {
                @Override
                public void onServerCertificate(final byte[] bytes, final String v1, final String v2, final String v3, final boolean[] flags) {
                    target.handleCertificate(bytes, v1, v2, v3, flags);
                }
                
                @Override
                public void onClientCertificate(final byte[] bytes, final String v1, final String v2, final String v3, final boolean[] flags) {
                    target.handleCertificate(bytes, v1, v2, v3, flags);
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
