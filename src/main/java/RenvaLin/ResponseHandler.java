package RenvaLin;

public interface ResponseHandler {
    void handle(Connection2 context) throws ProviderException;
}
