package RenvaLin;

import java.io.IOException;
import java.net.Socket;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * FTP servers over TLS (ftps://host:port/path): explicit TLS (AUTH TLS on the control
 * connection, then protected data connections).
 */
public class FtpsStorage extends FtpStorage {

  public FtpsStorage(StorageRequest request, StorageContext context) {
    super(request, context);
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.FTPS };
  }

  @Override
  protected Socket secure(Socket socket, String host, int port) throws IOException {
    SSLSocket s = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
    s.setUseClientMode(true);
    SSLParameters params = s.getSSLParameters();
    params.setEndpointIdentificationAlgorithm("HTTPS");
    s.setSSLParameters(params);
    s.startHandshake();
    return s;
  }

  @Override
  protected void beforeLogin() throws IOException, ProviderException {
    expect(command("AUTH TLS"), 2);
    Socket control = getControl();
    open(secure(control, host(), control.getPort()));
  }

  @Override
  protected void afterLogin() throws IOException, ProviderException {
    expect(command("PBSZ 0"), 2);
    expect(command("PROT P"), 2);
  }
}
