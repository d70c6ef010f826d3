package RenvaLin;

public class LogForwarder extends Connection3 {
  private LogListener listener = null;

  public LogForwarder(Object key, Object targetGrp) {
    super(key, targetGrp, null);
    if (key instanceof LogListener) {
      listener = (LogListener) key;
    }
  }

  @Override
  public void logError(int logLevel, String value) {
    if (listener != null) {
      listener.logError(logLevel, value);
    }
  }

  @Override
  public void logInfo(int logLevel, String value) {
    if (listener != null) {
      listener.logInfo(logLevel, value);
    }
  }

  @Override
  public void logDebug(int logLevel, String value) {
    if (listener != null) {
      listener.logDebug(logLevel, value);
    }
  }

  @Override
  public void logEvent(int logLevel, String category, String value) {
    if (listener != null) {
      listener.logEvent(logLevel, category, value);
    }
  }

  @Override
  public void beginRecord(long options) {
    if (listener != null) {
      listener.beginRecord(options);
    }
  }

  @Override
  public void endRecord(long options) {
    if (listener != null) {
      listener.endRecord(options);
    }
  }

  @Override
  public void writeBytes(long recordNumber, byte[] records, int fieldNumber, int fieldLength) {
    if (listener != null) {
      listener.writeBytes(recordNumber, records, fieldNumber, fieldLength);
    }
  }

  @Override
  public void setTimestamp(long ts) {
    if (listener != null) {
      listener.setTimestamp(ts);
    }
  }

  @Override
  public void setName(String book) {
    if (listener != null) {
      listener.setName(book);
    }
  }

  @Override
  public void writeFields(
      byte[] records, String recordNumber, String file, String reader, boolean[] asString) {
    if (listener != null) {
      listener.writeFields(records, recordNumber, file, reader, asString);
    }
  }
}
