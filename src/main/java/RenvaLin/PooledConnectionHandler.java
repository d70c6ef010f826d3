package RenvaLin;

class PooledConnectionHandler extends AbstractHandler<OAuthCredentials, HandlerState, FormulaResult> implements ManagedHandler {

    public PooledConnectionHandler(HandlerContext context) {
        super(context);
    }
}
