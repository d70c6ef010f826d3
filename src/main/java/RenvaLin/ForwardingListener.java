package RenvaLin;

/** The events of an SSH client that forwards ports (ReverseForwardingHandler); all do nothing by default. */
interface ForwardingListener {
    default void onError(int code, String message) {
    }

    default void onStatus(String operation, int code, String message) {
    }

    default void onConnectFailed(int code, String message) {
    }

    default void onDisconnected(int code, String message) {
    }

    /** Before re-establishing a tunnel; retry[0] = true gives it up. */
    default void onReconnectAttempt(String host, int port, int attempt, int attemptsLeft, int retryCount, int retryInterval,
            int retryType, int forwardedPort, boolean[] retry) {
    }

    /** A connection arrived on a forwarded port; allowed[0] = false refuses it. */
    default void onTunnelRequest(String channelId, String type, String remoteAddress, int remotePort, String localAddress,
            int localPort, boolean[] allowed) {
    }

    default void channelOpened(String channelId) {
    }

    default void channelClosed(String channelId) {
    }

    default void channelEof(String channelId) {
    }

    default void channelFailed(String channelId) {
    }

    default void channelRequest(String channelId, String request, byte[] data, boolean[] needReply) {
    }

    default void channelReply(String channelId, String reply, byte[] data) {
    }

    default void dataReceived(String channelId, byte[] data) {
    }
}
