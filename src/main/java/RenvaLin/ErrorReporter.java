package RenvaLin;

/**
 * Explains connection failures whose message shows a known cause (a TLS handshake that
 * failed, a socket closed by the other side): it logs them and, when asked, raises them with
 * a hint about what to check.
 */
public class ErrorReporter {

  public static void report(Exception error, LogWriter log, int code, String level, boolean raise, String[] causes)
      throws ProviderException {
    String message = StringUtil.getMessage(error);
    for (String cause : causes) {
      if (StringUtil.contains(message, cause, true)) {
        String text = message + " (Check that the server address and port are right, that a proxy or firewall"
            + " lets the connection through, and that the server's TLS certificate is trusted.)";
        if (log != null) {
          log.write(1, level, text);
        }
        if (raise) {
          throw new ProviderException(String.valueOf(code), text, error);
        }
        return;
      }
    }
  }
}
