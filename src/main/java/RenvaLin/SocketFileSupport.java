package RenvaLin;

/** An IoService that offers both the socket and the file operations. */
public interface SocketFileSupport extends IoService {
}
