/*
 * Mutable holder for one connection's state, kept in public fields: name and value text, flag
 * bits, byte buffers with a prefix and suffix, start, end and update times, a size, a counter, two
 * Vector lists and a closed marker.
 */
package RenvaLin;

import java.util.Vector;

class ConnectionState extends BaseState {
    public String name = "";
    public String value = "";
    public int flags = 0;
    public byte[] data = ConnectionState.EMPTY;
    public long startTime = 0;
    public long endTime = 0;
    public long lastUpdate = 0;
    public long size = 0;
    public Vector items = new Vector();
    public Vector children = new Vector();
    public boolean closed = false;
    public int count = 0;
    public byte[] prefix = ConnectionState.EMPTY;
    public byte[] suffix = ConnectionState.EMPTY;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
