package RenvaLin;

/** The owner of a TransferClient: it hears the client's connection, transfer and log events. */
public interface TransferClientHost extends LogEventListener {
}
