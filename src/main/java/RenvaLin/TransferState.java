/*
 * Mutable per-transfer record whose public fields callers read and write directly. It also holds
 * two first-in, first-out queues, one of pending messages and one of request types. Adding to and
 * removing from either queue synchronize on this object, while the peek and count calls do not.
 * close flushes the output and closes both streams only while enabled is true, then clears both
 * references.
 */
package RenvaLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Holds SSH transfer state together with queued messages and request types.
 */
class TransferState {

  public int packetType = 0;

  public int packetSubtype = 0;

  public String text = "";

  public String description = "";

  public byte[] payload = null;

  public int flags = 0;

  public long bytesSent = 0;

  public long bytesReceived = 0;

  public long packetsSent = 0;

  public long packetsReceived = 0;

  public int errorCode = 0;

  public int retryCount = 0;

  public byte[] sessionKey = null;

  public boolean enabled = true;

  public boolean closed = false;

  public boolean connected = false;

  public boolean ready = true;

  public boolean authenticated = false;

  public boolean compressed = false;

  public boolean encrypted = false;

  public boolean finished = false;

  public boolean waiting = false;

  public int version = 3;

  public int state = 0;

  public int blockSize = 8;

  public int sequence = 0;

  public int remoteChannelId = 0;

  public int localChannelId = 0;

  public long lastTime = 0;

  public long timeout = 0;

  public String user = "";
  public String password = "";
  public String host = "";
  public String command = "";
  public String subsystem = "";

  public String filename = "";

  public OutputStream output = null;

  public InputStream input = null;

  public byte[] inputBuffer = null;

  public byte[] outputBuffer = null;

  public byte[] hash = null;

  public KeyMaterial keys = null;

  public SshTransport transport = null;

  public Vector items = new Vector();

  public ComponentException error = null;

  private Vector requestTypes = new Vector();
  private Vector pendingMessages = new Vector();

  public boolean hasRequestType(int requestType) {
    // The int is boxed to an Integer so it compares equal to the stored entries.
    return requestTypes.contains(requestType);
  }

  public void addMessage(BitBuffer msg) {
    synchronized (this) {
      // Where the message goes in the queue is up to MessageUtil.enqueue; peek and remove always
      // work at index 0.
      MessageUtil.enqueue(msg, pendingMessages);
    }
  }

  public BitBuffer peekMessage() {
    // Throws on an empty queue, so callers check getMessageCount first.
    return (BitBuffer)pendingMessages.elementAt(0);
  }

  public void removeMessage() {
    synchronized (this) {
      pendingMessages.removeElementAt(0);
    }
  }

  public int getMessageCount() {
    return pendingMessages.size();
  }

  public void addRequestType(int type) {
    synchronized (this) {
      requestTypes.addElement(type);
    }
  }

  public int peekRequestType() {
    // Throws on an empty queue; the stored Integer is unboxed.
    return (Integer)requestTypes.elementAt(0);
  }

  public void removeRequestType() {
    synchronized (this) {
      requestTypes.removeElementAt(0);
    }
  }

  public int getRequestTypeCount() {
    return requestTypes.size();
  }

  public void close() {
    // The output is flushed even when enabled is false, but the streams are closed only when it is
    // true. IOExceptions are swallowed, and clearing the references makes a second call do
    // nothing.
    if (output != null) {
      try {
        output.flush();
      }
      catch (IOException ex) { // ignore exception
      }
      if (enabled) {
        try {
          output.close();
        }
        catch (IOException ex) { // ignore exception
        }
      }
      output = null;
    }
    if (input != null) {
      if (enabled) {
        try {
          input.close();
        }
        catch (IOException ex) { // ignore exception
        }
      }
      input = null;
    }
  }
}
