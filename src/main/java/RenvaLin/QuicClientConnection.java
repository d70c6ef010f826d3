/*
 * Adapts the base connection's event callbacks to an Http3Listener. When the key passed to the
 * constructor is an Http3Listener, it is kept, and each fire method forwards its arguments
 * unchanged to the matching listener method. With any other key the listener stays null and every
 * event is silently dropped.
 */
package RenvaLin;

public class QuicClientConnection extends Connection3 {
  private Http3Listener listener = null;

  public QuicClientConnection(Object key, Object options) {
    super(key, options, null);
    // An Http3Listener key serves both as the base-class key and as the event target.
    if (key instanceof Http3Listener) {
      listener = (Http3Listener) key;
    }
  }

  @Override
  public void fireError(int code, String description) {
    if (listener != null) {
      listener.onError(code, description);
    }
  }

  @Override
  public void fireConnected(int state, String description) {
    if (listener != null) {
      listener.onConnected(state, description);
    }
  }

  @Override
  public void fireDisconnected(int code, String message) {
    if (listener != null) {
      listener.onDisconnected(code, message);
    }
  }

  @Override
  public void fireLog(int level, String message, String messageType) {
    if (listener != null) {
      listener.onLog(level, message, messageType);
    }
  }

  @Override
  public void fireStreamOpened(long streamId) {
    if (listener != null) {
      listener.onStreamOpened(streamId);
    }
  }

  @Override
  public void fireStreamClosed(long streamId) {
    if (listener != null) {
      listener.onStreamClosed(streamId);
    }
  }

  @Override
  public void fireStreamData(long streamId, byte[] data, int offset, int len) {
    // data goes by reference together with offset and len, so the listener sees the caller's array
    // and should read only that slice.
    if (listener != null) {
      listener.onStreamData(streamId, data, offset, len);
    }
  }

  @Override
  public void fireStreamReset(long streamId) {
    if (listener != null) {
      listener.onStreamReset(streamId);
    }
  }

  @Override
  public void fireStatus(String message) {
    if (listener != null) {
      listener.onStatus(message);
    }
  }

  @Override
  public void fireServerAuthentication(
      byte[] input, String messageType, String iid, String ciid, boolean[] flags) {
    if (listener != null) {
      listener.onServerAuthentication(input, messageType, iid, ciid, flags);
    }
  }
}
