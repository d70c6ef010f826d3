package RenvaLin;

/**
 * The server side of a QUIC connection with one client of a QuicPacketHandler, named by the
 * client's address ("ip:port"): the datagrams of that client come in through receive and the
 * packets go out through the handler's socket.
 */
class QuicServerConnection extends Connection3 {
    private final QuicPacketHandler handler;
    private final String name;

    public QuicServerConnection(Object listener, Object options, QuicPacketHandler handler, String name) {
        super(listener, options, handler);
        this.handler = handler;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void receive(byte[] data, String ip, int port) {
        remoteHost = ip;
        remotePort = port;
        processDatagram(data);
    }

    @Override
    protected void sendDatagram(byte[] data) {
        handler.handleDatagram(data, remoteHost, remotePort);
    }

    @Override
    protected byte[] getTokenKey() {
        return handler.getTokenKey();
    }

    @Override
    protected boolean isAddressValidationRequired() {
        return handler.isValidateAddress();
    }

    @Override
    public void fireDisconnected(int code, String message) {
        handler.log(code, "Connection " + name + " closed: " + message);
    }

    @Override
    public void fireStatus(String message) {
        handler.log(0, message);
    }
}
