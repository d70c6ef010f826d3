package RenvaLin;

public interface RequestHandler {
    void applyTableDefinitions(AttributeReader attributes) throws ProviderException;
}
