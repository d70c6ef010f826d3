package RenvaLin;

import java.util.Vector;

/** A request that opens a session stream: its mode and the headers it opens with. */
public class SessionRequest {
    /** The stream is opened for a request and its response. */
    public static final int DEFAULT_MODE = 0;
    /** The stream only sends (the peer's side is closed at once). */
    public static final int SEND_ONLY_MODE = 1;

    private final int mode;
    private final Vector headers = new Vector();

    public SessionRequest(int mode) {
        if (mode != DEFAULT_MODE && mode != SEND_ONLY_MODE)
            throw new CompressionException(201, "Invalid session mode " + mode + ".");
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void addHeader(String name, String value) {
        headers.addElement(new String[] { name, value });
    }

    /** The headers as name/value pairs, in the order added. */
    public Vector getHeaders() {
        return headers;
    }
}
