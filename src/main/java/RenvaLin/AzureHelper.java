package RenvaLin;

import java.util.ArrayList;

/**
 * The events of an Azure Blob connection: which handlers a connection reports to (response
 * headers, transferred data, the end of a request, log lines), and the logging of response
 * headers.
 */
public class AzureHelper {
  private static final String HANDLERS = "azureblob.handlers";

  /** Receives the response headers of each request (signal = HTTP status). */
  public interface StatusHandler {
    void onKeyValue(int signal, String key, String value);
  }

  /** Told when a request ended (stage = HTTP status). */
  public interface EndHandler {
    void onEnd(int stage);
  }

  /** Receives the bytes of a download. */
  public interface DataHandler {
    void onBinaryChunk(byte[] chunk, String uri, String id, String eventType, boolean[] flags);
  }

  /** Receives log lines of the connection. */
  public interface LogHandler {
    void onMessage(int level, String message);
  }

  /** The handlers a connection reports to. */
  public static class Handlers {
    public StatusHandler status;
    public EndHandler end;
    public DataHandler data;
    public LogHandler log;
  }

  public static Handlers handlers(StorageConnection settings) {
    Connection2 ctx = settings.getContext();
    Handlers h = (Handlers) ctx.getAttribute(HANDLERS);
    if (h == null) {
      h = new Handlers();
      ctx.setAttribute(HANDLERS, h);
    }
    return h;
  }

  public static void attachStatusHandler(StatusHandler handler, StorageConnection settings) {
    handlers(settings).status = handler;
  }

  public static void attachEndHandler(EndHandler handler, StorageConnection settings) {
    handlers(settings).end = handler;
  }

  public static void attachDataHandler(DataHandler handler, StorageConnection settings) {
    handlers(settings).data = handler;
  }

  public static void attachLogHandler(LogHandler handler, StorageConnection settings) {
    handlers(settings).log = handler;
  }

  /** The response headers worth logging: the Azure request ids and error codes, plus those named in LogHeaders. */
  public static ArrayList<String> loadExtraOptions(StorageConnection settings) throws ProviderException {
    ArrayList<String> names = new ArrayList<String>();
    names.add("x-ms-request-id");
    names.add("x-ms-error-code");
    names.add("x-ms-version");
    String extra = settings.getProperty("LogHeaders");
    if (!StringUtil.isEmpty(extra)) {
      for (String n : StringUtil.split(extra, true, ",", true)) {
        names.add(n);
      }
    }
    return names;
  }

  /** Logs a response header when it is one of the listed ones. */
  public static void reportStatus(StorageConnection settings, ArrayList<String> names, LogWriter log, int signal, String key, String value) {
    if (log == null || key == null) {
      return;
    }
    for (String n : names) {
      if (n.equalsIgnoreCase(key) || "*".equals(n)) {
        log.write(3, "[Storage]", "Azure Blob " + signal + " " + key + ": " + value);
        return;
      }
    }
  }
}
