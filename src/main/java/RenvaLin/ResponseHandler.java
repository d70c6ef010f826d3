package RenvaLin;

public interface ResponseHandler {
    void handle(ConnectionContext context) throws ProviderException;
}
