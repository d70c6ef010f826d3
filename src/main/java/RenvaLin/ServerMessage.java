package RenvaLin;

public interface ServerMessage extends ProtocolMessage {
}
