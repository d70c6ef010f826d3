package RenvaLin;

class PooledConnectionHandler extends AbstractHandler2<OAuthCredentials, HandlerState, FormulaResult> implements ManagedHandler {

    public PooledConnectionHandler(HandlerContext context) {
        super(context);
    }
}
