package RenvaLin;

/**
 * Events of a QUIC connection as HTTP/3 uses them: streams opened, data, closed and reset,
 * connection state, server authentication, errors and log lines.
 */
interface Http3Listener {
    void onStreamOpened(long streamId);

    void onStreamData(long streamId, byte[] data, int offset, int len);

    void onStreamClosed(long streamId);

    void onStreamReset(long streamId);

    void onStatus(String message);

    void onServerAuthentication(byte[] input, String messageType, String iid, String ciid, boolean[] flags);

    void onConnected(int state, String description);

    void onDisconnected(int code, String message);

    void onError(int level, String message);

    void onLog(int level, String message, String messageType);
}
