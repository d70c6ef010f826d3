package RenvaLin;

public class LogForwarder extends Connection3 {
  private Http3Listener listener = null;

  public LogForwarder(Object key, Object targetGrp) {
    super(key, targetGrp, null);
    if (key instanceof Http3Listener) {
      listener = (Http3Listener) key;
    }
  }

  @Override
  public void fireError(int logLevel, String value) {
    if (listener != null) {
      listener.onError(logLevel, value);
    }
  }

  @Override
  public void fireConnected(int logLevel, String value) {
    if (listener != null) {
      listener.onConnected(logLevel, value);
    }
  }

  @Override
  public void fireDisconnected(int logLevel, String value) {
    if (listener != null) {
      listener.onDisconnected(logLevel, value);
    }
  }

  @Override
  public void fireLog(int logLevel, String category, String value) {
    if (listener != null) {
      listener.onLog(logLevel, category, value);
    }
  }

  @Override
  public void fireStreamOpened(long options) {
    if (listener != null) {
      listener.onStreamOpened(options);
    }
  }

  @Override
  public void fireStreamClosed(long options) {
    if (listener != null) {
      listener.onStreamClosed(options);
    }
  }

  @Override
  public void fireStreamData(long recordNumber, byte[] records, int fieldNumber, int fieldLength) {
    if (listener != null) {
      listener.onStreamData(recordNumber, records, fieldNumber, fieldLength);
    }
  }

  @Override
  public void fireStreamReset(long ts) {
    if (listener != null) {
      listener.onStreamReset(ts);
    }
  }

  @Override
  public void fireStatus(String book) {
    if (listener != null) {
      listener.onStatus(book);
    }
  }

  @Override
  public void fireServerAuthentication(
      byte[] records, String recordNumber, String file, String reader, boolean[] asString) {
    if (listener != null) {
      listener.onServerAuthentication(records, recordNumber, file, reader, asString);
    }
  }
}
