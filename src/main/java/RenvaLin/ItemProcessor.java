package RenvaLin;

public interface ItemProcessor {
    void process(ConnectionBase connection, AttributeReader props) throws ProviderException;
    String getKind();
    String getVersion();
    String getDescription();
    String getSource();
}
