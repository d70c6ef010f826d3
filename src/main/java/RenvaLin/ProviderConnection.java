package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** A connection a data provider opened: the driver connection it reads through, and the listeners that hear it. */
class ProviderConnection {
  private final ConnectionBase connection;
  private final List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();
  private boolean open;

  public ProviderConnection(ConnectionBase connection) {
    this.connection = connection;
  }

  public ConnectionBase getConnection() {
    return connection;
  }

  /** Opens the driver connection (a workbook that can't be read fails here). */
  public synchronized void open() throws Exception {
    if (!open) {
      if (connection.getResultSource() == null) {
        connection.open();
      }
      open = true;
      fire("open");
    }
  }

  public synchronized boolean isOpen() {
    return open;
  }

  public synchronized void addListener(ConnectionListener listener) {
    listeners.add(listener);
  }

  public synchronized void close() throws Exception {
    if (open) {
      open = false;
      connection.close();
      fire("close");
    }
  }

  private void fire(String event) {
    for (ConnectionListener l : new ArrayList<ConnectionListener>(listeners)) {
      l.connectionEvent(this, event);
    }
  }
}
