/*
 * AbstractHandler2 typed on OAuthCredentials, HandlerState and DocumentProperties, and also a
 * ManagedHandler.
 */
package RenvaLin;

class PooledConnectionHandler extends AbstractHandler2<OAuthCredentials, HandlerState, DocumentProperties> implements ManagedHandler {

    public PooledConnectionHandler(HandlerContext context) {
        super(context);
    }
}
