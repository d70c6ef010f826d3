/*
 * Abstract ProtocolMessage subtype that declares no members of its own.
 */
package RenvaLin;

public abstract class ServerMessage extends ProtocolMessage {
}
